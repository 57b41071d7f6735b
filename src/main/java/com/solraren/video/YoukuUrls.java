package com.solraren.video;

import android.content.Context;

/**
 * The m3u8 playlist URLs of YoukuSource, built from the values its two replies give. The code
 * names no signing rule for them, so none is applied.
 */
class YoukuUrls {

	/** Playlist of the getPlayList reply: ip is its tokenB, ep its tokenC. */
	static String buildPlaylistUrl(String videoId, String format, String ip, String ep) {
		return "http://v.youku.com/player/getM3U8/vid/" + videoId + "/type/" + format + "/v.m3u8?ip=" + ip + "&ep=" + ep;
	}

	/** Playlist of the hasadv reply (sid_data) for one stream type. */
	static String buildEncryptedUrl(Context context, String vid, String stype, String oip, String token, String sid, String ngdid) {
		return "http://pl.youku.com/playlist/m3u8?vid=" + vid + "&type=" + stype + "&oip=" + oip + "&token=" + token + "&sid=" + sid + "&did=" + ngdid;
	}
}
