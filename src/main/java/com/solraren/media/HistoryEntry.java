/*
 * One playback history record: the media plus episode, event, duration, position and resource
 * strings.
 */
package com.solraren.media;

public class HistoryEntry {

	public MediaInfo media;

	public String episodeId;
	public String eventType;
	public String duration;
	public String position;
	public String resource;

}
