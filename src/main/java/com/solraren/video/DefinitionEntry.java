/*
 * URL list and cache flag for one definition of a video.
 */
package com.solraren.video;

import java.util.ArrayList;
import java.util.List;

class DefinitionEntry{
  //格式是SHD HD SD
  int definition;
  List<String> urls = new ArrayList<String>();
  boolean cacheable = false;

}
