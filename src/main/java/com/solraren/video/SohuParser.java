/*
 * Turns a video page address into playable clip URLs at a requested quality, filling the inherited
 * urls, availableModes and mode state. checkReadyFor is the entry point: it tries the cache first,
 * then chooses a strategy by host: a live-stream lookup, a VRS info lookup, or a subject-detail
 * lookup followed by a paged playlist lookup and then the VRS lookup. A third-party parse page is
 * the last fallback. Quality bits 1, 2 and 4 stand for the lowest to highest stream, and
 * selectMode turns them into the mode field that each path reads afterwards. When clip paths are
 * not plain http addresses, the list is rewritten through ProxyServer, with this object registered
 * as its listener, and resolveUrl builds the final address for each clip.
 */
package com.solraren.video;

import android.net.Uri;
import android.util.Log;

import com.solraren.common.UrlParams;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SohuParser extends RequestBase implements ResolverListener
{

	/**
	 * Quality last passed in by a VRS or subject-detail load that got as far as choosing a mode;
	 * onUrlFailed reruns checkReadyFor with it, and it starts at 0.
	 */
	private int quality = 0;

	/**
	 * Subject or playlist id for the current request. It is reset on every uncached checkReadyFor,
	 * taken from the page URL's subjectid parameter or set by loadPlaylistDetails, and read by the
	 * subject fallback in loadVrsSource.
	 */
	private String subjectId = null;

	boolean useProxy = false; // 片段地址是否经由本地代理播放

	private String extractVid(Document doc) {
		// Tries three patterns in order, each across all scripts. First, text between the first
		// pair of double quotes after "var vid=", so var vid="123"; gives 123. Second, text after
		// the first space following "var vid =" up to the next semicolon, so var vid = '456';
		// gives '456' (callers strip the single quotes). Third, the trimmed text after "var
		// subobjid =" up to a semicolon. A script that has the marker but not the closing
		// delimiter is skipped, not treated as a failure; null means nothing matched.
		Elements scriptScriptElements = doc.select("script"); // 所有script标签

		for (Element ele : scriptScriptElements) {
			String script = ele.toString();
			String findStr = "var vid=";
			int startIndex = script.indexOf(findStr);
			if (startIndex < 0) {
				continue;
			}
			script = script.substring(startIndex);
			startIndex = script.indexOf("\"");
			if (startIndex < 0) {
				continue;
			}

			script = script.substring(startIndex + 1);

			int endIndex = script.indexOf("\"");
			if (endIndex < 0) {
				continue;
			}

			String vid = script.substring(0, endIndex);
			return vid;
		}
		String findStr ="var vid =";
		for (Element ele : scriptScriptElements) {
			String script = ele.toString();
			int startIndex = script.indexOf(findStr);
			if (startIndex < 0) {
				continue;
			}
			
			script = script.substring(startIndex + findStr.length());
			startIndex = script.indexOf(" ");
			if (startIndex < 0)
				continue;

			script = script.substring(startIndex + 1);

			int endIndex = script.indexOf(";");
			if (endIndex < 0) {
				continue;
			}

			String subject = script.substring(0, endIndex);
			return subject;
		}
		findStr ="var subobjid =";
		for (Element ele : scriptScriptElements) {
			String script = ele.toString();
			int startIndex = script.indexOf(findStr);
			if (startIndex < 0) {
				continue;
			}
			
			script = script.substring(startIndex + findStr.length()).trim();

			int endIndex = script.indexOf(";");
			if (endIndex < 0) {
				continue;
			}

			return script.substring(0, endIndex);
		}

		return null;
	}

	/**
	 * The tv flag is derived by callers from the page URL's host and picks which of the two info
	 * endpoints answers for this vid.
	 */
	private String buildVrsUrl(boolean tv, String vid) {
		if (tv)
			return "http://my.tv.sohu.com/videinfo.jhtml?m=viewnew&vid=" + vid;
		return "http://hot.vrs.sohu.com/vrs_flash.action?vid=" + vid;
	}

	/**
	 * Fills totalUrls with the clip urls of the vrs data, each carrying its
	 * "new" and "duration" parameters.
	 * 
	 * @return true when every clip has a duration
	 */
	private boolean parseClipsJson(List<String> totalUrls, JSONObject data,
			String allot, String prot) {
		try {
			JSONArray clipsURL = data.getJSONArray("clipsURL");

			final List<String> url = new ArrayList<String>();

			// Only the first clip is checked: a relative path switches the whole list to proxy
			// form. This method only ever turns useProxy on, so loadVrsSource resets it before
			// calling.
			if (clipsURL.length() > 0) {
				String u1 = clipsURL.getString(0);
				if (!u1.startsWith("http") && !useProxy)
					useProxy = true;
			}

			// In proxy form each clip becomes a request to the allot host, carrying prot and the
			// clip path as the file parameter.
			for (int i = 0; i < clipsURL.length(); i++)
				if (useProxy)
					url.add("http://" + allot + "?prot=" + prot + "&file="
							+ clipsURL.getString(i));
				else
					url.add(clipsURL.getString(i));

			clipsURL = data.getJSONArray("clipsDuration");

			final List<String> duration = new ArrayList<String>();

			// Durations are multiplied by 1000, truncated, then multiplied by 1000 again: "12.5"
			// becomes 12500 and then 12500000. The subject fallback reaches the same scale by
			// appending six zeros to its values.
			for (int i = 0; i < clipsURL.length(); i++)
				duration.add(Long
						.toString((long) (Double.parseDouble(clipsURL
								.getString(i)) * 1000) * 1000));

			// su holds each clip's "new" value, which resolveUrl later reads back from the clip
			// URL; if su is shorter than the clip list, su.get throws and the method returns
			// false.
			clipsURL = data.getJSONArray("su");
			final List<String> su = new ArrayList<String>();
			for (int i = 0; i < clipsURL.length(); i++)
				su.add(clipsURL.getString(i));

			// The output list is cleared only after all three arrays have been read, so a missing
			// array or a bad number leaves the caller's list as it was.
			totalUrls.clear();
			for (int i = 0; i < url.size(); i++)
				totalUrls.add(UrlParams.setParam(
						UrlParams.setParam(rewriteVodUrl(url.get(i)), "new", su.get(i)),
						"duration", duration.get(i)));

			// Counts must be equal. A duration list shorter than the clip list already throws in
			// the loop above, so this line catches only a longer one.
			return duration.size() == url.size();

		} catch (Exception ex) {
			return false;
		}
	}

	private boolean tryLiveSource(Document html, String pageUrl) {
		boolean found = false;
		try {
			// The tvId value is read from the page text through the inherited getCookieValue and
			// inserted into the live player JSON URL.
			String tvId = getCookieValue(html.toString(), "tvId");
			System.out.println("tvid = " + tvId);

			String jsonPage = downloadPage(buildLiveUrl(tvId), 20000);
			// The reply is not parsed as a whole. The slice runs from the first "[" after
			// "clipsURL" to the first "]" after it, so it expects a flat array of strings.
			String clips = jsonPage.substring(jsonPage.indexOf("clipsURL"));
			clips = clips.substring(clips.indexOf("["), clips.indexOf("]") + 1);

			JSONArray clipsURL = new JSONArray(clips);
			if (clipsURL.length() != 0) {
				String liveUrl = clipsURL.getString(0);
				if (!liveUrl.startsWith("http://"))
					liveUrl = "http://" + liveUrl;

				// The first clip address is fetched again and its "url" field is used. If that
				// step fails, the unresolved address is kept and still counts as found.
				try {
					jsonPage = downloadPage(liveUrl, 20000);
					liveUrl = new JSONObject(jsonPage).getString("url").trim();
				} catch (Exception ex) {
					Log.e("Sohu", "error get url");
				}

				urls.add(liveUrl);
				// The live URL is cached under the mode chosen in checkReadyFor, which starts from
				// the default availableModes of 2.
				CacheManager.putUrl(url, availableModes, mode, liveUrl);
				found = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return found;
	}

	private boolean loadVrsSource(Document ele, String vidStr, String url,
			int qu) {
		int count;
		int timeout = 8000;
		String jsonPage = null;

		// A vid found in the page URL wins; the page scripts are searched only without one.
		if (vidStr == null) {
			vidStr = extractVid(ele);
		}

		if (vidStr != null) {
			vidStr = vidStr.replace("'", "").trim();

			String vrcUrl = buildVrsUrl(url.contains("my.tv.sohu.com"), vidStr);

			// The loop runs while the reply is null and count++ < 2 holds, checked with count 0
			// and 1, so there are at most three downloads.
			count = 0;
			do {
				jsonPage = downloadPage(vrcUrl, timeout);
			} while (jsonPage == null && count++ < 2);

			try {
				JSONObject object = new JSONObject(jsonPage);
				JSONObject data = object.getJSONObject("data");
				String nor_vid = data.getString("norVid");
				String high_vid = data.getString("highVid");
				String super_vid = data.getString("superVid");

				// An id counts as present only if it is longer than three characters; normal, high
				// and super map to bits 1, 2 and 4.
				availableModes = 0;

				if (nor_vid != null && nor_vid.length() > 3)
					availableModes |= 1;
				if (high_vid != null && high_vid.length() > 3)
					availableModes |= 2;
				if (super_vid != null && super_vid.length() > 3)
					availableModes |= 4;

				// When any quality id exists, the info is fetched again for the id of the selected
				// mode, and data is replaced by that second reply.
				if (availableModes != 0) {
					selectMode(qu);
					quality = qu;

					if (mode == 4)
						vrcUrl = buildVrsUrl(url.contains("my.tv.sohu.com"),
								super_vid);
					else if (mode == 2)
						vrcUrl = buildVrsUrl(url.contains("my.tv.sohu.com"),
								high_vid);
					else
						vrcUrl = buildVrsUrl(url.contains("my.tv.sohu.com"),
								nor_vid);

					count = 0;
					do {
						jsonPage = downloadPage(vrcUrl, timeout);
					} while (jsonPage == null && count++ < 2);

					object = new JSONObject(jsonPage);

					data = object.getJSONObject("data");
				} else {
					availableModes |= 1;
					selectMode(qu);

					quality = qu;
				}

				// allot and prot come from whichever reply is current, so the proxy host matches
				// the chosen quality.
				String domain = object.getString("allot");
				String prot = object.getString("prot");

				// useProxy is reset here and forced on for the my.tv host; parseClipsJson can
				// still switch it on for relative clip paths.
				useProxy = false;
				if (url.contains("my.tv.sohu.com"))
					useProxy = true;

				// Incomplete clip data falls back to the subject API. If no subject id can be
				// found, the block does nothing and the list from parseClipsJson is cached and
				// used below.
				if (!parseClipsJson(urls, data, domain, prot)) {
					try {

						if (subjectId == null || subjectId.length() == 0)
							subjectId = findPlaylistIdOrPid(ele);

						if (subjectId != null && subjectId.length() > 0) {
							jsonPage = downloadPage(buildSubjectApiUrl(subjectId), 15000);

							object = new JSONObject(jsonPage);

							data = object.getJSONArray("details").getJSONObject(0);

							String lowUrl = data.getString("lowUrl");
							String norUrl = data.getString("url");
							String highUrl = data.getString("url31");
							String duration = data.getString("splitTimeLength");

							List<String> clipLows = splitCommaList(lowUrl);
							List<String> clipNors = splitCommaList(norUrl);
							List<String> clipHighs = splitCommaList(highUrl);
							List<String> durations = splitCommaList(duration);

							// 有时只有duration，所有的url为空， 这里还需做一下检测。
							if (durations == null
									|| !((clipLows != null && durations.size() == clipLows
											.size())
											|| (clipNors != null && durations
													.size() == clipNors.size()) || (clipHighs != null && durations
											.size() == clipHighs.size()))) {
								throw new Exception("NO URL FOR SUBJECT");
							}

							// availableModes is rebuilt from the subject lists. A list counts only
							// if its length equals the duration count. Each such list gets
							// per-clip duration parameters and is cached under its own mode,
							// without proxy.
							availableModes = 0;

							if (clipLows != null && durations.size() == clipLows.size()) {
								availableModes |= 1;
								for (int i = 0; i < clipLows.size(); i++) {
									clipLows.set(i, UrlParams.setParam(clipLows.get(i),
											"duration", durations.get(i) + "000000"));
								}
								CacheManager.putUrls(this.url, availableModes,
										1, clipLows, false);
							}
							if (clipNors != null && durations.size() == clipNors.size()) {
								availableModes |= 2;
								for (int i = 0; i < clipNors.size(); i++) {
									clipNors.set(i, UrlParams.setParam(clipNors.get(i),
											"duration", durations.get(i) + "000000"));
								}
								CacheManager.putUrls(this.url, availableModes,
										2, clipNors, false);
							}

							if (clipHighs != null && durations.size() == clipHighs.size()) {
								availableModes |= 4;
								for (int i = 0; i < clipHighs.size(); i++) {
									clipHighs.set(i, UrlParams.setParam(clipHighs.get(i),
											"duration", durations.get(i) + "000000"));
								}
								CacheManager.putUrls(this.url, availableModes,
										4, clipHighs, false);
							}
							
							// The mode chosen here decides which list is played; any mode other
							// than 1 or 2 takes the high list.
							selectMode(qu);
							urls.clear();
							if (mode == 1)
								urls.addAll(clipLows);
							else if (mode == 2)
								urls.addAll(clipNors);
							else
								urls.addAll(clipHighs);
							
							return true;
						}
					} catch (Exception ex) {
						Log.e("Sohu", ex.toString());
						urls.clear();
						return tryFlvcdSource(qu);
					}
				}

				// The useProxy flag is cached with the list so that checkReadyFor's cache branch
				// knows to wrap it through the proxy again.
				CacheManager.putUrls(this.url, availableModes, mode, urls, useProxy);

				if (useProxy) {
					ProxyServer.getInstance().setListener(this);
					// The clip list is replaced by the proxy's playlist, so the player receives
					// proxy addresses and this object, as listener, resolves each clip.
					urls = ProxyServer.getInstance().buildPlaylist(urls);
				}

				return true;

			} catch (JSONException ex) {
				Log.e("Sohu", ex.toString());
			
				return tryFlvcdSource(qu);
			}

		} else {
			Log.e("Sohu", "[Sohu] getVid Error!");
		}
		
		return tryFlvcdSource(qu);
	}

	/**
	 * Reads the playlist id from the page scripts.
	 */
	private String extractPlaylistId(Document doc) {
		// Uses the same first two patterns as extractVid, with playlistId in place of vid. A
		// script missing the closing delimiter is skipped, and null means neither form matched.
		Elements scriptScriptElements = doc.select("script"); // 所有script标签
		for (Element ele : scriptScriptElements) {
			String script = ele.toString();
			String findStr = "var playlistId=";
			int startIndex = script.indexOf(findStr);
			if (startIndex < 0) {
				continue;
			}
			script = script.substring(startIndex);
			startIndex = script.indexOf("\"");
			if (startIndex < 0) {
				continue;
			}

			script = script.substring(startIndex + 1);

			int endIndex = script.indexOf("\"");
			if (endIndex < 0) {
				continue;
			}

			String vid = script.substring(0, endIndex);
			return vid;
		}
		String findStr ="var playlistId =";
		for (Element ele : scriptScriptElements) {
			String script = ele.toString();
			int startIndex = script.indexOf(findStr);
			if (startIndex < 0) {
				continue;
			}
			
			script = script.substring(startIndex + findStr.length());
			startIndex = script.indexOf(" ");
			if (startIndex < 0)
				continue;

			script = script.substring(startIndex + 1);

			int endIndex = script.indexOf(";");
			if (endIndex < 0) {
				continue;
			}

			String subject = script.substring(0, endIndex);
			return subject;
		}
		return null;
	}

	private boolean loadPlaylistVideos(Document ele, String vidStr,
			String url, int qu) {
		// Looks up the vid in the playlist's paged JSON and takes single whole-video URLs from the
		// matching entry instead of clip lists.
		int timeout = 15000;
		String jsonPage = null;

		if (vidStr == null) {
			vidStr = extractVid(ele);
		}

		if (vidStr != null) {
			vidStr = vidStr.replace("'", "").trim();

			String playlistId = extractPlaylistId(ele);

			if (playlistId == null)
				return false;

			playlistId = playlistId.trim();

			if (playlistId.length() == 0)
				return false;

			int page;
			boolean hasMore;

			page = 0;
			hasMore = true;

			while (hasMore) {
				// Pages are 1-based, since page is incremented before use.
				String pageUrl = buildPlaylistPageUrl(playlistId, ++page);
				try {
					jsonPage = downloadPageUtf8(pageUrl, timeout);

					JSONObject object = new JSONObject(jsonPage);
					JSONObject data = object.getJSONObject("data");
					JSONArray videos = data.getJSONArray("videos");

					// A page holding a full 150 entries, the page size requested in the URL,
					// implies another page. For 300 videos, pages 1 and 2 are full and page 3
					// comes back empty, which stops the loop.
					hasMore = videos.length() > 0 && videos.length() >= 150;

					for (int i = 0; i < videos.length(); i++) {
						// Entries are matched on map.vid after single quotes and spaces were
						// stripped from the wanted vid. The first match ends the search, whatever
						// its result.
						data = videos.getJSONObject(i).getJSONObject("map");

						if (vidStr.equals(data.getString("vid"))) {
							String vrsHigh = null;
							String vrsNor = null;
							String vrsHD = null;

							if (data.has("url_super"))
								vrsHD = data.getString("url_super");

							if (data.has("url_high"))
								vrsHigh = data.getString("url_high");

							if (data.has("url_nor"))
								vrsNor = data.getString("url_nor");

							// urls is cleared before the modes are known. If selectMode yields a
							// mode with no URL, the method returns false with an empty list.
							urls.clear();
							availableModes = 0;

							if (vrsHD != null && vrsHD.length() > 0) {
								availableModes |= 4;
								CacheManager.putUrl(url, availableModes,
										4, vrsHD);
							}

							if (vrsHigh != null && vrsHigh.length() > 0) {
								availableModes |= 2;
								CacheManager.putUrl(url, availableModes,
										2, vrsHigh);
							}

							if (vrsNor != null && vrsNor.length() > 0) {
								availableModes |= 1;
								CacheManager.putUrl(url, availableModes,
										1, vrsNor);
							}

							selectMode(qu);
							if (mode == 4) {
								urls.add(vrsHD);
								return true;
							}

							if (mode == 2) {
								urls.add(vrsHigh);
								return true;
							}

							if (mode == 1) {
								urls.add(vrsNor);
								return true;
							}

							return false;
						}
					}

				} catch (Exception ex) {
					return false;
				}
			}
		} else {
			Log.e("Sohu", "[Sohu] getVid Error!");
		}

		return false;
	}

	private static String findPlaylistIdOrPid(Document doc) {
		try {
			// Three forms are tried in order: the quoted playlistId assignment, then the chained
			// pid assignment, then a plain pid assignment up to a semicolon.
			Elements scriptScriptElements = doc.select("script"); // 所有script标签

			for (Element ele : scriptScriptElements) {
				String script = ele.toString();
				String findStr = "var playlistId=";
				int startIndex = script.indexOf(findStr);
				if (startIndex < 0) {
					continue;
				}
				script = script.substring(startIndex);
				startIndex = script.indexOf("\"");
				if (startIndex < 0) {
					continue;
				}

				script = script.substring(startIndex + 1);

				int endIndex = script.indexOf("\"");
				if (endIndex < 0) {
					continue;
				}

				String vid = script.substring(0, endIndex);
				return vid;
			}

			String findStr = "var pid = PLAYLIST_ID = playlistId =";
			for (Element ele : scriptScriptElements) {
				String script = ele.toString();
				int startIndex = script.indexOf(findStr);
				if (startIndex < 0) {
					continue;
				}
				// The chained form is cut at the "//pid" marker. If that marker is absent,
				// substring throws, and the method returns null without trying the third form.
				script = script.substring(startIndex
						+ findStr.length(), script.indexOf("//pid"));

				return script.replaceAll("\"", "").replace(";", "").trim();
			}

			findStr = "var pid =";
			for (Element ele : scriptScriptElements) {
				String script = ele.toString();
				int startIndex = script.indexOf(findStr);
				if (startIndex < 0) {
					continue;
				}
				script = script.substring(startIndex + findStr.length());

				int endIndex = script.indexOf(";");

				if (endIndex < 0)
					continue;

				return script.substring(0, endIndex).trim();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Finds the detail entry for this vid in the subject API reply and takes single URLs for low,
	 * normal and high quality from it.
	 */
	private boolean loadPlaylistDetails(Document html, String vid,
			String playlistId, int qu) {
		int count;
		int timeout = 8000;
		String jsonPage = null;

		if (vid == null) {
			vid = extractVid(html);
		}

		String low = null;
		String nor = null;
		String hd = null;

		if (vid != null) {
			vid = vid.replace("'", "").trim();

			if (playlistId == null) {
				playlistId = findPlaylistIdOrPid(html);

				if (playlistId == null) {
					return false;
				}
			}

			// subjectId is stored before the download, so a later VRS fallback for the same
			// request reuses it even if this lookup fails.
			subjectId = playlistId;
			String subjectUrl = buildSubjectUrl(playlistId);

			count = 0;
			do {
				jsonPage = downloadPage(subjectUrl, timeout);
			} while (jsonPage == null && count++ < 2);

			// After three failed downloads this returns false, and checkReadyFor falls back to the
			// playlist and VRS paths.
			if (jsonPage == null) {
				return false;
			}

			try {
				JSONObject object = new JSONObject(jsonPage);

				JSONArray object2 = object.getJSONArray("details");

				for (int i = 0; i < object2.length(); i++) {
					object = object2.getJSONObject(i);

					// Each URL field is read on its own, so a missing field leaves only that
					// quality unset and does not end the lookup.
					if (object.getString("playId").equals(vid)) {
						try {
							low = object.getString("lowUrl").trim();
						} catch (Exception ex) {
						}

						try {
							nor = object.getString("url").trim();
						} catch (Exception ex) {
						}

						try {
							hd = object.getString("highUrl").trim();
						} catch (Exception ex) {
						}

						break;
					}
				}

				// urls and availableModes are reset even when no entry matched, which leads to the
				// false result below.
				urls.clear();
				availableModes = 0;

				if (low != null && low.length() > 0) {
					availableModes |= 1;
					CacheManager.putUrl(url, availableModes,
							1, low);
				}

				if (nor != null && nor.length() > 0) {
					availableModes |= 2;
					CacheManager.putUrl(url, availableModes,
							2, nor);
				}

				if (hd != null && hd.length() > 0) {
					availableModes |= 4;
					CacheManager.putUrl(url, availableModes, 4,
							hd);

				}

				if (availableModes != 0) {
					selectMode(qu);
					quality = qu;

					if (mode == 4)
						urls.add(hd);
					else if (mode == 2)
						urls.add(nor);
					else if (mode == 1)
						urls.add(low);
					else
						return false;

					// The subject URLs are whole addresses, so playback skips the proxy.
					useProxy = false;

					return true;
				}
			} catch (JSONException ex) {
				Log.e("Sohu", ex.toString());
				ex.printStackTrace();
			}

		} else {
			Log.e("Sohu", "[Sohu] getVid Error!");
		}

		return false;
	}

	private String buildPlaylistPageUrl(String stid, int p) {
		// The page size of 150 must stay in step with the hasMore test in loadPlaylistVideos.
		return "http://ott.hd.sohu.com/set/list2/" + stid
				+ ".json?page="
				+ p
				+ "&pagesize=150&api_key=YOUR_API_KEY&plat=20&sver=2.3.0&partner=0&playurls=1&c=1";
	}

	/**
	 * Returns null for null or empty text; otherwise the trimmed, non-empty pieces, so "a, ,b"
	 * gives [a, b]. Text of only commas gives an empty list, not null.
	 */
	private List<String> splitCommaList(String text) {
		if (text == null || text.length() == 0)
			return null;

		String[] commas = text.split(",");

		List<String> list = new ArrayList<String>();

		for (String s : commas) {
			s = s.trim();

			if (s.length() > 0)
				list.add(s);
		}

		return list;
	}

	/**
	 * Takes the text after the first "vid=" in the URL, even if it ends a longer parameter name,
	 * up to the next "&". For "p?vid=123&x=1" this gives 123. An "&" right after "vid=" is not
	 * cut, because the test is > 0.
	 */
	private String getVidFromUrl(String url) {
		if (url.contains("vid=")) {
			try {

				String vid = url.substring(url.indexOf("vid=") + "vid=".length());

				if (vid.indexOf("&") > 0)
					vid = vid.substring(0, vid.indexOf("&"));

				return vid;
			} catch (Exception ex) {
			}
		}

		return null;
	}

	/**
	 * Same rule as getVidFromUrl, applied to the subjectid parameter.
	 */
	private String getSubjectIdFromUrl(String url) {
		if (url.contains("subjectid=")) {
			try {

				String stid = url.substring(url.indexOf("subjectid=")
						+ "subjectid=".length());

				if (stid.indexOf("&") > 0)
					stid = stid.substring(0, stid.indexOf("&"));

				return stid;
			} catch (Exception ex) {
			}
		}

		return null;
	}

	/**
	 * Entry text is read line by line. Each line starting with "<U>" adds its remainder,
	 * rewritten, to urls; other lines are ignored. urls is appended to, not cleared, and the
	 * result is always true.
	 */
	private boolean parseUrlEntries(String entryContent) throws IOException {
		// parse TXT source
		ByteArrayInputStream lineInput = null;
		BufferedReader br = null;

		String readLine = null;

		lineInput = new ByteArrayInputStream(entryContent.getBytes());
		br = new BufferedReader(new InputStreamReader(lineInput));

		// 获取全部内容
		String u = "<U>";
		readLine = br.readLine();
		while (readLine != null) {
			if (readLine.startsWith(u)) {
				String p = readLine.substring(u.length());
				p = rewriteVodUrl(p);
				urls.add(p);
			}

			readLine = br.readLine();
		}

		return true;
	}

	/**
	 * For an address under the fixed prefix, the text after the prefix and one separator character
	 * is passed to UrlParams.setParam as "file" on the bare prefix; other addresses are returned
	 * unchanged.
	 */
	private String rewriteVodUrl(String p) {
		String prefix = "http://data.vod.itc.cn/tv";

		if (p.startsWith(prefix)) {
			return UrlParams.setParam("http://data.vod.itc.cn/tv", "file",
					p.substring(prefix.length() + 1));
		}

		return p;
	}

	private String buildLiveUrl(String lid) {
		return "http://live.tv.sohu.com/live/player_json.jhtml?encoding=utf-8&lid="
				+ lid + "&af=1&type=1&g=8";
	}

	/**
	 * This form adds a device parameter. loadPlaylistDetails uses it, while the VRS fallback uses
	 * the plain form below.
	 */
	private String buildSubjectUrl(String stid) {
		return "http://v.m.sohu.com/api/view.action?subjectId=" + stid
				+ "&device=ipad";
	}

	private String buildSubjectApiUrl(String stid) {
		return "http://v.m.sohu.com/api/view.action?subjectId=" + stid;
	}

	@Override
	public boolean checkReadyFor(int qu) {
		// A cache hit returns at once. When fromCache is set, the cached list is wrapped through
		// the proxy again, as loadVrsSource does for fresh results. Errors in the cache path are
		// swallowed and lead to a fresh lookup.
		try {
			if (loadFromCache(qu)) {
				Log.i("Sohu", "cache supported. need server:" + fromCache);

				if (fromCache) {
					ProxyServer.getInstance().setListener(this);
					urls = ProxyServer.getInstance().buildPlaylist(urls);
				}

				return super.checkReadyFor(qu);
			}
		} catch (Exception ex) {
		}

		reset();

		Document html;
		int count;
		int timeout = 8000;
		subjectId = null;

		// Bit 2 is allowed before any lookup, so selectMode has a mode to choose for paths such as
		// the live stream, which never set availableModes.
		availableModes = 2; // default allowed.

		selectMode(qu);

		count = 0;
		// Any attempt that finishes without an exception returns through super.checkReadyFor,
		// ready or not. Only exceptions repeat the loop, up to four attempts, since ++count < 4.
		do {
			try {
				if (url.contains("live.tv.sohu.com")) {
					Connection connection = Jsoup.connect(url);
					connection.timeout(timeout);
					html = connection.get();
					ready = tryLiveSource(html, url);
				} else {

					String vid = getVidFromUrl(url);
					String stid = getSubjectIdFromUrl(url);
					
					if (stid != null && stid.length() > 0)
						subjectId = stid;

					// For this host the page is downloaded only when the vid or the subject id is
					// missing from the URL.
					if (url.contains("store.tv.sohu.com")) {

						html = null;

						if (vid == null || subjectId == null) {
							Connection connection = Jsoup.connect(url);
							connection.timeout(timeout);
							html = connection.get();
						}

						ready = loadVrsSource(html, vid, url, qu);
					} else {

						html = null;

						if (vid == null || stid == null) {
							Connection connection = Jsoup.connect(url);
							connection.timeout(timeout);
							html = connection.get();
						}

						// Order for other hosts: subject details, then the paged playlist, then
						// the VRS lookup, which itself falls back to the parse page. The page is
						// downloaded only once it is first needed.
						ready = loadPlaylistDetails(html, vid, stid, qu);

						if (!ready) {
							if (html == null) {
								Connection connection = Jsoup.connect(url);
								connection.timeout(timeout);
								html = connection.get();
							}

							ready = loadPlaylistVideos(html, vid, url, qu);

							if (!ready) {
								ready = loadVrsSource(html, vid, url, qu);
							}
						}

					}
				}

				return super.checkReadyFor(qu);

			} catch (Exception ex) {
				Log.e("Sohu", "[doRequest] connectUrl error url = " + url);
				ex.printStackTrace();

				ready = false;
			}
		} while (!ready && ++count < 4);


		return ready;
	}

	@Override
	public String resolveUrl(String url) {
		Log.i("Sohu", "onPrepareUrl ( " + url + " )");
		String jsonPage = null;
		int timeout = 10000;
		int count = 0;

		// A "/" is inserted before the query when the path lacks one, so "h/p?x=1" becomes
		// "h/p/?x=1".
		if (url.contains("?") && !url.contains("/?")) {
			url = url.replace("?", "/?");
		}

		// An exception ends resolution with null at once; only a null reply is retried, up to
		// three downloads.
		do {
			try {
				jsonPage = downloadPage(url, timeout);
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		} while (jsonPage == null && ++count < 3);

		if (jsonPage != null) {
			// The reply is split on "|" characters: field 0 is the base and field 3 the key. With
			// "A|b|c|K|e" and new=/x.mp4, the result is A/x.mp4?key=K. The reply must contain at
			// least four "|" characters, or substring throws.
			String node1 = jsonPage.substring(0, jsonPage.indexOf("|"));
			String node2 = UrlParams.getParam(url, "new");
			jsonPage = jsonPage.substring(jsonPage.indexOf("|") + 1);
			jsonPage = jsonPage.substring(jsonPage.indexOf("|") + 1);
			jsonPage = jsonPage.substring(jsonPage.indexOf("|") + 1);
			String node3 = jsonPage.substring(0, jsonPage.indexOf("|"));

			String newUrl = node1 + node2 + "?key=" + node3;

			Log.i("Sohu", "onPrepareUrl ( newUrl = " + newUrl + " )");

			return newUrl;
		}

		return null;
	}

	/**
	 * Asks the third-party parse page about this.url. Its hidden "inf" input holds the entry text
	 * that parseUrlEntries scans for "<U>" lines.
	 */
	public boolean tryFlvcdSource(int qu) {
		String url = "http://www.flvcd.com/parse.php?flag=&format=super&kw="
				+ Uri.encode(this.url);
		try {
			Document html = Jsoup.connect(url).get();
			boolean found = false;

			for (Element ele : html.select("input[value]")) {
				if (ele.attr("type").equals("hidden")
						&& ele.attr("name").equals("inf")
						&& ele.attr("value").startsWith("http://")) {
					String inf = ele.attr("value"); // 获取真正的视频地址

					parseUrlEntries(inf);
					ready = true;
					found = true;
					break;
				}
			}

			// Returns true only when such an input was found.
			return found;
		} catch (IOException e) {
			e.printStackTrace();
			// On a network error, the user-facing error text in content holds the exception
			// message.
			content = "获取片源遇到错误:" + e.getMessage();
			return false;
		}
	}

	@Override
	public boolean onUrlFailed() {
		urls.clear();

		return checkReadyFor(this.quality);
	}
}
