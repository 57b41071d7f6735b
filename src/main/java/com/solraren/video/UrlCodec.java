/*
 * Percent-encodes and decodes URL text through UTF-8 bytes. encode keeps unreserved characters and
 * hands the UTF-8 bytes of every other code point to toHex. decode reverses this by rebuilding
 * code points from escaped bytes, and leaves '+' as it is.
 */
package com.solraren.video;

public class UrlCodec{

  public static String encode(String str) {

    if (null == str || "".equals(str)) {
      return str;
    }

    String cache = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.!~*'()";
    String tmp;
    int strLen = str.length();
    StringBuilder buffer = new StringBuilder(strLen * 3);

    try {
      for (int i = 0; i < strLen; i++) {
        // Takes one whole code point and skips its second char, so a surrogate pair is encoded
        // together.
        tmp = str.substring(i, str.offsetByCodePoints(i, 1));
        i += tmp.length() - 1;
        if (cache.indexOf(tmp) == -1) {
          // For example "a b" becomes "a%20b" and "é" becomes "%C3%A9".
          buffer.append(toHex(tmp.getBytes("utf-8")));
        } else {
          buffer.append(tmp);
        }
      }

      str = buffer.toString();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return str;
  }

  private static String toHex(byte[] b) {
    StringBuilder buffer = new StringBuilder(b.length * 3);
    for (int i = 0; i < b.length; i++) {
      // The mask gives 0 to 255, so byte -61 prints as "C3"; values under 16 get a leading zero,
      // as in "%0A".
      int value = b[i] & 0xff;
      String pref = "%";
      buffer.append(pref);
      if (value < 16) {
        buffer.append("0");
      }
      String str = Long.toString(value, 16).toUpperCase();
      buffer.append(str);
    }
    return buffer.toString();
  }

  public static String decode(String url) {

    StringBuffer str = new StringBuffer();

    // bytes still expected for the current multi-byte UTF-8 sequence
    int bytesLeft = -1;
    int value = 0;

    for (int i = 0; i < url.length(); i++) {
      int c = url.charAt(i);

      switch (c) {
      case '%': {
        // Each '%' consumes the next two characters as hex digits; fewer than two remaining throws
        // StringIndexOutOfBoundsException.
        c = url.charAt(++i);
        if (Character.isDigit((char)c))
          c -= '0';
        else
          c = Character.toLowerCase((char)c) - 'a' + 10;
        c &= 0x0F;
        int n = c << 4;

        c = url.charAt(++i);
        if (Character.isDigit((char)c))
          c -= '0';
        else
          c = Character.toLowerCase((char)c) - 'a' + 10;
        c &= 0x0F;
        n |= c;

        c = n;

      }
        break;

      default:
        break;
      }

      // Continuation bytes add six bits each, and lead bytes set how many follow. For "%C3%A9", C3
      // gives value 3 with one byte pending, then A9 gives (3 << 6) | 0x29 = 233, appended as 'é'.
      if ((c & 0xc0) == 0x80) {

        value = (value << 6) | (c & 0x3F);
        if (--bytesLeft == 0) {
          if (Character.isValidCodePoint(value))
            str.appendCodePoint(value);
          else
            str.append((char)value);
        }
      }
      else if ((c & 0x80) == 0x00) {

        str.append((char)c);
      }
      else if((c & 0xe0) == 0xc0) {

        value = c & 0x1F;

        bytesLeft = 1;
      }
      else if((c & 0xf0) == 0xe0) {

        value = c & 0x0F;

        bytesLeft = 2;
      }
      else if((c & 0xf8) == 0xf0) {

        value = c & 0x07;

        bytesLeft = 3;
      }
      else if((c & 0xfc) == 0xf8) {

        value = c & 0x03;

        bytesLeft = 4;
      }
      else {

        value = c & 0x01;

        bytesLeft = 5;
      }

    }
    return str.toString();
  }
}
