/*
 * Pairs a stream address with its bit rate so parseQualities can order streams from lowest bits.
 */
package com.solraren.video;

class StreamUrl {
    final FunshionPlayer player;
    int bits;
    String url;

    StreamUrl(FunshionPlayer funshionplayer, String url, int bits)
    {
        player = funshionplayer;
        this.url = null;
        this.bits = 0;
        this.url = url;
        this.bits = bits;
    }
}
