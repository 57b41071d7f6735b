package com.solraren.video;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoResolver {
	private static final Map<String, RequestBase> resolvers = 
			new HashMap<String, RequestBase>();

	public static RequestBase current = null;

	private String url = "";
	private int retryCount = 4;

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
		if (current == null) {
			List<String> realUrls = new ArrayList<String>();
			realUrls.add(this.url);
			return realUrls;
		}
		
		return current.getUrls();
	}

	public boolean resolve(Context context) {
		current = null;

		Iterator<String> ir = resolvers.keySet().iterator();
		while (ir.hasNext()) {
			String key = ir.next().toString();
			String lowerUrl = this.url.toLowerCase();
			if (lowerUrl.contains(key)) {
				current = resolvers.get(key);
				break;
			}
		}
		if (current == null) {
			//try default page
			current = resolvers.get("flvcd.com");
		}
		
		current.setContext(context);
		current.setUrl(this.url);
		current.checkReadyFor(this.retryCount);
		if (!isSuccess()) {
			if (FlvcdParser.class.isInstance(current)) {
				return false;
			}
			current = resolvers.get("flvcd.com");
			current.setContext(context);
			current.setUrl(this.url);
			current.checkReadyFor(this.retryCount);
			
			if (!isSuccess()) {
				return false;
			}
		}
		current.getUrls().size();
		
		return true;
	}
	
	public boolean isSuccess() {
		if (current == null) {
			return false;
		} else {
			return current.isReady();
		}
	}
}
