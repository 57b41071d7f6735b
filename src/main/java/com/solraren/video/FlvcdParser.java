/*
 * Resolves a video URL through an external resolver page, read with Jsoup, into a list of part
 * URLs. checkReadyFor looks for a hidden input named inf and passes its value to parseM3u. Failing
 * that, it falls back to the href values of anchors that have an onclick. Only HD (0x2) is offered
 * as a mode.
 */
package com.solraren.video;

import android.net.Uri;
import android.util.Log;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;

public class FlvcdParser extends RequestBase {

	private boolean parseM3u(String m3uUrl) throws IOException{

		ByteArrayInputStream inStream = new ByteArrayInputStream(m3uUrl.getBytes()); 
		BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
		
		String line = reader.readLine();
		while(line!=null){
			line = line.trim();
			if (line.startsWith("http://")){
				// a line may hold several part urls separated by '|'
				String[] urlArray = line.split("\\|");
				for (String partUrl:urlArray){
					partUrl = partUrl.trim();
					if (partUrl.startsWith("http://")){
						this.urls.add(partUrl);
					}
				}
			}
			line =  reader.readLine();
		}
		Log.d("Flvcd", "m3u list size:"+this.urls.size());
		return true;
	}
	
	@Override
	public boolean checkReadyFor(int mode) {
		reset();
		this.ready = false;
		this.availableModes = 0x2;
		selectMode(mode);
		// The resolver base comes from the resolver.url system property, with a default, and the
		// source URL is encoded into kw.
		String sFlvcdParserUrl = System.getProperty("resolver.url", "http://www.flvcd.com/parse.php")+"?flag=&format=super&kw="+Uri.encode(this.url);
		Log.d("Flvcd", "sFlvcdParserUrl="+sFlvcdParserUrl);
		int j = 0;
		do {
			try {
				Document contentDoc = Jsoup.connect(sFlvcdParserUrl).get();
				Elements inputElms = contentDoc.select("input[value]");
				Iterator<Element> i = inputElms.iterator();
				while(i.hasNext()){
					Element  e= i.next();
					if(e.attr("type").equals("hidden")&&e.attr("name").equals("inf")
							&&e.attr("value").startsWith("http://")){
						String inf = e.attr("value");
						parseM3u(inf);
						this.ready = true;
						break;
					}
				}
				
			
				// No URLs came from an inf field, so clickable anchors are scanned instead.
				if (this.urls.size()==0){
					Log.d("Flvcd", contentDoc.toString());
					Elements aElems = contentDoc.select("a[onclick]");
					Log.d("Flvcd", "aElems.size() = "+aElems.size());
					if (aElems.size()>0){
						Iterator<Element> ia = aElems.iterator();
						while(ia.hasNext()){
							Element ae = ia.next();
							try {
								String href = ae.attr("href").trim();
								if(href.startsWith("http://")){
									this.urls.add(href);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}
				if (this.urls.size()>0){
					this.ready = true;
				}
				// A fetched page returns true even when no URL was found; ready tells the two
				// cases apart.
				return true;
			} catch (IOException ex) {
				ex.printStackTrace();
				// Only an IOException retries, up to four fetches; its message is kept in content.
				this.content = "获取片源遇到错误:"+ex.getMessage();
			}
		} while (j++ < 3);
		return false;
	}

}
