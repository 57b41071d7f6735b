package com.solraren.video;

import android.util.Log;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class YinyuetaiSource extends RequestBase {
    @Override
    public boolean checkReadyFor(int type) {
        try {
            if(loadFromCache(type)) {
                Log.i("yinyuetai", "cache supported.");
                return super.checkReadyFor(type);
            }
        } catch (Exception e) {
        }
        availableModes = 0;
        reset();
        int tryCount = 0;
        String surl = null;
        String flvUrl = null;
        String videoId = null;

        Log.i("yinyuetai", "[doRequest] mSourceUrl : [" + url + "]");

        // A direct .flv link is used as is, with no page fetch, a fixed mode of 2, and a cache
        // entry.
        if(url.contains(".flv")) {
            Log.i("yinyuetai", "[doRequest] it is a flv : [" + url + "]");
            urls.add(url);
            mode = 2;
            availableModes = 2;
            ready = true;
            CacheManager.putUrls(url, availableModes, mode, urls, false);
            return super.checkReadyFor(type);
        }
        try {
            Connection connect = null;
            Document vd = null;
            // The page is fetched again only while get() returns null. A thrown error leaves the
            // loop and goes to the outer catch.
            do {
                connect = Jsoup.connect(url);
                connect.timeout(10000);
                vd = connect.get();
            } while (vd == null && ++tryCount < 3);

            if(vd != null) {
                try {
                    // Jsoup's attr() returns "" for a missing attribute, not null. In that case
                    // the info request below still goes out with an empty id.
                    Elements video = vd.select("div[class=videoinfobox]");
                    if(video.size() > 0) {
                        videoId = video.eq(0).attr("videoId").trim();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else {
                ready = false;
                return ready;
            }
            surl = ("http://www.yinyuetai.com/insite/get-video-info?flex=true&videoId=");
            if(videoId != null) {
                surl += videoId;
            } else {
                ready = false;
                return ready;
            }
            Log.i("yinyuetai", "[doRequest] vidInfoUrl : [" + surl + "]");
            flvUrl = null;
            tryCount = 0;
            String json = null;
            // Up to three downloads are tried, repeating only while downloadPage returns null.
            do {
                json = downloadPage(surl, 10000);
            } while (json == null && ++tryCount < 3);

            if(json != null) {
                if(json.contains(".flv")) {
                    // ifb points just past the first ".flv" and ib at the last "http" before it.
                    // The URL therefore starts at ib, and the character before it gives its
                    // length.
                    int ifb = json.indexOf(".flv") + 4;
                    int ib = json.substring(0, ifb).lastIndexOf("http");
                    char flag = 0;
                    try {
                        // When ib is 0 there is no preceding character, so charAt throws, flag
                        // stays 0, and the request fails below.
                        flag = json.charAt(ib - 1);
                    } catch (Exception e) {
                    }
                    flvUrl = json.substring(ib);
                    // A flag of 20 keeps the first 20 characters from "http". A length beyond the
                    // remaining text makes substring throw into the outer catch.
                    if(flag > 0) {
                        // the character before the URL holds its length
                        flvUrl = flvUrl.substring(0, flag);
                        Log.i("yinyuetai", "[doRequest] flvUrl : [" + flvUrl + "]");
                        urls.add(flvUrl);
                        mode = 2;
                        availableModes = 2;
                        ready = true;
                        CacheManager.putUrls(url, availableModes, mode, urls, false);
                    } else {
                        ready = false;
                        return ready;
                    }
                } else {
                    ready = false;
                    return ready;
                }
            } else {
                ready = false;
                return ready;
            }
            return super.checkReadyFor(type);
        } catch (Exception ex) {
            Log.e("yinyuetai", "[doRequest] connectUrl error url = " + url);
            Log.e("yinyuetai", "[doRequest] connectUrl error : " + ex.toString());
            ex.printStackTrace();
        }
        return ready;
    }
}
