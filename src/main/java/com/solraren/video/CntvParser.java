/*
 * Resolves a video page or API URL into playable stream URLs, an available-mode bitmask and a
 * chosen mode, using the inherited fields url, urls, mode, availableModes and ready. checkReadyFor
 * is the entry point: it tries the cache, then sends API URLs to loadLiveBackUrls or loadIpadUrls.
 * Other URLs are scraped by parseVideoIds for videoCenterId and filePath, and parseVideoInfo then
 * fetches the JSON info. Those two fields are shared state set by the scrape and read later, so
 * parseVideoIds must run first. Successful results are stored with CacheManager.putUrls, keyed by
 * the source URL.
 */
package com.solraren.video;

import android.util.Log;

import com.solraren.common.UrlParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class CntvParser extends RequestBase {
	/**
	 * Id scraped from the page; null means the scrape failed, and checkReadyFor then stops with
	 * ready false.
	 */
	private String videoCenterId = null;
	/**
	 * Path fragment scraped from the page; parseVideoInfo puts it into the source URL to build the
	 * fallback .txt info URL.
	 */
	private String filePath = null;

	/**
	 * Fetches the page with a 10000 timeout and fills both fields; on a null page or an exception
	 * they keep their previous values, which checkReadyFor has already reset to null.
	 */
	private void parseVideoIds(String sourceUrl) {
		try {
			String response = downloadPage(sourceUrl, 10000);
			if (response != null) {
				videoCenterId = removeQueryParam(response, "videoCenterId");
				filePath = removeQueryParam(response, "filePath");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Extracts the value after queryText, returning null when the key is absent, the value is
	 * empty or any step throws. For text like videoCenterId: 'x', it takes everything up to the
	 * first comma and strips the label and single quotes. Otherwise it takes the second comma
	 * field, cuts it at ')' and strips double quotes, so filePath", "/a/b/") yields /a/b/.
	 */
	private String removeQueryParam(String refText, String queryText){
		String queryValue = null;
		try {
			int videoCenterIdStartIndex = refText.indexOf(queryText);
			if (videoCenterIdStartIndex>=0){
				//videoCenterId: '8fdc6bb86b944814857dde2871691ef5',
				String eleVideoCenterId = refText.substring(videoCenterIdStartIndex);
				String[] eleVideoCenterIdArgs = eleVideoCenterId.split(",");
				queryValue = eleVideoCenterIdArgs[0];
				// Only the videoCenterId label is handled here; other keys such as filePath fall
				// to the comma-field branch.
				if (queryValue.contains("videoCenterId:")){
					queryValue = queryValue.replaceAll("videoCenterId:", "");
					queryValue = queryValue.replaceAll("'", "");
				}else if (eleVideoCenterIdArgs.length>1){
					queryValue = eleVideoCenterIdArgs[1].trim();
					if (queryValue.contains(")"))
						queryValue = queryValue.substring(0, queryValue.indexOf(")"));
					queryValue = queryValue.replace("\"", "");
				}
				queryValue = queryValue.trim();
				if (queryValue.length()==0){
					queryValue = null;
				}
			}
		} catch (Exception e) {
		}
		return queryValue;
	}
	
	/**
	 * Reads the info JSON and appends stream URLs, setting ready true on success and false on
	 * failure or exception. Sources are tried in turn: a non-empty hls_url when isMediaEnabled is
	 * false, then the chapters and chapters2 arrays as SD (0x1) and HD (0x2) segment lists, and
	 * finally the streams array grouped by bit rate.
	 */
	private void parseVideoInfo(String infoUrl, int mode){
		try {
			String szJSON = downloadPage(infoUrl, 10000);
			JSONObject j = new JSONObject(szJSON);
			try{
				j.getString("default_stream");
			}catch(Exception ex){
			}
			String hlsUrl = "";
			try {
				hlsUrl = j.getString("hls_url");
			} catch (Exception ex1) {
			}
			if (hlsUrl != null && hlsUrl.length() > 0 && !isMediaEnabled()) {
				availableModes = 0x2;
				this.mode = 0x2;
				this.urls.add(hlsUrl);
				this.ready = true;
				return;
			}
			
			JSONObject videoObj = null;
			try{
				videoObj = j.getJSONObject("video");
			}catch(Exception ex2){
			}
			if (videoObj==null){
				String tmpKeyWord = this.url.substring(this.url.indexOf("://")+3);
				tmpKeyWord = tmpKeyWord.substring(tmpKeyWord.indexOf("/")+1);
				tmpKeyWord = tmpKeyWord.substring(0, tmpKeyWord.indexOf("/"));
				Log.d("cntv", "tmpKeyWord="+tmpKeyWord);
				Log.d("cntv", "mSourceUrl="+this.url);
				String txtInfoUrl = this.url.replace("/"+tmpKeyWord, this.filePath);
				txtInfoUrl = txtInfoUrl.replace(".shtml", ".txt");
				Log.d("cntv", "txtInfoUrl="+txtInfoUrl);
				szJSON = downloadPage(txtInfoUrl, 10000);
				if (szJSON==null){
					this.ready = false;
					return;
				}
				videoObj = new JSONObject(szJSON);
			}
			Object chapters = null;
			try{
				chapters = videoObj.getJSONArray("chapters");
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			Object chapters2 = null;
			try{
				chapters2 = videoObj.getJSONArray("chapters2");
			}catch(Exception ex){
				ex.printStackTrace();
			}
			this.availableModes = 0;
			// With neither chapter list, fall back to the streams array, where each entry gives an
			// RTMP host and a stream name.
			if (chapters==null && chapters2==null){
				JSONArray streams_array = null;
				try {
					streams_array = videoObj.getJSONArray("streams");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (streams_array == null) {
					this.ready = false;
					return;
				}
				String f_url_sd = null, f_url_hd = null, f_url_shd = null;
				for (int i = 0; i < streams_array.length(); ++i) {
					JSONObject s = streams_array.getJSONObject(i);
					try {
						String host = s.getString("rtmpHost");
						String bitRate = s.getString("bitRate");
						String streamName = s.getString("streamName");

						// Bit-rate buckets: above 800 is 0x4, 401 to 800 is 0x2, 400 or less is
						// 0x1. A later stream in the same bucket replaces an earlier one, and an
						// entry with a missing field or a non-numeric bitRate is skipped.
						int br = Integer.parseInt(bitRate);
						if (br > 800) {
							f_url_shd = new StringBuilder(String.valueOf(host))
									.append(streamName).toString();
						} else if (br > 400) {
							f_url_hd = new StringBuilder(String.valueOf(host))
									.append(streamName).toString();
						} else {
							f_url_sd = new StringBuilder(String.valueOf(host))
									.append(streamName).toString();
						}
					} catch (Exception ex) {
					}
				}
				if (f_url_shd == null && f_url_hd == null && f_url_sd == null) {
					this.ready = false;
					return;
				}
				if (f_url_shd != null)
					availableModes |= 0x4;
				if (f_url_hd != null)
					availableModes |= 0x2;
				if (f_url_sd != null)
					availableModes |= 0x1;
				selectMode(mode);
				Log.i("cntv", "mDefinitionType : " + this.mode);
				// The mode left by selectMode picks the URL; when that bucket is empty, the SD URL
				// is used if present.
				if (this.mode == 0x4 && f_url_shd != null) {
					Log.i("cntv", "[shd]" + f_url_shd);
					this.urls.add(f_url_shd);
				} else if (this.mode == 0x2 && f_url_hd != null) {
					Log.i("cntv", "[hd]" + f_url_hd);
					this.urls.add(f_url_hd);
				} else if (f_url_sd != null) {
					Log.i("cntv", "[sd]" + f_url_sd);
					this.urls.add(f_url_sd);
				}

			} else {
				// A chapter list counts as available only when it is non-empty.
				if (chapters != null && ((JSONArray) chapters).length() > 0) {
					availableModes |= 0x1;
				}
				if (chapters2 != null && ((JSONArray) chapters2).length() > 0) {
					availableModes |= 0x2;
				}
				selectMode(mode);
				Log.i("cntv", "mDefinitionType : " + this.mode);
				if (this.mode == 0x2 && chapters2 != null) {
					JSONArray chaptersHD = (JSONArray) chapters2;
					Log.i("cntv", "HD chapers : " + chaptersHD.length());
					for (int i = 0; i < chaptersHD.length(); ++i) {
						JSONObject chapter = chaptersHD.getJSONObject(i);
						String duration = chapter.getString("duration");
						String f_url = chapter.getString("url");
						// The segment duration gets six zeros appended and is written into the
						// URL's duration parameter, so 30 becomes 30000000.
						f_url = UrlParams.setParam(f_url, "duration",
								duration + "000000");
						Log.i("cntv", "[" + i + "]" + f_url);
						this.urls.add(f_url);
					}
				} else if (this.mode == 0x1 && chapters != null) {
					JSONArray chaptersSD = (JSONArray) chapters;
					Log.i("cntv", "SD chapers : " + chaptersSD.length());
					for (int i = 0; i < chaptersSD.length(); ++i) {
						JSONObject chapter = chaptersSD.getJSONObject(i);
						String duration = chapter.getString("duration");
						String f_url = chapter.getString("url");
						f_url = UrlParams.setParam(f_url, "duration",
								duration + "000000");
						Log.i("cntv", "[" + i + "]" + f_url);
						this.urls.add(f_url);
					}
				} else {
					// Neither the selected mode nor a matching list applies, so this attempt fails
					// and the caller may retry.
					this.ready = false;
					return;
				}
			}
			this.ready = true;
		} catch (Exception e) {
			e.printStackTrace();
			this.ready = false;
		}
	}
	
	/**
	 * Handles liveback API URLs, whose response is itself JSON. The result is one HD (0x2) hls_url
	 * or, when that is missing or blank, the video chapters with duration parameters set. Only an
	 * exception leads to another attempt, up to four fetches. A completed parse returns at once,
	 * caching non-empty results and taking its answer from the inherited checkReadyFor.
	 */
	private boolean loadLiveBackUrls(int mode){
		int j = 0;
		do {
			try {
				String szJSON = downloadPage(this.url, 10000);

				JSONObject root = new JSONObject(szJSON);
				availableModes = 0x2;
				this.mode = 0x2;
				this.ready = false;
				// Cleared on each attempt so a retry does not stack URLs from an earlier one.
				this.urls.clear();

				try {
					String hls_url = root.getString("hls_url").trim();
					if (hls_url.length() > 0) {
						this.urls.add(hls_url);
					}
				} catch (Exception ex) {
				}
				if (this.urls.size() == 0) {
					JSONObject video_obj = root.getJSONObject("video");
					JSONArray chapters = video_obj.getJSONArray("chapters");
					for (int i = 0; i < chapters.length(); ++i) {
						JSONObject chapter = chapters.getJSONObject(i);
						String url = chapter.getString("url");
						String duration = chapter.getString("duration");
						url = UrlParams.setParam(url, "duration", duration
								+ "000000");
						Log.i("cntv", "[" + i + "]" + url);
						this.urls.add(url);
					}
				}
				if (this.urls.size() > 0) {
					this.ready = true;
					CacheManager.putUrls(this.url, this.availableModes, this.mode, this.urls,false);
				}
				this.ready = super.checkReadyFor(mode);
				return this.ready;
			} catch (Exception ex) {
				Log.e("cntv", "[getLiveUrlList] error url = " + this.url);
				ex.printStackTrace();
			}
			this.ready = false;
		} while (!this.ready && j++ < 3);
		return false;
	}
	
	/**
	 * Handles the common live API: one HD URL taken from ipad, or from iphone when ipad is missing
	 * or blank. This path neither caches nor calls the inherited check, and only an exception
	 * leads to another of up to four attempts.
	 */
	private boolean loadIpadUrls(int mode){
		int j = 0;
		do {
			try {
				String szJSON = downloadPage(this.url, 10000);
				JSONObject root = new JSONObject(szJSON);
				availableModes = 0x2;
				this.mode = 0x2;
				
				String ipad =null;
				try {
					ipad = root.getString("ipad").trim();
				} catch (Exception ex) {
				}
				String iphone =null;
				try {
					iphone = root.getString("iphone").trim();
				} catch (Exception ex) {
				}
				
				if (ipad !=null && ipad.length() > 0) {
					this.urls.add(ipad);
				}else if(iphone!=null&&iphone.length()>0){
					this.urls.add(iphone);
				}
				if (this.urls.size() > 0) {
					this.ready = true;
				}else {
					this.ready = false;
				}
				return this.ready;
			} catch (Exception ex) {
				Log.e("cntv", "[getLiveUrlList] error url = " + this.url);
				ex.printStackTrace();
			}
			this.ready = false;
		} while (!this.ready && j++ < 3);
		return false;
	}
	
	@Override
	public boolean checkReadyFor(int mode) {
		// A cache hit skips all network work.
		if (loadFromCache(mode)) {
			Log.i("cntv", "cache supported.");
			return super.checkReadyFor(mode);
		} else {
			// Clears state from any earlier request before choosing a path by URL substring.
			this.availableModes = 0;
			reset();
			this.videoCenterId = null;
			this.filePath = null;
			Log.i("cntv", "[doRequest] mSourceUrl : [" + this.url + "]");
			if (this.url.contains("api/liveback.do")) {
				return loadLiveBackUrls(mode);
			}
			if(this.url.contains("api/getLiveUrlCommonApi.do")){
				return loadIpadUrls(mode);
			}
			try {
				int i = 0;
				// Up to four scrape attempts, stopping as soon as videoCenterId is found.
				do {
					parseVideoIds(this.url);
					if (this.videoCenterId != null)
						break;
				} while (i++ < 3);
				if (this.videoCenterId == null) {
					this.ready = false;
					return this.ready;
				}
				Log.i("cntv", "[doRequest] videoCenterId : ["
						+ this.videoCenterId + "]");
				
				String getinfoUrl =  "http://vdn.apps.cntv.cn/api/getHttpVideoInfo.do?pid=" + this.videoCenterId;

				Log.i("cntv", "[doRequest] getinfoUrl : [" + getinfoUrl + "]");
				i = 0;
				// Up to four attempts at the info JSON; parseVideoInfo sets ready itself.
				do {
					parseVideoInfo(getinfoUrl, mode);
					if (this.ready) {
						break;
					}
				} while (i++ < 3);

				if (!this.ready) {
					return this.ready;
				}
				CacheManager.putUrls(this.url, this.availableModes, this.mode, this.urls,false);
				return super.checkReadyFor(mode);
			} catch (Exception ex) {
				Log.e("cntv", "[doRequest] connectUrl error url = " + this.url);
				Log.e("cntv", "[doRequest] connectUrl error : "+ ex.toString());
				ex.printStackTrace();
				// Returns whatever ready held when the exception was thrown.
				return this.ready;
			}
		}
	}
	
}
