/*
 * Resolves a video page address into playable stream URLs, filling the inherited urls list, ready
 * flag, availableModes bitmask and mode. checkReadyFor drives everything: after a cache check it
 * turns the page address into an API address, pulls videoId and serialId from it, and tries the
 * episode media JSON through parseEpisodes and parseQualities. If that yields nothing it falls
 * through, in order, to the play-info list sorted by byterate, a panel lookup by episode number,
 * and finally scraping a hash id from the page; the last two end in a query read by fetchPlayUrls
 * or loadPlayUrl. Modes are bit flags 1, 2 and 4 for SD, HD and SHD, and the episode, play-info
 * and scrape paths record their URLs through CacheManager.
 */
package com.solraren.video;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FunshionPlayer extends RequestBase {
    /**
     * Both ids are cleared at the start of each uncached checkReadyFor, set by parseIds, and read
     * by parseEpisodes and the panel fallback; serialId may hold either an episode serial id or an
     * episode number.
     */
    private String videoId = null;
    private String serialId = null;

    /**
     * Depth-first search for the first key equal to targetKey, in the object's key iteration
     * order, descending only into values whose class is exactly JSONObject, so arrays are never
     * searched. If the matching key holds a non-array, getJSONArray throws into the outer catch
     * and that level's search ends with null instead of trying the remaining keys.
     */
    private JSONArray findJsonArray(JSONObject root, String targetKey) {
        try {
            @SuppressWarnings("unchecked")
            Iterator<String> keys = root.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                System.out.println("key = " + key);
                if (targetKey.equals(key)) {
                    return root.getJSONArray(key);
                }
                try {
                    if (root.get(key).getClass() == JSONObject.class) {
                        JSONArray result = findJsonArray(root.getJSONObject(key), targetKey);
                        if (result != null) {
                            return result;
                        }
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Reads JSON shaped as playlist[0].urls[0] and takes only that first URL. On success it
     * appends to out and sets the shared ready flag; on any failure or empty list it leaves both
     * untouched, which is why fetchPlayUrls can test ready to decide whether to retry.
     */
    private void parsePlayUrl(String playInfoUrl, List<String> out) {
        try {
            String playInfoPage = downloadPage(playInfoUrl, 10000);
            String playUrl = null;
            JSONObject json = new JSONObject(playInfoPage);
            JSONArray list = json.getJSONArray("playlist");
            if (list.length() > 0) {
                JSONArray urls = list.getJSONObject(0).getJSONArray("urls");
                if (urls.length() > 0) {
                    playUrl = urls.getString(0);
                }
            }
            if (playUrl != null) {
                out.add(playUrl);
                Log.i("funshion", "play url : " + playUrl);
                ready = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps urls in ascending bits order by inserting before the first entry with strictly larger
     * bits, so equal rates keep arrival order; with bits [400, 800], a 600 goes to index 1 and
     * another 800 goes to the end after the existing 800.
     */
    private void insertSorted(List<StreamUrl> urls, StreamUrl url) {
        for (int i = 0; i < urls.size(); ++i) {
            StreamUrl current = urls.get(i);
            if (current.bits > url.bits) {
                urls.add(i, url);
                return;
            }
        }
        urls.add(url);
    }

    /**
     * Turns one episode JSON object into stream URLs. With an mpurls object, each of its dvd,
     * highdvd and tv entries that has a non-empty url is collected and ordered by bits; without
     * mpurls, a single purl becomes mode 1. It returns true once the inherited urls list is
     * non-empty after the mpurls step, or when purl is used, and false otherwise.
     */
    private boolean parseQualities(JSONObject root, int mode) {
        try {
            JSONObject mpurls;
            try {
                mpurls = root.getJSONObject("mpurls");
            } catch (Exception e) {
                mpurls = null;
            }
            // bits is shared by the three entries but reassigned, or reset to 0 when unparsable,
            // before each insert, so no entry inherits another's rate.
            int bits = 0;
            String defPlayUrl = null;
            String hdPlayUrl = null;
            String shdPlayUrl = null;
            if (mpurls != null) {
                List<StreamUrl> urls = new ArrayList<StreamUrl>();
                // Each quality is read in its own try, so a missing or malformed entry drops only
                // that quality.
                try {
                    JSONObject dvd = mpurls.getJSONObject("dvd");
                    String url = dvd.getString("url");
                    if (url.length() > 0) {
                        try {
                            bits = Integer.parseInt(dvd.getString("bits"));
                        } catch (Exception e) {
                            bits = 0;
                        }
                        insertSorted(urls, new StreamUrl(this, url, bits));
                    }
                } catch (Exception e) {
                }
                try {
                    JSONObject highdvd = mpurls.getJSONObject("highdvd");
                    String url = highdvd.getString("url");
                    if (url.length() > 0) {
                        try {
                            bits = Integer.parseInt(highdvd.getString("bits"));
                        } catch (Exception e) {
                            bits = 0;
                        }
                        insertSorted(urls, new StreamUrl(this, url, bits));
                    }
                } catch (Exception e) {
                }
                try {
                    JSONObject tv = mpurls.getJSONObject("tv");
                    String url = tv.getString("url");
                    if (url.length() > 0) {
                        try {
                            bits = Integer.parseInt(tv.getString("bits"));
                        } catch (Exception e) {
                            bits = 0;
                        }
                        insertSorted(urls, new StreamUrl(this, url, bits));
                    }
                } catch (Exception e) {
                }
                // Position after sorting, not the key name, picks the mode: dvd 700, highdvd 1300
                // and tv 350 sort to tv, dvd, highdvd, giving mode 1 to tv, 2 to dvd and 4 to
                // highdvd. Fewer than three streams leave the higher bits unset.
                if (urls.size() > 0) {
                    defPlayUrl = urls.get(0).url;
                    availableModes |= 1;
                }
                if (urls.size() > 1) {
                    hdPlayUrl = urls.get(1).url;
                    availableModes |= 2;
                }
                if (urls.size() > 2) {
                    shdPlayUrl = urls.get(2).url;
                    availableModes |= 4;
                }
                // selectMode runs only after availableModes is complete, and this.mode is read
                // afterwards to choose which URL to add.
                selectMode(mode);
                // Every available quality is cached, not just the chosen one, keyed by the page
                // url and the mode bit.
                if (defPlayUrl != null && defPlayUrl.length() > 0) {
                    CacheManager.putUrl(url, availableModes, 1, defPlayUrl);
                }
                if (hdPlayUrl != null && hdPlayUrl.length() > 0) {
                    CacheManager.putUrl(url, availableModes, 2, hdPlayUrl);
                }
                if (shdPlayUrl != null && shdPlayUrl.length() > 0) {
                    CacheManager.putUrl(url, availableModes, 4, shdPlayUrl);
                }
                // If this.mode is none of 1, 2 or 4, nothing is added here.
                if (this.mode == 1) {
                    this.urls.add(defPlayUrl);
                } else if (this.mode == 2) {
                    this.urls.add(hdPlayUrl);
                } else if (this.mode == 4) {
                    this.urls.add(shdPlayUrl);
                }
                if (this.urls.size() > 0) {
                    return true;
                }
            } else {
                // Without mpurls the single purl replaces availableModes and forces mode 1,
                // whatever mode was requested.
                try {
                    String dvdurl = root.getString("purl");
                    if (dvdurl != null && dvdurl.length() > 0) {
                        if (dvdurl != null && dvdurl.length() > 0) {
                            availableModes = 1;
                            this.mode = 1;
                            CacheManager.putUrl(url, availableModes, 1, dvdurl);
                            this.urls.add(dvdurl);
                            return true;
                        }
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Builds a fixed .m3u8 stream endpoint with cid as the file name and bits as the query value;
     * checkReadyFor passes a quality's byterate as bits.
     */
    private String removeQueryParam(String cid, String bits) {
        return "http://jobsfe.funshion.com/play/v1/ts/" + cid + ".m3u8?bits=" + bits;
    }

    /**
     * Builds the mp4 query address for hashid, adding cid as the bits value when given, and calls
     * parsePlayUrl up to four times, returning as soon as ready is true. The list holds at most
     * one URL, and an empty list means no attempt found one.
     */
    private List<String> fetchPlayUrls(String hashid, String cid) {
        Log.i("funshion", "[doRequest] hashid : [" + hashid + "]");
        String url = "http://jobsfe.funshion.com/query/v1/mp4/" + hashid + ".json";
        if (cid != null) {
            url += "?bits=" + cid;
        }
        Log.i("funshion", "[doRequest] getplayUrl : [" + url + "]");
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < 4; ++i) {
            parsePlayUrl(url, list);
            if (ready) {
                return list;
            }
        }
        return list;
    }

    /**
     * Resolves a non-play page to a play-info page: it finds the window.minfo.webfsps assignment,
     * slices from the first { after it to the first ; after that, and parses the slice as JSON, so
     * a ; inside the literal would cut it short. The value at mp4.fsps.one gets a fixed query
     * suffix, a leading slash if missing, and the site origin in front. Returns null when the
     * marker is absent or any step throws.
     */
    private String findWebFsps(String playerSrcPageUrl) {
        try {
            String webplayinfoUrl = null;
            String pageData = downloadPage(playerSrcPageUrl, 10000);
            if (pageData != null && pageData.contains("window.minfo.webfsps")) {
                int lastIndex = pageData.indexOf("window.minfo.webfsps");
                pageData = pageData.substring(lastIndex);
                lastIndex = pageData.indexOf("{");
                pageData = pageData.substring(lastIndex);
                lastIndex = pageData.indexOf(";");
                pageData = pageData.substring(0, lastIndex);
                JSONObject webfspsObject = new JSONObject(pageData);
                webplayinfoUrl = webfspsObject.getJSONObject("mp4").getJSONObject("fsps").getString("one") + "?f=t.html";
                if (!webplayinfoUrl.startsWith("/")) {
                    webplayinfoUrl = "/" + webplayinfoUrl;
                }
                webplayinfoUrl = "http://www.funshion.com" + webplayinfoUrl;
                return webplayinfoUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * numberText is parsed first, so a non-numeric serialId returns null without downloading. It
     * then scans data.fsps.mult in the panel JSON and returns the hashid of the first item whose
     * integer number matches, e.g. serialId "3" selects the item with number 3; no match or any
     * failure gives null.
     */
    private String findHashIdByNumber(String vodPanelUrl, String numberText) {
        try {
            int number = Integer.parseInt(numberText);
            String vodPanelPage = downloadPage(vodPanelUrl, 15000);
            JSONObject root = new JSONObject(vodPanelPage);
            JSONArray mult = root.getJSONObject("data").getJSONObject("fsps").getJSONArray("mult");
            for (int i = 0; i < mult.length(); ++i) {
                JSONObject item = mult.getJSONObject(i);
                if (item.getInt("number") == number) {
                    return item.getString("hashid");
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Fetches the media JSON for videoId and hands one episode object to parseQualities. The
     * episode list is looked up under content.gylang.fsps, then content.yslang.fsps, then
     * pinfos.fsps, then by a deep search of pinfos, each later lookup tried only while the list is
     * still null.
     */
    private boolean parseEpisodes(int mode) {
        try {
            String jsonfeUrl = "http://jsonfe.funshion.com/media/?cli=ipad&ver=1.2.3.2&sid=0002&mid=" + videoId;
            String jsonfePage = downloadPage(jsonfeUrl, 15000);
            JSONObject root = new JSONObject(jsonfePage);
            JSONObject data = root.getJSONObject("data");
            JSONArray rightList = null;
            JSONObject pinfos = data.getJSONObject("pinfos");
            try {
                JSONObject content = pinfos.getJSONObject("content");
                if (content != null) {
                    JSONObject gylang = content.getJSONObject("gylang");
                    rightList = gylang.getJSONArray("fsps");
                }
            } catch (Exception e) {
                rightList = null;
            }
            if (rightList == null) {
                try {
                    JSONObject content = pinfos.getJSONObject("content");
                    if (content != null) {
                        JSONObject gylang = content.getJSONObject("yslang");
                        rightList = gylang.getJSONArray("fsps");
                    }
                } catch (Exception e) {
                    rightList = null;
                }
            }
            if (rightList == null) {
                try {
                    rightList = pinfos.getJSONArray("fsps");
                } catch (Exception e) {
                    rightList = null;
                }
            }
            if (rightList == null) {
                rightList = findJsonArray(pinfos, "fsps");
            }
            if (rightList != null) {
                // on a malformed episode list, fall back to the whole pinfos object
                try {
                    for (int i = 0; i < rightList.length(); ++i) {
                        JSONObject episode = rightList.getJSONObject(i);
                        String serialid = null;
                        String number = null;
                        try {
                            serialid = episode.getString("serialid");
                        } catch (Exception e) {
                            serialid = null;
                        }
                        try {
                            number = episode.getString("number");
                        } catch (Exception e) {
                            number = null;
                        }
                        // With no serialId the first episode is used; otherwise the first whose
                        // serialid or number string equals serialId. A match returns
                        // parseQualities' answer directly, even false, so it never reaches the
                        // pinfos fallback.
                        if (this.serialId == null) {
                            return parseQualities(episode, mode);
                        }
                        if (serialid != null && this.serialId.equals(serialid)) {
                            return parseQualities(episode, mode);
                        }
                        if (number != null && this.serialId.equals(number)) {
                            return parseQualities(episode, mode);
                        }
                    }
                    // No episode matched, so the first is used; an empty list makes
                    // getJSONObject(0) throw, which leads to the pinfos fallback.
                    return parseQualities(rightList.getJSONObject(0), mode);
                } catch (Exception e) {
                }
            }
            return parseQualities(pinfos, mode);
        } catch (Exception e) {
            // Failures before the episode step, such as a failed download or missing data or
            // pinfos, return false.
            return false;
        }
    }

    /**
     * Same slice-and-parse extraction as findWebFsps but on the window.minfo.playinfo assignment,
     * returning mp4.hashid. A missing marker is logged and gives null; a null page makes indexOf
     * throw, which is caught and also gives null.
     */
    private String findHashId(String playerSrcPageUrl) {
        String hashId = null;
        try {
            String pageData = downloadPage(playerSrcPageUrl, 10000);
            int listDataPos = pageData.indexOf("window.minfo.playinfo");
            if (listDataPos >= 0) {
                pageData = pageData.substring(listDataPos);
                listDataPos = pageData.indexOf("{");
                pageData = pageData.substring(listDataPos);
                listDataPos = pageData.indexOf(";");
                pageData = pageData.substring(0, listDataPos);
                JSONObject listDataObject = new JSONObject(pageData);
                JSONObject mp4Object = listDataObject.getJSONObject("mp4");
                hashId = mp4Object.getString("hashid");
            } else {
                Log.e("funshion", "listDataPos = " + listDataPos + " can't find data!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("funshion", e.toString());
        }
        return hashId;
    }

    /**
     * Like parsePlayUrl but appends to the inherited urls list and sets ready false on any failure
     * or empty playlist, so each retry in checkReadyFor sees only its own attempt's outcome.
     */
    private void loadPlayUrl(String getplayUrl) {
        try {
            String jobsData = downloadPage(getplayUrl, 10000);
            String playUrl = null;
            JSONObject jobsObject = new JSONObject(jobsData);
            JSONArray playlistObject = jobsObject.getJSONArray("playlist");
            if (playlistObject.length() > 0) {
                JSONArray urlsObject = playlistObject.getJSONObject(0).getJSONArray("urls");
                if (urlsObject.length() > 0) {
                    playUrl = urlsObject.getString(0);
                }
            }
            if (playUrl != null) {
                urls.add(playUrl);
                Log.i("funshion", "play url : " + playUrl);
                ready = true;
            } else {
                ready = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ready = false;
        }
    }

    /**
     * Maps a page address to the play-info API address: drop the query, keep at most the first two
     * path segments after subject/play/, swap the site path for the API path and append /mp4. A
     * path ending subject/play/123/4/extra becomes get_webplayinfo/123/4/mp4; addresses without
     * subject/play keep their path and only gain /mp4.
     */
    private String toApiUrl(String url) {
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.contains("subject/play")) {
            // 13 is the length of subject/play/, so endString starts at the first segment.
            String endString = url.substring(url.indexOf("subject/play/") + 13);
            if (endString.contains("/")) {
                endString = endString.substring(endString.indexOf("/") + 1);
                // Only a third segment is cut; with one or two segments the path is left as is.
                if (endString.contains("/")) {
                    endString = endString.substring(endString.indexOf("/"));
                    url = url.substring(0, url.length() - endString.length());
                }
            }
        }
        url = url.replace("www.funshion.com/subject/play", "api.funshion.com/ajax/get_webplayinfo") + "/mp4";
        return url;
    }

    /**
     * Fills videoId and serialId from one of three address forms; any other form leaves both
     * unchanged. Parsing failures are swallowed, so a field may stay null, and in the vplay forms
     * one id can be set without the other.
     */
    private void parseIds(String url) {
        if (url.contains("http://api.funshion.com/ajax/get_webplayinfo/")) {
            String endString = url.replace("http://api.funshion.com/ajax/get_webplayinfo/", "");
            try {
                // API form: the first segment is videoId and the second serialId, so 123/4/mp4
                // gives 123 and 4; with no slash after the first segment, substring gets -1 and
                // throws, leaving both unset.
                videoId = endString.substring(0, endString.indexOf("/"));
                endString = endString.substring(endString.indexOf("/") + 1);
                serialId = endString.substring(0, endString.indexOf("/"));
            } catch (Exception e) {
            }
        } else if (url.contains("http://www.funshion.com/vplay/")) {
            String endString = url.replace("http://www.funshion.com/vplay/", "");
            try {
                // Form m-<id>.e-<serial>: m-123.e-4/mp4 gives videoId 123 (cut at .e) and serialId
                // 4 (cut at /). Without .e- only videoId is set; without m- only serialId can be
                // set.
                if (endString.startsWith("m-")) {
                    videoId = endString.substring(endString.indexOf("m-") + 2);
                    if (videoId.contains(".e")) {
                        videoId = videoId.substring(0, videoId.indexOf(".e"));
                    }
                    if (videoId.contains("/")) {
                        videoId = videoId.substring(0, videoId.indexOf("/"));
                    }
                    if (videoId.contains("?")) {
                        videoId = videoId.substring(0, videoId.indexOf("?"));
                    }
                }
                if (endString.contains(".e-")) {
                    serialId = endString.substring(endString.indexOf(".e-") + 3);
                    if (serialId.contains("/")) {
                        serialId = serialId.substring(0, serialId.indexOf("/"));
                    }
                    if (serialId.contains("?")) {
                        serialId = serialId.substring(0, serialId.indexOf("?"));
                    }
                }
            } catch (Exception e) {

            }
        } else if (url.contains("http://www.fun.tv/vplay/")) {
            // Same parsing as the previous branch, for the second host's vplay addresses.
            String endString = url.replace("http://www.fun.tv/vplay/", "");
            try {
                if (endString.startsWith("m-")) {
                    videoId = endString.substring(endString.indexOf("m-") + 2);
                    if (videoId.contains(".e")) {
                        videoId = videoId.substring(0, videoId.indexOf(".e"));
                    }
                    if (videoId.contains("/")) {
                        videoId = videoId.substring(0, videoId.indexOf("/"));
                    }
                    if (videoId.contains("?")) {
                        videoId = videoId.substring(0, videoId.indexOf("?"));
                    }
                }
                if (endString.contains(".e-")) {
                    serialId = endString.substring(endString.indexOf(".e-") + 3);
                    if (serialId.contains("/")) {
                        serialId = serialId.substring(0, serialId.indexOf("/"));
                    }
                    if (serialId.contains("?")) {
                        serialId = serialId.substring(0, serialId.indexOf("?"));
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Panel JSON address read by findHashIdByNumber for the episode-number lookup.
     */
    private String buildVodPanelUrl(String videoId) {
        return "http://api.funshion.com/ajax/vod_panel/" + videoId + "/w-1";
    }

    /**
     * Tries each source in turn and stops at the first that yields a URL, returning
     * super.checkReadyFor(mode) or true on success and the ready flag or false when none does. A
     * cache hit skips all network work; otherwise ids and availableModes are cleared and reset()
     * is called before anything is fetched.
     */
    @Override
    public boolean checkReadyFor(int mode) {
        String fspsPage = null;
        Log.i("funshion", "[doRequest] mSourceUrl : [" + url + "]");
        if (loadFromCache(mode)) {
            Log.i("funshion", "cache supported.");
            return super.checkReadyFor(mode);
        }
        videoId = null;
        serialId = null;
        availableModes = 0;
        reset();
        String playerSrcPageUrl = url;
        // Pages that are not play pages are first resolved to a play-info page through
        // findWebFsps, up to four tries; if none yields an address the request fails at once.
        if (!playerSrcPageUrl.contains("/vplay/") && !playerSrcPageUrl.contains("/subject/play/")) {
            fspsPage = null;
            for (int retry = 0; retry < 4; ++retry) {
                try {
                    fspsPage = findWebFsps(playerSrcPageUrl);
                } catch (Exception e) {

                }
                if (fspsPage != null) {
                    break;
                }
            }
            if (fspsPage == null) {
                ready = false;
                return false;
            }
            playerSrcPageUrl = fspsPage;
        }
        // hash id and bit rate of the chosen quality, reused by the fallback lookups below
        String hashId = null;
        String byterate = null;
        try {
            String cid = null;
            String hashIdSD = null;
            String cidSD = null;
            String byterateSD = null;
            String hashIdHD = null;
            String cidHD = null;
            String byterateHD = null;
            String hashIdSHD = null;
            String cidSHD = null;
            String byterateSHD = null;
            String getplayUrl = null;
            // apiUrl is both parsed for ids and downloaded below, so toApiUrl must run before
            // parseIds.
            String apiUrl = toApiUrl(playerSrcPageUrl);
            parseIds(apiUrl);
            // Episode media data is preferred; the play-info list below is used only when it
            // yields no URL.
            if (videoId != null && videoId.length() > 0) {
                if (parseEpisodes(mode)) {
                    ready = true;
                    return super.checkReadyFor(mode);
                }
            }
            String jsonData = null;
            // Up to three downloads; only a null page causes a retry, so an invalid body ends in
            // the outer catch.
            for (int retry = 0; retry < 3; ++retry) {
                jsonData = downloadPage(apiUrl, 10000);
                if (jsonData != null) {
                    break;
                }
            }
            if (jsonData != null) {
                JSONObject jsonObject = new JSONObject(jsonData);
                JSONArray playinfos = jsonObject.getJSONArray("playinfos");
                List<PlayInfo> playInfoList = new ArrayList<PlayInfo>();
                // Builds playInfoList in ascending byterate order; entries without hashid are
                // skipped, and an unparsable byterate is stored as null and sorted as 0. Rates
                // 900, 400, then a missing one give [missing, 400, 900].
                for (int i = 0; i < playinfos.length(); ++i) {
                    String hashid;
                    try {
                        hashid = playinfos.getJSONObject(i).getString("hashid");
                    } catch (Exception e) {
                        continue;
                    }
                    String cidString = null;
                    try {
                        cidString = playinfos.getJSONObject(i).getString("cid");
                    } catch (Exception e) {
                        cidString = null;
                    }
                    String byterates = null;
                    long byterateValue = 0;
                    try {
                        byterates = playinfos.getJSONObject(i).getString("byterate");
                        byterateValue = Long.parseLong(byterates);
                    } catch (Exception e) {
                        byterates = null;
                    }
                    if (playInfoList.size() == 0) {
                        playInfoList.add(new PlayInfo(this, hashid, cidString, byterates));
                    } else {
                        boolean inserted = false;
                        for (int j = 0; j < playInfoList.size(); ++j) {
                            long currentRate = 0;
                            try {
                                currentRate = Long.parseLong(playInfoList.get(j).byterate);
                            } catch (Exception e) {
                            }
                            // Insert before the first strictly higher rate, so equal rates keep
                            // arrival order; with no higher rate the entry is appended.
                            if (currentRate > byterateValue) {
                                inserted = true;
                                if (j >= playInfoList.size()) {
                                    playInfoList.add(new PlayInfo(this, hashid, cidString, byterates));
                                } else {
                                    playInfoList.add(j, new PlayInfo(this, hashid, cidString, byterates));
                                }
                                break;
                            }
                        }
                        if (!inserted) {
                            playInfoList.add(new PlayInfo(this, hashid, cidString, byterates));
                        }
                    }
                }
                // The three lowest-rate entries become SD (1), HD (2) and SHD (4); any further
                // entries are ignored.
                for (PlayInfo info : playInfoList) {
                    if (hashId == null) {
                        availableModes |= 1;
                        hashId = info.hashId;
                        cid = info.cid;
                        byterate = info.byterate;
                        hashIdSD = hashId;
                        cidSD = cid;
                        byterateSD = byterate;
                        Log.i("funshion", "SD:" + hashId);
                    } else if (hashIdHD == null) {
                        availableModes |= 2;
                        hashIdHD = info.hashId;
                        cidHD = info.cid;
                        byterateHD = info.byterate;
                        Log.i("funshion", "HD:" + hashIdHD);
                    } else if (hashIdSHD == null) {
                        availableModes |= 4;
                        hashIdSHD = info.hashId;
                        cidSHD = info.cid;
                        byterateSHD = info.byterate;
                        Log.i("funshion", "SHD:" + hashIdSHD);
                    }
                }
                // With no usable entries, or a mode other than 1, 2 or 4, cid and byterate end up
                // null and the m3u8 step below is skipped.
                if (availableModes != 0) {
                    selectMode(mode);
                    if (this.mode == 1) {
                        hashId = hashIdSD;
                        cid = cidSD;
                        byterate = byterateSD;
                    } else if (this.mode == 2) {
                        hashId = hashIdHD;
                        cid = cidHD;
                        byterate = byterateHD;
                    } else if (this.mode == 4) {
                        hashId = hashIdSHD;
                        cid = cidSHD;
                        byterate = byterateSHD;
                    } else {
                        hashId = null;
                        cid = null;
                        byterate = null;
                    }
                } else {
                    hashId = null;
                    cid = null;
                    byterate = null;
                }
                try {
                    // The m3u8 route needs getSdkVersion() of 15 or more and both cid and byterate
                    // of the chosen quality; every quality with both values is cached, not just
                    // the chosen one.
                    if (getSdkVersion() >= 15 && cid != null && byterate != null) {
                        getplayUrl = removeQueryParam(cid, byterate);
                        getplayUrl = addMkPrefix(getplayUrl);
                        this.urls.add(getplayUrl);
                        ready = true;
                        if (cidSD != null && byterateSD != null) {
                            CacheManager.putUrl(url, availableModes, 1, addMkPrefix(removeQueryParam(cidSD, byterateSD)));
                        }
                        if (cidHD != null && byterateHD != null) {
                            CacheManager.putUrl(url, availableModes, 2, addMkPrefix(removeQueryParam(cidHD, byterateHD)));
                        }
                        if (cidSHD != null && byterateSHD != null) {
                            CacheManager.putUrl(url, availableModes, 4, addMkPrefix(removeQueryParam(cidSHD, byterateSHD)));
                        }
                        return super.checkReadyFor(mode);
                    }
                } catch (Exception e) {
                    // A failure here clears hashId and modes so the later fallbacks start without
                    // them.
                    hashId = null;
                    availableModes = 0;
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Download or JSON errors land here; byterate is cleared too, so the final query
            // carries no bits value.
            hashId = null;
            byterate = null;
            availableModes = 0;
            e.printStackTrace();
        }
        // The episode-number fallback needs both ids from parseIds.
        if (videoId != null && serialId != null) {
            try {
                String vodPanelUrl = buildVodPanelUrl(videoId);
                // Each attempt overwrites hashId, so four misses leave it null and the scrape
                // branch runs even if the play-info list had produced a hash.
                for (int retry = 0; retry < 4; ++retry) {
                    hashId = findHashIdByNumber(vodPanelUrl, serialId);
                    if (hashId != null) {
                        break;
                    }
                }
                if (hashId != null) {
                    // The found hash is queried without bits, and success is reported as a single
                    // mode 1 without caching.
                    List<String> playUrls = fetchPlayUrls(hashId, null);
                    if (playUrls != null && playUrls.size() > 0) {
                        this.availableModes = 1;
                        this.mode = 1;
                        this.urls.addAll(playUrls);
                        if (this.urls.size() > 0) {
                            ready = true;
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Modes are rebuilt from zero for the scrape branch below, which offers only mode 2; a
        // hashId carried over from earlier steps keeps the modes already found.
        try {
            if (hashId == null) {
                String listData = null;
                availableModes = 0;
                availableModes |= 2;
                selectMode(mode);
                // Up to four scrapes of the play page, sleeping 3 s between attempts but not after
                // the last.
                for (int retry = 0; retry < 4; ++retry) {
                    listData = findHashId(playerSrcPageUrl);
                    if (listData == null && retry < 3) {
                        Thread.sleep(3000);
                    }
                    if (listData != null) {
                        break;
                    }
                }
                hashId = listData;
            }
            if (hashId != null) {
                Log.i("funshion", "[doRequest] hashid : [" + hashId + "]");
                String getplayUrl = "http://jobsfe.funshion.com/query/v1/mp4/" + hashId + ".json";
                // byterate is the chosen quality's rate when the play-info list supplied one;
                // otherwise it is null and the query has no bits.
                if (byterate != null) {
                    getplayUrl += "?bits=" + byterate;
                }
                Log.i("funshion", "[doRequest] getplayUrl : [" + getplayUrl + "]");
                // loadPlayUrl sets ready on every call, so the loop stops at the first attempt
                // that yields a URL.
                for (int retry = 0; retry < 4; ++retry) {
                    loadPlayUrl(getplayUrl);
                    if (ready) {
                        break;
                    }
                }
                if (ready) {
                    // All collected urls are cached under the current mode and availableModes.
                    CacheManager.putUrls(url, availableModes, this.mode, urls, false);
                    return super.checkReadyFor(mode);
                }
            } else {
                ready = false;
                return ready;
            }
            // Reaching here means every loadPlayUrl attempt failed, so ready is false.
            return ready;
        } catch (Exception e) {
            Log.e("funshion", "[doRequest] connectUrl error url = " + url);
            Log.e("funshion", "[doRequest] connectUrl error : " + e.toString());
            e.printStackTrace();
        }
        return ready;
    }
}
