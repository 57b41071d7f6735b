/*
 * Turns a source URL into a list of playable stream URLs for a requested definition and keeps the
 * resulting state for retries. checkReadyFor tries the cache first, then gets video ids from a
 * comma-separated "vids" query parameter or by scraping the downloaded page. When isMediaEnabled()
 * is false it tries the HLS endpoint and then the JSON info-plus-key endpoints; otherwise, or if
 * both fail, it uses the XML path. The XML path (parseVideoUrls) first runs lookupDefinitions to
 * fill availableModes, bestFormat, cachedXmlDoc and formatIds, then builds either one URL per clip
 * or one key-resolved URL per vid. Per-clip URLs are routed through ProxyServer with this object
 * as listener, so resolveUrl adds the key later, and onUrlFailed reruns resolution at
 * savedDefinition.
 */
package com.solraren.video;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import com.solraren.common.UrlParams;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class QqLiveUrlLoader extends RequestBase implements ResolverListener
{
	private static final String TAG = "RequestQQlive";

	/**
	 * Mode chosen by the last lookupDefinitions call, or 2 after an HLS/JSON success; onUrlFailed
	 * resolves again at this definition.
	 */
	private int savedDefinition = 0;
	/**
	 * Info document fetched by lookupDefinitions, kept only when bestFormat is not -1 and reused
	 * by parseVideoUrls for the first vid so it is not fetched twice.
	 */
	private org.jsoup.nodes.Document cachedXmlDoc = null;
	/**
	 * Definition bit of the last fi entry whose sl is 1; checkReadyFor resets it to -1, so -1
	 * means no such entry was seen.
	 */
	private int bestFormat = 0;
	/**
	 * True when the last vid produced per-clip URLs that need a key at play time; stored with the
	 * cached URLs and decides whether the list goes through ProxyServer.
	 */
	private boolean useServerKey = false;
	/**
	 * Maps each definition name, with its case as read from the document, to its format id;
	 * cleared at the start of each fresh resolution.
	 */
	private Map<String, String> formatIds = new HashMap<String, String>();

	public QqLiveUrlLoader()
	{
		super();
	}

	/**
	 * Prefixes the base URL and inserts the clip index before the extension: name "abc.mp4", index
	 * "1", base "B/" gives "B/abc.1.mp4". The base is prepended unchanged, and a name without a
	 * dot makes substring throw.
	 */
	private String buildFilePath(String paramString1, String coverVid, String paramString3)
	{
		String str3 = paramString1.substring(0, paramString1.lastIndexOf("."));
		String str4 = paramString1.substring(paramString1.lastIndexOf("."));
		String str2 = "";

		str2 = str2 + paramString3;
		str2 = str2 + str3 + ".";

		str2 = str2 + coverVid + str4;
		return str2;
	}

	/**
	 * Adds a slash only when the base lacks one: base "B", name "v.mp4", key K, level 2 gives
	 * "B/v.mp4?vkey=K&platform=2&fmt=mp4&level=2".
	 */
	private String buildVkeyUrl(String paramString1, String paramString2, String paramString3, String paramString4)
	{
		String str = paramString1;
		if (!str.endsWith("/"))
			str = str + "/";
		str = str + paramString2;
		str = str + "?vkey=" + paramString3;
		str = str + "&platform=2&fmt=mp4&level=" + paramString4;
		return str;
	}

	/**
	 * Fetches the info XML for the first vid only and ORs a bit into availableModes for each fi
	 * entry named shd, hd or sd. mode is set to defMode first because buildInfoXmlUrl reads it. On
	 * an IO failure it returns early, so selectMode is skipped and savedDefinition is not updated;
	 * an empty list skips the fetch but still selects a mode.
	 */
	private void lookupDefinitions(List<String> listVids ,int defMode)
	{
		if (listVids.size() > 0)
		{
			mode = defMode;
			String vidXmlUrl = buildInfoXmlUrl(listVids.get(0));
			Log.i(TAG, " lookforDefinitionCapability  vidXmlUrl[" + vidXmlUrl + "]");
			Connection localObject = Jsoup.connect(vidXmlUrl);
			localObject.timeout(8000);
			org.jsoup.nodes.Document xmlDoc = null;
			try
			{
				xmlDoc = localObject.get();
			}
			catch (IOException localIOException)
			{
				localIOException.printStackTrace();
				Log.e(TAG, " lookforDefinitionCapability  failed");
				return;
			}
			// definition bits: 1 = sd, 2 = hd, 4 = shd
			Iterator iter = xmlDoc.getElementsByTag("fi").iterator();
			// Later entries with sl 1 overwrite bestFormat, so the last marked entry wins; an fi
			// without a name child throws out of this method into checkReadyFor's catch.
			while (iter.hasNext())
			{
				Element localI = (Element)iter.next();
				String formatName = localI.getElementsByTag("name").get(0).childNode(0).toString().trim();
				String formatId = null;
				try
				{
					formatId = localI.getElementsByTag("id").get(0).childNode(0).toString().trim();
				}
				catch (java.lang.Exception e)
				{
					formatId = null;
				}
				int sl = -1;
				try
				{
					sl = Integer.parseInt(localI.getElementsByTag("sl").get(0).childNode(0).toString().trim());
				}
				catch (java.lang.Exception e)
				{
					sl = -1;
				}
				if (formatName.equalsIgnoreCase("shd"))
				{
					availableModes = availableModes | 4;
					if (sl == 1)
					{
						bestFormat = 4;
					}
					if (formatId != null)
					{
						formatIds.put(formatName, formatId);
					}
					continue;
				}
				if (formatName.equalsIgnoreCase("hd"))
				{
					availableModes = availableModes | 2;
					if (sl == 1)
					{
						bestFormat = 2;
					}
					if (formatId != null)
					{
						formatIds.put(formatName, formatId);
					}
					continue;
				}
				if (formatName.equalsIgnoreCase("sd"))
				{
					availableModes = availableModes | 1;
					if (sl == 1)
					{
						bestFormat = 1;
					}
					if (formatId != null)
					{
						formatIds.put(formatName, formatId);
					}
					continue;
				}
			}

			// Right after checkReadyFor's reset, -1 means no fi entry carried sl 1, so such a
			// document is not kept for reuse.
			if (bestFormat != -1)
			{
				cachedXmlDoc = xmlDoc;
			}
		}

		Log.i(TAG, " lookforDefinitionCapability  ok, result = " + this.availableModes);
		selectMode(defMode);
		// Recorded after selectMode so that a later onUrlFailed asks for the mode actually chosen.
		savedDefinition = mode;
	}

	/**
	 * Returns false on the first vid whose info fetch throws IOException or that has no url
	 * element; URLs already added for earlier vids stay in urls.
	 */
	private boolean parseVideoUrls(List<String> listVids, int defMode)
	{
		lookupDefinitions(listVids ,defMode);

		for (String vid : listVids)
		{
			String vidXmlUrl = buildInfoXmlUrl(vid);
			int retries = 0;
			org.jsoup.nodes.Document xmlDoc = null;
			// When the format marked sl=1 already equals the chosen mode, the document fetched in
			// lookupDefinitions is reused for the first vid and no second request is made.
			if (bestFormat != mode || !vid.equals(listVids.get(0)))
			{
				Log.i(TAG, "vidXmlUrl[" + vidXmlUrl + "]");
				// retry while the response carries no file name
				while (true)
				{
					// Up to four fetches at retries 0 to 3, each followed by a 300 ms sleep when
					// fn is missing. If fn is still absent, the get(0) below throws into
					// checkReadyFor's catch.
					Connection localObject = Jsoup.connect(vidXmlUrl);
					localObject.timeout(10000);
					try
					{
						xmlDoc = localObject.get();
					}
					catch (IOException localIOException1)
					{
						localIOException1.printStackTrace();
						return false;
					}
					if (xmlDoc.getElementsByTag("fn").size() > 0)
						break;
					SystemClock.sleep(300L);
					if (retries >= 3)
						break;
					retries += 1;
				}

			} else {
				Log.i(TAG, "[doRequest] xml exist : ");
				xmlDoc = cachedXmlDoc;
			}

			if (xmlDoc == null) {
				Log.e(TAG, "[doRequest] xmlDoc is null");
				return false;
			}

			String formatName = "";
			String formatId = "";
			// Takes the first fi whose sl is 1; entries with a missing or non-numeric part are
			// skipped, and if none qualifies the name and id stay empty strings.
			Iterator it = xmlDoc.getElementsByTag("fi").iterator();
			while (it.hasNext())
			{
				Element localI = (Element)it.next();
				try
				{
					int sl = Integer.parseInt(localI.getElementsByTag("sl").get(0).childNode(0).toString().trim());
					if (sl != 1)
						continue;
					formatName = localI.getElementsByTag("name").get(0).childNode(0).toString().trim();
					formatId = localI.getElementsByTag("id").get(0).childNode(0).toString().trim();
					break;
				}
				catch (java.lang.Exception e)
				{
					continue;
				}

			}

			Log.d(TAG, "  formatName = [" + formatName + "]");
			Log.d(TAG, "  formatId = [" + formatId + "]");
			String fileName = xmlDoc.getElementsByTag("fn").get(0).childNode(0).toString().trim();
			Log.d(TAG, "  fnStr = " + fileName);
			String url = null;
			try
			{
				// Prefers the url nested under ul/ui and falls back to the first url element
				// anywhere in the document.
				url = xmlDoc.getElementsByTag("ul").get(0).getElementsByTag("ui").get(0).getElementsByTag("url").get(0).childNode(0).toString().trim();
			}
			catch(java.lang.Exception e)
			{
				url = null;
			}
			if (url == null) {
				try
				{
					url = xmlDoc.getElementsByTag("url").get(0).childNode(0).toString().trim();
				}
				catch (java.lang.Exception e)
				{
					return false;
				}

			}

			// ci elements mean the video is split into clips: each clip gets its own URL, and the
			// key is added later through ProxyServer and resolveUrl instead of now.
			Elements ciNodes = xmlDoc.getElementsByTag("ci");
			if (ciNodes.size() > 0)
			{
				Iterator ciIt = ciNodes.iterator();
				while (ciIt.hasNext())
				{
					Element ciNode = (Element)ciIt.next();
					String idx = ciNode.getElementsByTag("idx").first().childNode(0).toString().trim();
					String fileLength = formatDuration(ciNode.getElementsByTag("cd").first().childNode(0).toString().trim());
					String requestUrl = buildFilePath(fileName, idx, url);

					requestUrl = UrlParams.setParam(requestUrl, "vid", vid);
					// Same name as the clip path but without the base: "abc.mp4" with index "2"
					// gives "abc.2.mp4".
					requestUrl = UrlParams.setParam(requestUrl, "filename", removeQueryParam(fileName, idx));
					requestUrl = UrlParams.setParam(requestUrl, "format", formatId);
					requestUrl = UrlParams.setParam(requestUrl, "fmt", formatName);
					requestUrl = UrlParams.setParam(requestUrl, "duration", fileLength);

					Log.d(TAG, "QQF1_URL : " + requestUrl);
					urls.add(requestUrl);
				}

				useServerKey = true;
			}
			else
			{
				// The duration comes from a second parse of the same info URL and is null if that
				// fetch or parse fails.
				String fileLength = fetchDurationFromXml(vidXmlUrl);
				String requestUrl = url + fileName;

				requestUrl = UrlParams.setParam(requestUrl, "vid", vid);
				requestUrl = UrlParams.setParam(requestUrl, "filename", fileName);
				requestUrl = UrlParams.setParam(requestUrl, "format", formatId);
				requestUrl = UrlParams.setParam(requestUrl, "fmt", formatName);
				requestUrl = UrlParams.setParam(requestUrl, "duration", fileLength);
				Log.d(TAG, "QQF2_URL : " + requestUrl);
				String resolvedUrl = resolveUrl(requestUrl);
				urls.add(resolvedUrl);
				// useServerKey follows the last vid processed, so with mixed vids the final one
				// decides proxy routing.
				useServerKey = false;
			}
		}
		return true;
	}

	/**
	 * Inserts the segment index before the extension: "abc.mp4" and "2" give "abc.2.mp4"; a name
	 * without a dot makes substring throw.
	 */
	private String removeQueryParam(String paramString1, String paramString2)
	{
		String str3 = paramString1.substring(0, paramString1.lastIndexOf("."));
		String str2 = paramString1.substring(paramString1.lastIndexOf("."));
		String str1 = "";

		str1 = str1 + str3 + ".";
		str1 = str1 + paramString2 + str2;
		return str1;
	}

	/**
	 * Returns true as soon as one vid yields a URL, so at most one URL is added; a vid with an
	 * empty vi array moves on to the next, while a failed download or bad JSON ends with false.
	 */
	private boolean tryHlsUrls(List<String> listVids, int defMode)
	{
		Iterator localIterator = listVids.iterator();
		while (localIterator.hasNext())
		{
			String str1 = null;
			int i = 0;
			String hlsUrl = buildHlsUrl((String)localIterator.next());
			for (;;)
			{
				try
				{
					// Three attempts at i = 0, 1, 2. The first two characters are dropped before
					// parsing, and a null download makes substring throw, which counts as a failed
					// attempt.
					str1 = downloadPage(hlsUrl, 8000);
					str1 = str1.substring(2);
				}
				catch (java.lang.Exception localException1)
				{
					localException1.printStackTrace();
				}
				if (str1 == null && i < 2)
				{
					i += 1;
					continue;
				}
				break;
			}
			JSONObject localJSONObject2;
			if (str1 == null)
				return false;
			try
			{
				JSONObject localJSONObject1 = new JSONObject(str1);
				localJSONObject2 = localJSONObject1.getJSONObject("vd");
				JSONArray localJSONArray = localJSONObject2.getJSONArray("vi");
				if (localJSONArray.length() <= 0)
					continue;
				str1 = localJSONArray.getJSONObject(0).getString("url");
				this.urls.add(str1);
				return true;
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	private String buildKeyUrl(String vid, String filename)
	{
		return "http://vv.video.qq.com/getkey?otype=json&vid=" + vid + "&format=2&filename=" + filename + "&platform=11001&charge=0";
	}

	/**
	 * Adds one URL per vid whose vl.vi array is non-empty and returns true at the end only if urls
	 * is non-empty. A vid whose downloads all fail ends the method with false.
	 */
	private boolean tryJsonUrls(List<String> listVids, int defMode)
	{
		Iterator localIterator = listVids.iterator();
		while (true)
		{
			if (!localIterator.hasNext())
				return urls.size() > 0;
			String vid = (String)localIterator.next();
			String str1 = null;
			int i = 0;
			while (true)
			{
				try
				{
					str1 = downloadPage(buildInfoJsonUrl(vid), 8000);
				}
				catch (java.lang.Exception localException1)
				{
					localException1.printStackTrace();
				}
				if (str1 != null)
					break;
				if (i >= 2)
					break;
				i += 1;
			}
			if (str1 == null)
				return false;
			String str2 = extractJsonBlock(str1);
			try
			{
				JSONObject localJSONObject = new JSONObject(str2);
				JSONArray viArray = localJSONObject.getJSONObject("vl").getJSONArray("vi");
				if (viArray.length() > 0)
				{
					JSONObject firstVi = viArray.getJSONObject(0);
					String str4 = vid + ".mp4";
					String str5 = firstVi.getJSONObject("ul").getJSONArray("ui").getJSONObject(0).getString("url");
					String requestUrl = null;
					try
					{
						// requestUrl here holds the formatted td duration, not a URL; a missing td
						// leaves it null and the duration parameter is then omitted.
						String verdict = firstVi.getString("td");
						requestUrl = formatDuration(verdict);
					}
					catch (java.lang.Exception e)
					{
						requestUrl = null;
					}
					String keyUrl = buildKeyUrl(vid, str4);
					Object keyResult = null;
					int retries = 0;
					while (true)
					{
						// Up to three key downloads; an exception here is caught by the outer
						// catch and returns false.
						keyResult = downloadPage(keyUrl, 8000);
						if (keyResult != null)
							break;
						if (retries >= 2)
							break;
						retries += 1;
					}
					if (keyResult == null)
						return false;
					String jsonContent = extractJsonBlock((String)keyResult);
					JSONObject keyObj = new JSONObject(jsonContent);
					// The key response supplies key and level; the file name is always the vid
					// plus ".mp4".
					String vkeyUrl = buildVkeyUrl(str5, str4, keyObj.getString("key"), keyObj.getString("level"));
					if (requestUrl != null)
						vkeyUrl = UrlParams.setParam(vkeyUrl, "duration", requestUrl);
					urls.add(vkeyUrl);
				}
			}
			catch (Exception localJSONException1)
			{
				localJSONException1.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * Opens its own stream and reads the text of the first td element; any failure, including a
	 * missing td, logs and returns null. The stream is closed in finally on every path.
	 */
	private String fetchDurationFromXml(String url)
	{
		String result;
		InputStream is = null;
		try {
			URL network=new URL(url);
			is=network.openStream();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// keep the parser from loading external entities named in the response
			try
			{
				// If the factory rejects these features the exception is ignored and parsing
				// continues with the factory defaults.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (ParserConfigurationException ignored)
			{
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xmlDoc = builder.parse(new InputSource(is));
			NodeList tdList = xmlDoc.getElementsByTagName("td");
			Node tdValue = tdList.item(0).getChildNodes().item(0);
			result =  formatDuration(tdValue.getNodeValue().toString().trim());

		}catch(Exception e)
		{
			Log.e(TAG, e.toString());
			result = null;
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException ignored)
				{
				}
			}
		}
		return result;
	}

	/**
	 * Turns decimal seconds into one integer string with exactly six fraction digits, padding or
	 * truncating: "12.5" gives "12500000" and "3.1234567" gives "3123456". A value without a dot
	 * is returned unchanged.
	 */
	private String formatDuration(String duration)
	{
		try
		{
			if (duration.contains("."))
			{
				String localStr1 = duration.substring(0, duration.indexOf("."));
				duration = duration.substring(duration.indexOf(".") + 1);
				while (duration.length() < 6)
					duration = duration + "0";
				localStr1 = localStr1 + duration.substring(0, 6);
				return localStr1;
			}
		}
		catch (java.lang.Exception localException)
		{
			duration = duration.replace(".", "");
			return duration;
		}
		return duration;
	}

	/**
	 * Cuts at the first underscore unless it is at index 0: "abc_2" gives "abc", while "_abc" is
	 * kept as is.
	 */
	private String trimVidSuffix(String vid)
	{
		if (vid.indexOf('_') > 0)
			vid = vid.substring(0, vid.indexOf('_'));
		return vid;
	}

	/**
	 * Looks for the marker "vid =vid ", then "vid = vid ", then "vid:", takes the text between the
	 * next two double quotes and splits it on '|'. For example, "a_1|b" gives [a, b]. No marker
	 * gives an empty list, and a missing quote makes substring throw.
	 */
	private List<String> parseVidList(String html)
	{
		String vidSection;
		String vidStr;
		int i = 0;
		List localList = new ArrayList();
		i = html.indexOf("vid =vid ");
		if (i < 0)
			i = html.indexOf("vid = vid ");
		if (i >= 0)
		{
			vidSection = html.substring(i);
			vidStr = vidSection.substring(vidSection.indexOf('"') + 1);
			vidStr = vidStr.substring(0, vidStr.indexOf('"'));
			Log.i("RequestQQlive", "vids = [" + vidStr + "]");
			while (vidStr.indexOf('|') >= 0)
			{
				String vid = vidStr.substring(0, vidStr.indexOf('|'));
				vidStr = vidStr.substring(vidStr.indexOf('|') + 1);
				Log.i("RequestQQlive", "  vid = [" + vid + "]");
				localList.add(trimVidSuffix(vid));
			}
			Log.i(TAG, "  vid = [" + vidStr + "]");
			localList.add(trimVidSuffix(vidStr));
		}
		else
		{
			i = html.indexOf("vid:");
			if (i >= 0)
			{
				vidSection = html.substring(i);
				vidStr = vidSection.substring(vidSection.indexOf('"') + 1);
				vidStr = vidStr.substring(0, vidStr.indexOf('"'));
				while (vidStr.indexOf('|') >= 0)
				{
					String vid = vidStr.substring(0, vidStr.indexOf('|'));
					vidStr = vidStr.substring(vidStr.indexOf('|') + 1);
					Log.i(TAG, "  vid = [" + vid + "]");
					localList.add(trimVidSuffix(vid));
				}
				Log.i(TAG, "vids = [" + vidStr + "]");
				localList.add(trimVidSuffix(vidStr));
			}
		}
		Log.i(TAG, "  vidList.size = [" + localList.size() + "]");
		// Only logs each id; the list is returned when the index reaches its size.
		for (i = 0; ; i += 1)
		{
			if (i >= localList.size())
				return localList;
			Log.i(TAG, "  vid [" + localList.get(i) + "]");
		}
	}

	/**
	 * Mode 2 maps to hd, 4 to shd and any other value, including 0 or a combination of bits, to
	 * sd.
	 */
	private String buildInfoXmlUrl(String vid)
	{
		String str = "sd";
		if (mode == 2)
			str = "hd";
		else if (mode == 4)
			str = "shd";
		return "http://vv.video.qq.com/getinfo?vids=" + vid + "&otype=xml&defaultfmt=" + str + "&platform=1";
	}

	private String buildHlsUrl(String vid)
	{
		return "http://vv.video.qq.com/gethls?vid=" + vid + "&format=2&otype=json&callback=a&charge=0&lang=zh_CN";
	}

	private String buildInfoJsonUrl(String vid)
	{
		return "http://vv.video.qq.com/getinfo?vids=" + vid + "&platform=11001&charge=0&otype=json";
	}

	@Override
	public boolean checkReadyFor(int defmode)
	{
		List<String> listVids;
		boolean bool = false;

		int retries = 0;
		// Any exception from the cache lookup is swallowed and resolution starts fresh.
		try
		{
			bool = loadFromCache(defmode);
			if (bool)
			{
				Log.i(TAG, "cache supported. need server:" + fromCache);
				// fromCache means the cached list was stored with useServerKey set, so it must be
				// rewritten through the proxy again.
				if (fromCache)
				{
					ProxyServer.getInstance().setListener(this);
					this.urls = ProxyServer.getInstance().buildPlaylist(this.urls);
				}
				return super.checkReadyFor(defmode);
			}
		}
		catch (Exception localException1)
		{
		}
		// Resets per-run state before resolving; bestFormat -1 is the "no sl 1 entry seen" marker
		// that lookupDefinitions checks.
		useServerKey = false;
		availableModes = 0;
		bestFormat = -1;
		cachedXmlDoc = null;
		formatIds.clear();
		reset();

		// URLs containing the host string tested here skip resolution and are used directly as the
		// only stream.
		if (url.indexOf("zb.v.qq.com") < 0) {
			Log.i(TAG, "[doRequest] mSourceUrl : [" + url + "]");
			ready = false;
			retries = 0;
			long startTime;
			while(true) {

			// Each pass is one attempt: normal paths return, and only an exception can lead to
			// another pass.
			startTime = SystemClock.uptimeMillis();
			try
			{
				// For example, "a, ,b" yields [a, b]; entries that are empty after trimming are
				// dropped.
				String str = UrlParams.getParam(url, "vids");
				listVids = null;
				if (str != null)
				{
					listVids = new ArrayList();
					String[] arrayOfString = str.split(",");
					int length = arrayOfString.length;
					int i = 0;
					while (i < length)
					{
						String vid = arrayOfString[i];
						vid = vid.trim();
						if (vid.length() > 0)
							listVids.add(vid);
						i += 1;
					}
				}

				if (listVids == null || listVids.size() == 0)
					listVids = parseVidList(downloadPage(url, 10000));
				if (listVids != null && listVids.size() != 0)
				{
					// HLS and JSON sources first, the XML source otherwise
					if (!isMediaEnabled())
					{
						ready = tryHlsUrls(listVids, defmode);
						if (!ready)
						{
							ready = tryJsonUrls(listVids, defmode);
						}

						// A success forces mode 2 and caches with useServerKey false, so these
						// URLs never go through the proxy.
						if (ready == true)
						{
							availableModes = 2;
							mode = 2;
							savedDefinition = 2;
							CacheManager.putUrls(url, availableModes, mode, urls, false);
							return super.checkReadyFor(defmode);
						}
						// Clears partial results so URLs from a failed JSON attempt are not mixed
						// with those from the XML path.
						urls.clear();
					}

					ready = parseVideoUrls(listVids, defmode);
				}
				else
				{
					ready = false;
				}
				Log.i(TAG, "[doRequest] mResult : " + ready);
				if (ready)
				{
					// The useServerKey flag is cached with the URLs so that a later cache hit
					// knows whether to rebuild the proxy playlist.
					CacheManager.putUrls(url, availableModes, mode, urls, useServerKey);
					if (useServerKey)
					{
						ProxyServer.getInstance().setListener(this);
						urls = ProxyServer.getInstance().buildPlaylist(urls);
					}
				}
				return super.checkReadyFor(defmode);
			}
			catch (Exception localException2)
			{
				Log.e(TAG, "[doRequest] connectUrl error url = " + url);
				Log.e(TAG, "[doRequest] connectUrl error : " + localException2.toString());
				localException2.printStackTrace();
				// A failure within 2 s suggests the connection was refused, so the next attempt
				// waits 500 ms first.
				if (SystemClock.uptimeMillis() - startTime < 2000L)
				{
					Log.e(TAG, "[doRequest] maybe Connection refused, sleep 500 ms");
					SystemClock.sleep(500L);
				}
				// Three attempts in total (retries 1 and 2 continue); if ready was already true
				// when the exception hit, it returns true without retrying.
				if (!ready) {
					urls.clear();
					retries += 1;
					if (retries < 3)
						continue;
				}
				return ready;
			}
			}

		} else {
			this.urls.add(this.url);
			ready = true;
			bool = ready;
		}
		return bool;
	}

	/**
	 * Leaves a URL unchanged when it lacks vid, format or filename, or when no key can be fetched,
	 * so the caller always gets a usable string. Up to four key requests are made at i = 0 to 3.
	 */
	@Override
	public String resolveUrl(String url)
	{
		Log.d(TAG, "  onPrepareUrl ( " + url + " )");

		String vid = UrlParams.getParam(url, "vid");
		String formatStr = UrlParams.getParam(url, "format");
		String filename = UrlParams.getParam(url, "filename");
		if (vid == null || formatStr == null || filename == null)
			return url;
		String getKeyUrl = "http://vv.video.qq.com/getkey";
		getKeyUrl = UrlParams.setParam(getKeyUrl, "vid", vid);
		getKeyUrl = UrlParams.setParam(getKeyUrl, "otype", "xml");
		getKeyUrl = UrlParams.setParam(getKeyUrl, "paltform", "1");
		getKeyUrl = UrlParams.setParam(getKeyUrl, "format", formatStr);
		getKeyUrl = UrlParams.setParam(getKeyUrl, "filename", filename);
		getKeyUrl = UrlParams.setParam(getKeyUrl, "charge", "1");
		Log.d(TAG, "  getKeyUrl = " + getKeyUrl);
		int i = 0;
		org.jsoup.nodes.Document xmlDoc = null;
		while (true)
		{
			Connection localObject = Jsoup.connect(getKeyUrl);
			localObject.timeout(8000);
			try
			{
				xmlDoc = localObject.get();
			}
			catch (IOException localIOException)
			{
				localIOException.printStackTrace();
			}
			if (xmlDoc != null)
				break;
			if (i >= 3)
				break;
			i += 1;
		}
		if (xmlDoc == null)
		{
			Log.e(TAG, "  getKey failed.");
			return url;
		}
		Elements localNodeList = xmlDoc.getElementsByTag("key");
		if (localNodeList.size() == 0)
		{
			Log.e(TAG, "  no vkey = ");
			return url;
		}
		String vkey = localNodeList.get(0).childNode(0).toString().trim();
		Log.d(TAG, "  vkey = " + vkey);
		// The key from the first key element is added as vkey to the clip URL, keeping its other
		// parameters.
		url = UrlParams.setParam(url, "vkey", vkey);
		Log.d(TAG, "  newUrl = " + url);
		return url;
	}

	/**
	 * Drops the current list and resolves again at savedDefinition, starting with the cache lookup
	 * in checkReadyFor.
	 */
	@Override
	public boolean onUrlFailed()
	{
		urls.clear();
		return checkReadyFor(savedDefinition);
	}

}
