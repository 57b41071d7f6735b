/*
 * Plain record for one playable episode, filled from JSON episode objects and written back to
 * them.
 */
package com.solraren.media;

public class Episode {

	public String episodeId;
	public String resourceId;
	public String fullName;
	public String title;
	public String playUrl;

}
