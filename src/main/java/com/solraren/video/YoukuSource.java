package com.solraren.video;

import android.util.Log;

import com.solraren.common.UrlParams;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Resolves a page url in two steps: first through the m3u8 client API, then through the playlist
 * JSON. As ResolverListener it is called back by the proxy when a URL fails.
 */
public class YoukuSource extends RequestBase implements ResolverListener {
    private String videoId = "";
    private String playListUrl = "";
    private int formatType;
    private String youId;
    private String cookieHeader;

    SeedInfo videoInfo;
    /**
     * The device key is static, so the first value computed is shared by every instance for the
     * life of the process.
     */
    private static String cachedDeviceKey = null;

    public YoukuSource() {
        this.videoInfo = null;
        this.formatType = 0;
        this.youId = null;
        this.cookieHeader = null;
    }

    /**
     * Maps a format to a position in info.segments, after the sort in parseVideoInfo. With three
     * streams, hd2→0, mp4→1 and any other format→2. With two streams, hd2 or mp4→0 and others→1.
     * Any other count gives 0.
     */
    private static int pickStreamIndex(SeedInfo info, String format) {
        Log.d("RequestYouku", info.toString());
        int n = 0;
        int size = info.segments.size();
        Log.d("RequestYouku", "size==" + size);
        if(size == 3) {
            if(!format.equals("hd2")) {
                n = format.equals("mp4") ? 1 : 2;
            }
        } else if(size == 2) {
            if(format.equals("hd2") || format.equals("mp4")) {
                n = 0;
            } else n = 1;
        }
        return n;
    }

    private String signUrl(String format, String videoId, String tokenB, String tokenC) {
        return YoukuUrls.buildPlaylistUrl(videoId, format, tokenB, tokenC);
    }

    /**
     * Builds a seed-driven permutation of the 68 characters into sidSuffix, which decodeSegmentKey
     * indexes. Each step sets n = (n*211+30031) % 65536 and takes position floor(n/65536 ×
     * remaining), then removes that character. For seed 0 the first pick is floor(30031×68/65536)
     * = 31. After the first step n stays in 0..65535. A non-numeric seed makes parseInt throw.
     */
    public static void buildCharTable(String seed, SeedInfo info) {
        String s = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ/\\:._-1234567890";

        int length = s.length();
        int n2 = length;
        int n3;
        int n = Integer.parseInt(seed);

        char[] arrchar = new char[length];

        char[] arrcharTmp = s.toCharArray();

        for(n3 = 0; n3 < length; ++n3) {
            int n5 = (n * 211 + 30031) % 65536;
            int n6 = (int)((double)n5 * 1.0 / 65536.0 * n2);
            arrchar[n3] = arrcharTmp[n6];

            s =  String.valueOf(arrcharTmp, 0, n6) + String.valueOf(arrcharTmp, n6 + 1, n2-n6-1);
            n = n5;
            --n2;
            arrcharTmp = s.toCharArray();
        }
        info.sidSuffix = String.valueOf(arrchar);
    }

    /**
     * Adds one URL per segment of the chosen stream. Characters 8 and 9 of fileName are replaced
     * by the segment index in upper-case hex, so j=10 gives "0A" and j=26 gives "1A". fileName
     * must be at least 10 characters long. The method always returns true.
     */
    public static boolean addFlvUrls(String format, SeedInfo info, List<String> urls) {
        boolean bl = false;
        int index = pickStreamIndex(info, format);
        int size = info.segments.get(index).segments.size();
        for(int j = 0; j < size; ++j) {
            char[] newArray = info.segments.get(index).fileName.toCharArray();
            char[] segIdxTmp = null;
            if(j < 16) {
                segIdxTmp = String.format("0%X", j).toCharArray();
            } else {
                segIdxTmp = String.format("%X", j).toCharArray();
            }
            if(segIdxTmp.length == 1) {
                newArray[8] = '0';
                newArray[9] = segIdxTmp[0];
            } else {
                newArray[8] = segIdxTmp[0];
                newArray[9] = segIdxTmp[1];
            }
            String newFileId = String.valueOf(newArray);
            String streamType = info.segments.get(index).streamType;
            String key = "";
            if(streamType.equals("mp4")) {
                streamType = "mp4";
            } else {
                streamType = "flv";
            }
            if(info.sessionKey != null
                    && info.sessionKey.equals("")) {
                key = info.sessionKey;
            } else {
                key = info.segments.get(index).segments.get(j).key;
            }
            String key2 = info.segments.get(index).segments.get(j).key2;

            String url = String.format("http://f.youku.com/player/getFlvPath/sid/%s/st/%s/fileid/%s?K=%s,k2=%s,duration=%s",
                    info.thisSid, streamType, newFileId, key, key2,
                    String.valueOf(info.segments.get(index).segments.get(j).duration)+"000000");

            if(size > 1) {
                url += "&duration=" + String.valueOf(info.segments.get(index).segments.get(j).duration)+"000000";
            }

            urls.add(url);
        }
        bl = true;
        return bl;
    }

