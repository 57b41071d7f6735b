/*
 * Process-wide store mapping a video id to its CacheEntry, with all map access in these methods
 * under one static lock. putUrl wraps a single URL and calls putUrls, which creates or updates the
 * entry; getCache reads it back.
 */
package com.solraren.video;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheManager {
  
  static String TAG = "URLCache";
  private static Object lock = new Object();

  /**
   * Counts ids added since the last flush, so putUrls can empty the map once the count passes 300.
   */
  private static int entryCount = 0;

  public static Map<String, CacheEntry> cache = new HashMap<String, CacheEntry>();

  public static CacheEntry getCache(String id, int targetDefinition){
    CacheEntry entry = null;
    try{

      if(id == null || id.length() == 0){
        entry = null;
        return entry;
      }

      synchronized (lock) {

        // Returns the shared CacheEntry itself, or null for an unknown id.
        entry = cache.get(id);

      }

    }catch(Exception e){
      e.printStackTrace();
    }

    return entry;
  }

  public static void putUrl(String id, int definitions, int currentDefinition, String url){

    if(url == null || url.length() == 0){
      Log.e(TAG, "error param");
      return;
    }

    List<String> urlList = new ArrayList<String>();
    urlList.add(url);

    putUrls(id, definitions, currentDefinition, urlList, false);

  }

  public static void putUrls(String id, int definitions, int definition, List<String> urls, boolean allowAppend){

    try{
      if(id == null ||
          urls == null || id.length() == 0 ||
          urls.size() == 0){
        Log.e(TAG, "error param");
        return;
      }

      synchronized (lock) {

        // Checked before inserting: after 301 distinct ids, the next put of any id drops every
        // entry and restarts the count.
        if(entryCount > 300){
          Log.i(TAG, "clear cache");
          for(String key : cache.keySet()){
            CacheEntry entry = cache.get(key);
            if(entry != null){
              entry.clear();
            }
          }
          cache.clear();
          entryCount = 0;
        }

        CacheEntry entry = cache.get(id);
        if(entry == null){
          entry = new CacheEntry(definitions);
          entryCount++;
          cache.put(id, entry);
        }else{
          //update
          entry.definitions = definitions;
        }

        // An existing id takes the new mask but keeps the URL lists of its other definitions; only
        // this definition's list is replaced.
        entry.addEntry(definition, urls, allowAppend);
      }

    }catch(Exception e){
      e.printStackTrace();
    }

  }

}
