/*
 * Holds, for one video, a bitmask of offered definitions (flags 1, 2, 4) and one DefinitionEntry
 * per flag with its URL list. CacheManager creates an entry per id and fills it through addEntry,
 * which refuses flags outside the mask; selectDefinition maps a wanted flag to one the mask
 * offers.
 */
package com.solraren.video;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class CacheEntry{

  int definitions = 0;
  /**
   * One item per flag; addEntry replaces an existing item's URLs rather than adding a second item.
   */
  List<DefinitionEntry> entries = null;

  CacheEntry(int definitions){
    this.definitions = definitions;
    entries = new ArrayList<DefinitionEntry>();
  }

  /**
   * Linear search returning the first item with an equal flag, or null.
   */
  DefinitionEntry findEntry(int definition){

    DefinitionEntry result = null;

    for (DefinitionEntry i : entries) {
      if(i.definition == definition){
        result = i;
        break;
      }
    }

    return result;
  }

  void clear(){

    for (DefinitionEntry i : entries) {
      if(i.urls != null){
        i.urls.clear();
      }
    }

    entries.clear();
    // After this, addEntry and findEntry would fail; CacheManager.putUrls calls clear just before
    // discarding the map.
    entries = null;

  }

  void addEntry(int definition, List<String> urls, boolean allowAppend){

    // Accepts only flags inside the mask: mask 5 takes 4 (5 & 4 == 4) but rejects 2 (5 & 2 == 0).
    if((definitions & definition) == definition){
      DefinitionEntry entry = findEntry(definition);
      if(entry == null){
        entry = new DefinitionEntry();
        entry.definition = definition;
        entry.urls.addAll(urls);
        entry.cacheable = allowAppend;
        entries.add(entry);
      }else{
        entry.urls.clear();
        entry.urls.addAll(urls);

        entry.cacheable = allowAppend;
      }
    }else{
      Log.e(CacheManager.TAG, "unknown definition");
    }
  }

  // definition flags: 1 = sd, 2 = hd, 4 = shd
  int selectDefinition(int targetDefinition){

    // Returns the target when it shares any bit with the mask, otherwise a fallback: mask 3 with
    // target 4 gives 2, and mask 0 always gives 1.
    if(definitions == 0){
      Log.e(CacheManager.TAG, "not support any definition");
      return 1;
    }else if((definitions & targetDefinition) > 0){
      Log.i(CacheManager.TAG, "your definition supported");
      return targetDefinition;
    }else{
      if(targetDefinition == 4){
        if((definitions & 2) > 0){
          Log.i(CacheManager.TAG, "shd -> hd");
          return 2;
        }else{          
          Log.i(CacheManager.TAG, "shd -> sd");
          return 1;
        }
      }else if(targetDefinition == 2){
        if((definitions & 4) > 0){          
          Log.i(CacheManager.TAG, "hd -> shd");
          return 4;
        }else{
          Log.i(CacheManager.TAG, "hd -> sd");
          return 1;
        }
      }else if(targetDefinition == 1){
        if((definitions & 2) > 0){
          Log.i(CacheManager.TAG, "sd -> hd");
          return 2;
        }else{
          Log.i(CacheManager.TAG, "sd -> shd");
          return 4;
        }
      }else{
        Log.e(CacheManager.TAG, "unknown -> sd");
        return 1;
      }
    }

  }

}
