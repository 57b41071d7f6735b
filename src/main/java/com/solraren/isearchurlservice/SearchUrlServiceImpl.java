/*
 * Implements the search service by running a VideoResolver for each search call and reading its
 * status, code and headers afterwards. The getters read VideoResolver.current, but only once a
 * search has set task; before that they return 4, 1 and null.
 */
package com.solraren.isearchurlservice;

import android.util.Log;

import com.solraren.video.VideoResolver;

import java.util.List;

class SearchUrlServiceImpl extends ISearchUrlServiceStub
{
	final SearchUrlService service;
	private VideoResolver task = null;

	SearchUrlServiceImpl(SearchUrlService service) 
	{
		this.service = service;
	}

	public int getStatus() 
	{
		if (this.task != null) {
			return VideoResolver.current.getAvailableModes();
		}
		return 4;
	}

	public List<String> search(String url,int repeat) 
	{
		Log.d("SearchUrlService", "[SearchUrlService] doRequest(" + url + ")");

		VideoResolver task = new VideoResolver(url,repeat);
		this.task = task;

		// up to four attempts
		for (int i = 0; ; i++) 
		{
			Log.d("SearchUrlService", "[SearchUrlService] try times : " + i);
			// Example: if resolve fails on tries 0, 1 and 2, a fourth try runs, and the loop ends
			// after it whatever it returns.
			if ((task.resolve(this.service)) || (i >= 3)) 
			{
				break;
			}
		}

		return task.getUrls();
	}
	
	public int getCode() 
	{
		if (this.task != null) {
			return VideoResolver.current.getMode();
		}

		return 1;
	}
	
	public String getResult() 
	{		
		if (this.task != null) {
			return VideoResolver.current.serializeHeaders();
		}

		return null;
	}
}
