package com.solraren.media;

import java.util.ArrayList;
import java.util.List;

/**
 * The episodes of one source site; name is the source id (MediaCategories.sourceName).
 */
public class EpisodeGroup {
	public String name;
	public List<Episode> episodes = new ArrayList<Episode>();

	/** Index of the first episode with this id, or -1. */
	public int indexOfEpisode(String episodeId) {
		for (int i = 0; i < episodes.size(); i++) {
			if (episodes.get(i).episodeId.equals(episodeId)) {
				return i;
			}
		}
		return -1;
	}
}