    /**
     * Each "*"-terminated decimal number selects one character of sidSuffix, so "3*0*" yields
     * sidSuffix[3] then sidSuffix[0]. Decoding stops at an empty item or at the end. A trailing
     * item without "*", an index past sidSuffix, or more than 256 items makes it throw.
     */
    public static String decodeSegmentKey(String encoded, SeedInfo info) {
        String string = new String();
        char[] arrc = info.sidSuffix.toCharArray();
        char[] result = new char[256];
        for (int i=0 ;i <result.length;i++ ) {
            result[i] = 0;
        }

        int j;
        int resultCount  = 0;
        while(encoded != null && !encoded.equals("")) {
            String substring = encoded.substring(0, encoded.indexOf("*"));

            encoded = encoded.substring(encoded.indexOf("*") + 1);

            if(substring == null || substring.equals("")) break;
            j = Integer.parseInt(substring);
            result[resultCount] = arrc[j];
            resultCount = resultCount + 1;
        }
        string = String.valueOf(result,0,resultCount);
        return string;
    }

    /**
     * Returns value followed by a fixed hex suffix. It returns null when key or value is null or
     * empty.
     */
    public static String removeQueryParam(String key, String value) {
        String newVal = null;
        if(key != null && !key.equals("")) {
            if(value != null && !value.equals("")) {
                long vdk = (Long.parseLong("b3469e4e", 16));
                newVal= String.format("%s%x", value, (0xa55aa5aL ^ vdk));
            }
        }
        return newVal;
    }

