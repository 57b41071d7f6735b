/*
 * Holds one play-info entry, its hash id, cid and byterate as strings, which checkReadyFor sorts
 * by byterate.
 */
package com.solraren.video;

class PlayInfo {
    final FunshionPlayer player;
    String byterate;
    String cid;
    String hashId;

    public PlayInfo(FunshionPlayer funshionplayer, String hashId, String cid, String byterate)
    {
        player = funshionplayer;
        this.hashId = hashId;
        this.cid = cid;
        this.byterate = byterate;
    }
}
