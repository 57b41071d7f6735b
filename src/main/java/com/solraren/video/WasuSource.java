package com.solraren.video;

import android.util.Log;

public class WasuSource extends RequestBase {

    /**
     * Returns the trimmed text between the first pair of single quotes after tag, so for "_playUrl
     * = ' a/b '" it gives "a/b". It returns null when tag is absent. If the closing quote is
     * missing, substring throws, the error is logged, and null is returned.
     */
    private String prasePlayTag(String strs, String tag) {
        String str = null;
        try {
            String sPlayUrlTag1 = tag;
            int iPlayerUrlTag = strs.indexOf(sPlayUrlTag1);
            if (iPlayerUrlTag >= 0) {
                String tp = strs.substring(iPlayerUrlTag);
                String sPlayUrlTag2 = "'";
                int iPlayerUrlTag2 = tp.indexOf(sPlayUrlTag2);
                tp = tp.substring(iPlayerUrlTag2 + sPlayUrlTag2.length());
                int iPlayerUrlTag3 = tp.indexOf(sPlayUrlTag2);
                str = tp.substring(0, iPlayerUrlTag3).trim();
            }
        } catch (Exception e) {
            Log.e("wasu", e.toString());
        }
        return str;
    }

    private String getRealPath(String strurl) {
        String sLocRealPath = null;
        try {
            String surl = strurl;
            // A page without "_playUrl" leaves sLocRealPath null, so the replace below throws and
            // the method returns null. A missing "_playId" only skips the API lookup.
            String sContent = downloadPage(surl, 10000);
            sLocRealPath = prasePlayTag(sContent, "_playUrl");
            String playId = prasePlayTag(sContent, "_playId");
            sLocRealPath = sLocRealPath.replace("vodipad.wasu.cn", "p2pvod.wasu.cn").trim();
            if(!sLocRealPath.startsWith("http://") && playId != null) {
                surl = "http://www.wasu.cn/Api/getVideoUrl/id/" + playId + "/url/" + sLocRealPath;
                sContent = downloadPage(surl, 15000);
                String sbflag = "<video>";
                String seflag = "</video>";
                int ib = sContent.indexOf(sbflag);
                int ie = sContent.indexOf(seflag);
                // Takes the text inside the first <video> element. If either tag is missing, the
                // path read from the page is kept.
                if(ib >= 0 && ie > 0) {
                    sLocRealPath = sContent.substring(ib + sbflag.length(), ie).trim();
                    ib = sLocRealPath.indexOf("http://");
                    ie = sLocRealPath.indexOf("]");
                    if(ib >= 0 && ie > 0) {
                        sLocRealPath = sLocRealPath.substring(ib, ie);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("wasu", ex.toString());
            sLocRealPath = null;
        }
        return sLocRealPath;
    }

    /**
     * Reads the single-quoted value of 'url' after "var videoInfo =". It returns null if any
     * marker is missing, the value is empty, or anything throws.
     */
    private String getLivePlayPath(String strurl) {
        String sLocRealPath = null;
        try {
            String surl = strurl;
            String sContent = downloadPage(surl, 20000);
            String sbflag = "var videoInfo =";
            int isvi = sContent.indexOf(sbflag);
            if(isvi >= 0) {
                sContent = sContent.substring(isvi);
                sbflag = "'url'";
                surl = "";
                int iu = sContent.indexOf(sbflag);
                if(iu >= 0) {
                    sContent = sContent.substring(iu);
                    sbflag = ":";
                    int iuf = sContent.indexOf(sbflag);
                    if(iuf >= 0) {
                        sContent = sContent.substring(iuf);
                        sbflag = "'";
                        int iub = sContent.indexOf(sbflag);
                        if(iub >= 0) {
                            sContent = sContent.substring(iub + sbflag.length());
                            int ibe = sContent.indexOf(sbflag);
                            if(ibe >= 0) {
                                surl = sContent.substring(0, ibe).trim();
                            }
                        }
                    }
                }
                if(surl.length() > 0) {
                    sLocRealPath = surl;
                }
            }
        } catch (Exception e) {
        }
        return sLocRealPath;
    }

    @Override
    public boolean checkReadyFor(int type) {
        try {
            // On a cache hit the headers are rebuilt, so only this User-Agent is sent.
            if(loadFromCache(type)) {
                Log.i("wasu", "cache supported.");
                headers.clear();
                headers.put("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:26.0) Gecko/20100101 Firefox/26.0");
                return super.checkReadyFor(type);
            }
        } catch (Exception e) {
        }
        availableModes = 0;
        reset();
        String surl = null;
        String realUrl = null;
        Log.i("wasu", "[doRequest] mSourceUrl : [" + url + "]");
        // Live pages are resolved in one attempt with no retry. They skip mode selection and
        // caching, so availableModes stays 0.
        if(url.contains("wap/live/show/id")) {
            surl = getLivePlayPath(url);
            if(surl != null && surl.length() > 0) {
                urls.add(surl);
                ready = true;
            } else {
                ready = false;
            }
            return ready;
        }
        int tryCount = 0;
        try {
            // getRealPath runs at most four times. tryCount is checked after each null result and
            // the loop stops once it has reached 3.
            while(true) {
                realUrl = getRealPath(url);
                if(realUrl != null || tryCount++ >= 3) {
                    break;
                }
            }
            if(realUrl == null) {
                ready = false;
                return ready;
            }
            Log.i("wasu", "[doRequest] playUrl : [" + realUrl + "]");
            // Mode 2 is the only mode offered, so selectMode works within that mask.
            int ret = 2;
            availableModes = ret;
            selectMode(type);
            urls.add(realUrl);
            ready = true;
            headers.put("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:31.0) Gecko/20100101 Firefox/31.0");
            // Storing the result lets the next call for this url take the loadFromCache path
            // above.
            CacheManager.putUrls(url, availableModes, mode, urls, false);
            return super.checkReadyFor(type);
        } catch (Exception ex) {
            Log.e("wasu", "[doRequest] connectUrl error url = " + url);
            Log.e("wasu", "[doRequest] connectUrl error : " + ex.toString());
            ex.printStackTrace();
        }
        return ready;
    }
}
