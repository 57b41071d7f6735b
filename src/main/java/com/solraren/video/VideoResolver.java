/*
 * Chooses a page resolver for a video URL and runs it. resolve picks a registered host key
 * contained in the lowercased URL, or the default fallback key when none matches, then gives the
 * resolver the context and URL and calls checkReadyFor with the retry count. If that resolver is
 * not ready and is not already of the fallback class, the fallback is tried once. The chosen
 * resolver is published in the static current field. getUrls returns its URLs, or only the
 * original URL before any resolution.
 */
package com.solraren.video;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoResolver {
	/**
	 * Keys are host substrings, and each value is a prototype that newResolver copies by class.
	 * HashMap iteration order decides which key wins when a URL contains several.
	 */
	private static final Map<String, RequestBase> resolvers = 
			new HashMap<String, RequestBase>();

	/**
	 * Static, so it reflects the most recent resolve call from any instance. It is reset to null
	 * when resolve starts.
	 */
	public static RequestBase current = null;

	private String url = "";
	/**
	 * The default of 4 is kept unless the constructor gets a value from 1 to 4; 0 or 7, for
	 * example, leaves 4.
	 */
	private int retryCount = 4;
	private RequestBase resolved = null;

	static {
		resolvers.put("youku.com", new YoukuSource());
		resolvers.put("qq.com", new QqLiveUrlLoader());
		resolvers.put("sohu.com", new SohuParser());
		resolvers.put("cntv.cn", new CntvParser());
		resolvers.put("funshion.com", new FunshionPlayer());
		resolvers.put("fun.tv", new FunshionPlayer());
		resolvers.put("yinyuetai.com", new YinyuetaiSource());
		resolvers.put("wasu.cn", new WasuSource());
		resolvers.put("www.gogogolive-7788.com", new LanvitiaSource());
		resolvers.put("pan.baidu.com", new BaiduDiskParser());
		resolvers.put("www.56.com", new Site56Parser());
		resolvers.put("flvcd.com", new FlvcdParser());
		resolvers.put("lanvitia-tech.com", new LanvitiaSource());
		
		RequestBase.resetMediaEnabled();
	}

	public VideoResolver(String u, int retryCount) {
		this.url = u;
		if (retryCount >= 1 && retryCount <= 4) {
			this.retryCount = retryCount;
		}
	}

	public List<String> getUrls() {
		if (resolved == null) {
			List<String> realUrls = new ArrayList<String>();
			realUrls.add(this.url);
			return realUrls;
		}
		
		return resolved.getUrls();
	}

	/**
	 * Makes a fresh instance through the no-argument constructor so per-call state is not shared,
	 * and returns the registered prototype if that fails. An unregistered key yields null because
	 * the exception is caught.
	 */
	private static RequestBase newResolver(String key) {
		RequestBase shared = resolvers.get(key);
		try {
			return shared.getClass().newInstance();
		} catch (Exception e) {
			return shared;
		}
	}

	public boolean resolve(Context context) {
		current = null;
		resolved = null;

		Iterator<String> ir = resolvers.keySet().iterator();
		while (ir.hasNext()) {
			String key = ir.next().toString();
			String lowerUrl = this.url.toLowerCase();
			if (lowerUrl.contains(key)) {
				resolved = newResolver(key);
				break;
			}
		}
		// No host key matched, so the default resolver handles the page.
		if (resolved == null) {
			//try default page
			resolved = newResolver("flvcd.com");
		}
		current = resolved;
		
		resolved.setContext(context);
		resolved.setUrl(this.url);
		resolved.checkReadyFor(this.retryCount);
		// If the first choice was already the fallback class, trying again would repeat the same
		// attempt, so false is returned at once.
		if (!isSuccess()) {
			if (FlvcdParser.class.isInstance(resolved)) {
				return false;
			}
			resolved = newResolver("flvcd.com");
			current = resolved;
			resolved.setContext(context);
			resolved.setUrl(this.url);
			resolved.checkReadyFor(this.retryCount);
			
			if (!isSuccess()) {
				return false;
			}
		}
		resolved.getUrls().size();
		
		return true;
	}
	
	/**
	 * False before resolve runs; afterwards it mirrors the chosen resolver's isReady.
	 */
	public boolean isSuccess() {
		if (resolved == null) {
			return false;
		} else {
			return resolved.isReady();
		}
	}
}
