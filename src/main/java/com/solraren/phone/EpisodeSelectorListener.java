/*
 * Receives scroll notices and the position of the tapped episode from EpisodeSelector.
 */
package com.solraren.phone;

public interface EpisodeSelectorListener {
    void onScrolled();
    void onEpisodeSelected(int episodeIndex);
}
