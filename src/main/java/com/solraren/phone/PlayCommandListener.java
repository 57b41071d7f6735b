/*
 * Receives play-status reports parsed by TvRemoteClient; the client ignores the returned boolean.
 */
package com.solraren.phone;

/**
 * 播放监听器回调接口
 */
public interface PlayCommandListener
{

	boolean onPlay(String fileName, String filePath, int position, int duration, int episode, String resource);

}
