/*
 * Decodes percent-escaped UTF-8 into a String and treats '+' as a space; otherwise it uses the
 * same byte-by-byte decoding as UrlCodec.decode.
 */
package com.solraren.video;

public class UrlDecoder {

  public static String decode(String url) {

    StringBuffer str = new StringBuffer();

    // bytes still expected for the current multi-byte UTF-8 sequence
    int bytesLeft = -1;
    int value = 0;

    for (int i = 0; i < url.length(); i++) {
      int c = url.charAt(i);

      switch (c) {
      // Hex digits may be either case, so "%2f" and "%2F" both give 0x2F; a '%' with fewer than
      // two characters after it throws.
      case '%': {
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

      // Form-style escape, so "a+b" decodes to "a b"; a literal plus must arrive as "%2B".
      case '+':
        c = ' ';
        break;

      default:
        break;
      }

      if ((c & 0xc0) == 0x80) {

        // For "%E4%B8%AD", E4 keeps 4 and expects two more bytes; B8 gives 0x138 and AD gives
        // 0x4E2D, appended as U+4E2D.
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
