/*
 * Base background downloader. run notifies the listener and then loops while shouldRun holds; each
 * pass builds the URL through buildUrl, downloads it with a 20-second timeout, and passes any
 * non-null body to onData before incrementing attempts. Subclasses change behaviour only through
 * buildUrl, onData and shouldRun, and the default shouldRun allows exactly one pass. readCache and
 * writeCache share one file under the app cache directory so a subclass can persist its last good
 * response.
 */
package com.solraren.fetch;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class FetchThread extends Thread
{
    /**
     * Absolute path under the context's cache directory, or null when no cache name was given.
     */
    protected String cachePath;

    protected String url;

    protected Context context;

    protected FetchListener listener = null;

    /**
     * Count of finished loop passes, incremented whether or not the download worked.
     * MidFetchThread uses it as a list index.
     */
    protected int attempts = 0;

    public FetchThread(Context context, String url, String cachePath)
    {
        this.context = context;
        this.url = url;
        // A relative cache name is resolved against the cache directory. With null, writeCache
        // does nothing and readCache fails inside its own catch.
        if (cachePath != null) {
        	this.cachePath = this.context.getCacheDir().getAbsolutePath() + "/" + cachePath;
        } else {
        	this.cachePath = null;
        }
    }

    /*
     * Get data from url
     */
    public String download(String url, int timeout, String encode)
    {
        String content = null;
        int current = 0;
        HttpURLConnection conn = null;

        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            // Any status other than 200 returns null. An exception also ends with null, because
            // content is still unset at that point.
            current = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == current) {
                String coding;
                // An empty or null encode falls back to UTF-8. The timeout applies separately to
                // connecting and to each read.
                if (encode != null && encode.length() > 0) {
                	coding = encode;
                } else {
                	coding = "UTF-8";
                }
                
                StringBuilder sb = new StringBuilder();
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(conn.getInputStream(),
                        		coding));
                try {
                    String line = reader.readLine();
                    while (line != null) {
                        // Line terminators are dropped, so a body of "a", newline, "b" comes back
                        // as "ab".
                        sb.append(line);
                        line = reader.readLine();
                    }
                } finally {
                    reader.close();
                }
                content = sb.toString();
                return content;
            } else {
                return null;
            }
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return content;
    }

    /*
     * Should be Overrided if this url requires some parameter.
     */
    protected String buildUrl(String u)
    {
        return this.url;
    }

    /*
     * Should be Overrided. Execute when data fetched.
     */
    protected void onData(String data)
    {
    }

    protected boolean shouldRun()
    {
        // One pass only by default. Because a failed pass still increments attempts, a failed
        // download is not retried.
        return attempts == 0;
    }


    protected Context getContext() {
    	return context;
    }
    
    /**
     * Returns null when the file is missing or unreadable and an empty string for an existing
     * empty file. Like download, it joins lines with no separators.
     */
    protected String readCache()
    {
        File cFile = new File(cachePath);
        if (!cFile.exists()) {
            return null;
        }

        String cache = null;
        try {
            BufferedReader brCache =
                    new BufferedReader(new FileReader(cFile));
            try {
                String line = brCache.readLine();
                cache = "";
                while (line != null) {
                    cache += line;
                    line = brCache.readLine();
                }
            } finally {
                brCache.close();
            }
        } catch (Exception e)
        {
        	e.printStackTrace();
            cache = null;
        }

        return cache;
    }
    

    /*
     * Saves data as the cache that readCache returns; nothing without a cachePath.
     */
    protected void writeCache(String data)
    {
        if (cachePath == null) {
            return;
        }
        try {
            FileWriter writer = new FileWriter(cachePath);
            try {
                writer.write(data);
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run()
    {
        // Listener exceptions are printed and ignored so they never stop the download loop.
        if (listener != null) {
        	try {
        		listener.onStart();
        	} catch (Exception e) {
        		e.printStackTrace();
        		
        	}
        }

        // shouldRun is checked again after each increment of attempts, so subclasses can loop over
        // several requests.
        while(shouldRun())
        {
            try {
                // The base URL is passed in again on every pass, which lets an override choose
                // parameters for each attempt.
                String data = download(buildUrl(url), 20000, "UTF-8");
                if (data != null) {
                    onData(data);
                }
            } catch (Exception e) {
            	
            }
            // Exceptions from buildUrl, download or onData are swallowed above, so every pass
            // counts as an attempt.
            attempts ++;
        }

        if (listener != null) {
        	try {
        		listener.onFinish();
        	} catch (Exception e) {
        		e.printStackTrace();
        		
        	}
        }
    }

    public void startFetch()
    {
        // Runs run on a new thread. As with Thread.start, a second call throws
        // IllegalThreadStateException.
        this.start();
    }

    public void setListener(FetchListener listener)
    {
        this.listener = listener;
    }
}
