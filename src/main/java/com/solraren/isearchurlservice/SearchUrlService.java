/*
 * Android service whose onBind hands every client the same SearchUrlServiceImpl binder, created
 * with this service instance.
 */
package com.solraren.isearchurlservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class SearchUrlService extends Service
{
	private final ISearchUrlServiceStub binder = new SearchUrlServiceImpl(this);
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		Log.d("SearchUrlService", "[SearchUrlService] ===========> onBind()");
		return binder;
	}

}
