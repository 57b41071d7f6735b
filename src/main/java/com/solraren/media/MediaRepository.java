/*
 * Process-wide static lists of parsed categories, hot keywords, channel items, channels and
 * in-memory history. Each parse method clears its list and refills it, either through MediaParser
 * or by parsing inline. The getters return the live lists, so callers see later refills.
 * parseChannelsAndItems builds the channels first, then assigns each item to every channel whose
 * id list contains it.
 */
package com.solraren.media;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaRepository {

	private static List<MediaCategory> categories = new ArrayList<MediaCategory>();
	private static List<String> keywords = new ArrayList<String>();
	private static List<MediaItem> items = new ArrayList<MediaItem>();
	private static List<Channel> channels = new ArrayList<Channel>();
	private static List<MediaInfo> history = new ArrayList<MediaInfo>();

	public static List<MediaCategory> getCategories() {
		return categories;
	}

	public static void parseCategories(String json) {
		categories.clear();
		MediaParser.parseCategories(json, categories);
	}

	public static List<String> getKeywords() {
		return keywords;
	}

	public static void parseKeywords(String json) {
		keywords.clear();
		MediaParser.parseKeywords(json, keywords);
	}

	public static void parseChannelsAndItems(JSONArray ja, JSONArray chs) {
		// Returns without clearing when either array is null or empty, so the previous channels
		// and items stay in place.
		if (ja == null || chs == null || ja.length() == 0
				|| chs.length() == 0) {
			return;
		}

		channels.clear();
		items.clear();

		for (int i = 0; i < chs.length(); i++) {
			try {
				JSONObject jo = chs.getJSONObject(i);
				Channel chan = new Channel();
				chan.id = Integer.parseInt(jo.getString("id"));
				chan.title = jo.getString("title");
				JSONArray jchannels = jo.getJSONArray("channels");

				// A channel with no listed ids is not kept.
				if (jchannels.length() == 0) {
					continue;
				}

				for (int j = 0; j < jchannels.length(); j++) {
					// A non-numeric id throws, and the catch drops this whole channel.
					Integer ci = Integer.parseInt(jchannels.getString(j));
					chan.channelIds.add(ci);
				}
				channels.add(chan);
			} catch (Exception e) {
			}
		}

		for (int i = 0; i < ja.length(); i++) {
			try {
				JSONObject jo = ja.getJSONObject(i);
				MediaItem item = new MediaItem();
				item.id = Integer.parseInt(jo.getString("id"));
				item.title = jo.getString("title");
				item.picture = jo.getString("picture");
				// data_link is required even if blank; other_res is optional, and only non-blank
				// trimmed links are kept.
				String l = jo.getString("data_link").trim();
				if (l.length() > 0) {
					item.links.add(l);
				}
				if (jo.has("other_res")) {
					JSONArray lks = jo.getJSONArray("other_res");
					for (int j = 0; j < lks.length(); j++) {
						l = lks.getString(j).trim();
						if (l.length() > 0) {
							item.links.add(l);
						}
					}
				}

				// Items with no usable link are left out of items and out of every channel.
				if (item.links.size() == 0) {
					continue;
				}

				items.add(item);
				// Channels are built before this loop, and an item listed by several channels is
				// added to each of them.
				for (Channel ch : channels) {
					if (ch.channelIds.contains(item.id)) {
						ch.items.add(item);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public static List<MediaItem> getItems() {
		return items;
	}

	/**
	 * Linear search over the current items; returns null when no item has that id.
	 */
	public static MediaItem findItemById(int id) {
		for (MediaItem item : items) {
			if (id == item.id) {
				return item;
			}
		}

		return null;
	}

	public static List<Channel> getChannels() {
		return channels;
	}

	public static void addHistory(MediaInfo media) {
		// Duplicates are allowed, since the media is appended without any check.
		history.add(media);
	}

	public static void clearHistory() {
		history.clear();
	}

	public static List<MediaInfo> getHistory() {
		return history;
	}

}