    /**
     * "seed" and the three stream objects are required; without them the method returns false. A
     * missing videoid, ip or ep becomes null, and a missing key1 or key2 leaves the old value.
     * Only hd2, mp4 and flv streams are kept, and any stream that fails to parse or has no
     * segments is skipped. The method can still return true with no streams, so callers check
     * segments.size().
     */
    public static boolean parseVideoInfo(String source, SeedInfo info) {
        boolean bl = false;
        try {
            JSONObject json =  new JSONObject(source);
            JSONArray dataArray= json.getJSONArray("data");
            JSONObject data = dataArray.getJSONObject(0);
            info.seed = data.getString("seed");
            try {
                info.tokenA = data.getString("videoid");
            } catch(Exception e){
                info.tokenA = null;
            }
            try {
                info.key1 = data.getString("key1");
            } catch(Exception e){
                Log.e("RequestYouku","Can't get key1 ");
            }
            try {
                info.key2 = data.getString("key2");
            } catch(Exception e){
                Log.e("RequestYouku","Can't get key2 ");
            }
            try {
                info.tokenB = data.getString("ip");
            } catch(Exception e){
                info.tokenB = null;
            }
            try {
                info.tokenC = data.getString("ep");
            } catch(Exception e){
                info.tokenC = null;
            }
            info.sessionKey = removeQueryParam(info.key1, info.key2);
            JSONObject streamsize = data.getJSONObject("streamsizes");
            JSONObject streamfileid = data.getJSONObject("streamfileids");
            JSONObject segs = data.getJSONObject("segs");
            Iterator<String> sizeIter = streamsize.keys();
            while(sizeIter.hasNext()) {
                String key = sizeIter.next();
                try {
                    if (!"hd2".equalsIgnoreCase(key) &&
                            !"mp4".equalsIgnoreCase(key) &&
                            !"flv".equalsIgnoreCase(key))
                        continue;
                    StreamFile sf = new StreamFile();
                    sf.totalSize = streamsize.getString(key);
                    sf.originalName = streamfileid.getString(key);
                    sf.streamType = key;
                    JSONArray segsarray = segs.getJSONArray(key);
                    if (segsarray.length() == 0) continue;
                    for (int i = 0; i < segsarray.length(); i++) {
                        JSONObject seg = segsarray.getJSONObject(i);
                        Segment segment = new Segment();
                        segment.index = seg.getString("no");
                        segment.duration = seg.getString("seconds");
                        segment.size = seg.getString("size");
                        segment.key = seg.getString("k");
                        segment.key2 = seg.getString("k2");
                        sf.segments.add(segment);
                    }
                    info.segments.add(sf);
                } catch(Exception e) {}
            }

            // The sort must happen before pickStreamIndex relies on positions. buildCharTable must
            // run before decodeSegmentKey because it fills sidSuffix.
            Collections.sort(info.segments, new TotalSizeComparator());
            info.thisSid = initSpecialFile();
            buildCharTable(info.seed, info);
            for(int i = 0; i < info.segments.size(); ++i) {
                info.segments.get(i).fileName = decodeSegmentKey(info.segments.get(i).originalName, info);
            }
            bl = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bl;
    }

    private String buildHasAdvUrl(String vid, String ngdid) {
        String url = "http://tv.api.3g.youku.com/common/v3/hasadv/play?id=" + vid + "&format=1,5,6,7,8&point=1&language=guoyu&cl=0&password=&site=1&position=7&is_fullscreen=1&player_type=tvdevice&device_type=tv&aw=a&rst=m3u8&version=1.0&pid=YOUR_PID&guid=YOUR_GUID&ngdid=" + ngdid + "&ver=2.4.0&network=OTHER&ctype=30&did=" + ngdid + "&hd3_limit=2&has_episode=1&serial=0";
        return url;
    }

    /**
     * The url must contain "id_" and ".html"; otherwise the lookup throws and the method returns
     * false. Bits 1, 2 and 4 mark flv, mp4 and hd2. The mode chosen by selectMode decides the
     * stream type requested.
     */
    private boolean tryM3u8Playback(int type) {
        try {
            Log.d("RequestYouku", "getM3u8AsAndroidClient : ");
            this.videoId = this.url.substring(this.url.indexOf("id_"));
            this.videoId = this.videoId.substring(0, this.videoId.indexOf(".html"));
            this.videoId = this.videoId.replaceAll("id_", "");
            String surl = videoId;
            String ngdid = getDeviceKey();
            String json = downloadPage(buildHasAdvUrl(surl, ngdid), 15000);
            JSONObject jobj = new JSONObject(json);
            JSONObject sidData = jobj.getJSONObject("sid_data");
            String sid = sidData.getString("sid");
            String oid = sidData.getString("oip");
            String token = sidData.getString("token");
            JSONObject results = jobj.getJSONObject("results");
            if(results.has("m3u8_flv")) {
                availableModes |= 1;
            }
            if(results.has("m3u8_mp4") || results.has("mp4")) {
                availableModes |= 2;
            }
            if(results.has("m3u8_hd") || results.has("hd2")) {
                availableModes |= 4;
            }
            selectMode(type);
            String stype = "flv";
            if(mode == 2) {
                stype = "mp4";
            } else if(mode == 4) {
                stype = "hd2";
            }
            String url2 = YoukuUrls.buildEncryptedUrl(this.context, surl, stype, oid, token, sid, ngdid);
            if(url2 != null && url2.length() > 0) {
                this.urls.add(url2);
                ready = true;
                return true;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The response is only logged and the result is not used.
     */
    private void checkLogin(String cookieHeader) {
        try {
            String url2 = "http://yws.youku.com/account/js_get_bind_user.jsonp?bind_type=2&bind_id=UMTM2OTky&callback=checkShowFollowCallback&login_uid=UMzg1NTk0ODg4";
            String result2 = downloadWithCookie(url2, 10000, cookieHeader);
			Log.d("RequestYouku","loginResult = " + result2);
        } catch(Exception e) {}
    }

    /**
     * Produces the current millis followed by "1098" and "3065", e.g. "<millis>10983065".
     */
    public static String initSpecialFile() {
        return String.format("%d%d%d", System.currentTimeMillis(), Integer.valueOf(1098), Integer.valueOf(3065));
    }

    /**
     * Returns the playlist body, or null on a non-200 status or an error. As side effects it sets
     * ready, and content on failure.
     */
    private String fetchPlayList() {
        String info = null;
        try {

            this.videoId = this.url.substring(this.url.indexOf("id_"));
            this.videoId = this.videoId.substring(0, this.videoId.indexOf(".html"));
            this.videoId = this.videoId.replaceAll("id_", "");
            this.playListUrl = "http://v.youku.com/player/getPlayList/VideoIDS/" + videoId;
            this.playListUrl = this.playListUrl.replaceAll("id_", "");
            this.playListUrl += "/Pf/4/ctype/12/ev/1";

        }
        catch (Exception e) {
            e.printStackTrace();
            return info;
        }

        // Create HTTP client
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        DefaultHttpClient client = new DefaultHttpClient(httpParams);
        HttpGet getRequest = new HttpGet(playListUrl);
        getRequest.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; rv:8.0) Gecko/20100101 Firefox/8.0");
	    getRequest.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
	    getRequest.setHeader("Accept-Language", "zh-cn,zh;q=0.5");
	    getRequest.setHeader("Accept-Encoding", "gzip, deflate");
	    getRequest.setHeader("Accept-Charset", "GB2312,utf-8;q=0.7,*;q=0.7");
	    getRequest.setHeader("Connection", "keep-alive");

	    if (cookieHeader != null) {
	    	getRequest.setHeader("Cookie", cookieHeader);
	    }

        try {
	HttpResponse getResponse = client.execute(getRequest);
	final int statusCode = getResponse.getStatusLine().getStatusCode();
	if (statusCode != HttpStatus.SC_OK) { 
		ready = false;
		this.content = "通讯错误:"+getResponse.getStatusLine().getStatusCode();
        } 
	else{	
		HttpEntity getResponseEntity =  getResponse.getEntity();

        BufferedReader in = new BufferedReader( new InputStreamReader(getResponseEntity.getContent(),"UTF-8"));
        final StringBuilder sb = new StringBuilder();
        String line = in.readLine();
        while( line != null ) {
            sb.append(line);
            line = in.readLine();
        }
        info = sb.toString();
        ready = true;
	}
        }
        catch (Exception e) {
        	e.printStackTrace();
        	this.content = "通讯错误:"+e.getMessage();
        }
        finally {
        	// The connection manager is shut down on every path, so each call builds a new client.
        	client.getConnectionManager().shutdown();
        }

	
        if (ready == false) {
        	info = null;
        }
        return info;
    }

    // Builds the cookie header sent with the playlist request for the given youid.
    private void buildCookies() {
        String cookie = "";
        cookie += "_l_lgi=96398722;";
        cookie += "__ysuid=1350116193437Ax8;";
        cookie += "__tft=1350116193437;";
        cookie += "__vtft=1350116241823;";
        cookie += "yktk=YOUR_YKTK_TOKEN;";
        cookie += "YOUKUSESSID="+youId+";";
        cookie += "u=demo_user;";				
        this.cookieHeader = cookie;	
    }

    /**
     * Keeps the first 26 characters of the default key and appends the last six of "dev.boxid",
     * but only when that id is longer than six characters. A missing id or an error gives the
     * default.
     */
    private String getDeviceKey() {
        if(this.cachedDeviceKey == null) {
            cachedDeviceKey = "6f7d4389630a34e0699b7be807b54636";
            try {
                String bid = UrlParams.getProperty("dev.boxid");
                if(bid.length() > 6) {
                    String ngdid = "6f7d4389630a34e0699b7be807";
                    ngdid += bid.substring(bid.length() - 6);
                    cachedDeviceKey = ngdid;
                }
            } catch(Exception e) {
                cachedDeviceKey = "6f7d4389630a34e0699b7be807b54636";
            }
        }
        return cachedDeviceKey;
    }

    @Override
    public boolean checkReadyFor(int type) {
        try {
            // On a cache hit with fromCache set, the cached URLs are routed through the local
            // proxy again, with this object as the failure listener.
            if(loadFromCache(type)) {
                Log.i("RequestYouku", "cache supported. need server:"+fromCache);
                if(fromCache) {
                    ProxyServer.getInstance().setListener(this);
                    urls = ProxyServer.getInstance().buildPlaylist(urls);
                }
                return super.checkReadyFor(type);
            }
        } catch (Exception e) {
        }
        reset();
        youId = null;
        if(tryM3u8Playback(type)) {
            return super.checkReadyFor(type);
        }

        // reset() clears anything the failed m3u8 attempt added before the playlist fallback
        // starts.
        reset();
        videoInfo = null;
        videoInfo = new SeedInfo();
        youId = UrlParams.getParam(url, "youid");
        if (youId != null) {
            buildCookies();
        }
        int tryCount = 0;
        String info = null;
        // The playlist is fetched up to four times, with the login check before each fetch when a
        // cookie is set. tryCount is tested before info, so the loop always ends after the fourth
        // fetch.
        while (true) {
            if (cookieHeader != null) {
                // 检查一下是不是真的登录成功了
                checkLogin(cookieHeader);
            } 
            info = fetchPlayList();
            if (tryCount++ >= 3) {
                break;
            }
            if (info != null) {
                break;
            }
        }
        if (info != null) {
            parseVideoInfo(info, videoInfo);
        }

        // With no parsed stream the method returns false without calling super.
        if (videoInfo.segments.size() == 0) {
            return false;
        } else {
            // Two streams offer flv and mp4 (3), three offer all (7), and any other count offers
            // flv only (1).
            switch(videoInfo.segments.size())
            {
                case 2 :
                    availableModes = 3;
                    break;
                case 3 :
                    availableModes = 7;
                    break;
                default :
                    availableModes = 1;
                    break;
            }
            formatType = selectMode(type);
            String stype = "flv";
            if(formatType == 2) {
                stype = "mp4";
            } else if(formatType == 4) {
                stype = "hd2";
            }
            // The signed playlist URL is used only on SDK 15 or later with both tokens present,
            // and it is not cached.
            if (getSdkVersion() >= 15
                    && videoInfo.tokenB != null && videoInfo.tokenB.length() > 0
                    && videoInfo.tokenC != null && videoInfo.tokenC.length() > 0) {
                String sur;
                sur = signUrl(stype, videoId, videoInfo.tokenB, videoInfo.tokenC);
                sur = addHiPrefix(sur);
                urls.add(sur);
            } else {

                addFlvUrls(stype, videoInfo, urls);
                CacheManager.putUrls(url, availableModes, mode, urls, urls.size() > 1);
                // Multi-segment lists are replaced by a proxy playlist, and the cache entry is
                // flagged to match.
                if (urls.size() > 1) { // 生成playlist, 通过本地webserver来中转切换地址
                    ProxyServer.getInstance().setListener(this);
                    urls = ProxyServer.getInstance().buildPlaylist(urls);
                }
            }
            // super receives the mode actually selected, not the one requested.
            type = formatType;
            return super.checkReadyFor(type);
        }
    }

    @Override
    public String resolveUrl(String url) {
        return url;
    }

    @Override
    public boolean onUrlFailed() {
        urls.clear();
        checkReadyFor(formatType);
        return true;
    }

}
