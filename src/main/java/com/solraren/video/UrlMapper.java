/*
 * Static in-memory map from id to URL, plus a CRC32 hex digest helper.
 */
package com.solraren.video;

import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class UrlMapper {

  private static Map<String, String> urlMap = new HashMap<String, String>();

  public static String hash(String input) {

    CRC32 crc = new CRC32();

    crc.update(input.getBytes());

    // Hex without leading zeros, so the result has 1 to 8 characters.
    return Long.toHexString(crc.getValue());
  }

  /**
   * Rejects a null or empty id by returning false; a repeated id replaces its URL.
   */
  public static boolean put(String id, String url) {

    if (id == null || id.length() == 0) {
      return false;
    }

    urlMap.put(id, url);
    return true;

  }

  public static String get(String id) {
    if (id == null || id.length() == 0) {
      return null;
    }

    return urlMap.get(id);
  }

}
