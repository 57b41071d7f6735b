/*
 * Callback that lets the app rewrite a resolved URL and learn of unreachable ones.
 */
package com.solraren.video;

public interface ResolverListener {

  String resolveUrl(String url);

  boolean onUrlFailed();
  
}
