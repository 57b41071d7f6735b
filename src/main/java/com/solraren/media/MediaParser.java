/*
 * Static helpers that read server JSON into media model objects and lists. parseMediaObject fills
 * a MediaInfo from a flat object and reports success. The list and category parsers call it for
 * each element and keep only the media that parsed, while parseMedia reads one object from a
 * response's body. Each list parser appends to the caller's list, and a malformed response stops
 * parsing at the point of failure, keeping what was already appended.
 */
package com.solraren.media;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaParser {

	/**
	 * id and title are required: if either is missing, getString throws and false is returned, and
	 * an id already set stays on media. Other keys are copied only when present, and getString
	 * turns non-string values such as numbers into text.
	 */
	public static boolean parseMediaObject(JSONObject json, MediaInfo media) {
		try {
			media.id = json.getString("id");
			media.title = json.getString("title");
			if (json.has("scores")) {
				media.scores = json.getString("scores");
			}
			if (json.has("timelong")) {
				media.timelong = json.getString("timelong");
			}
			if (json.has("description")) {
				media.description = json.getString("description");
			}
			if (json.has("detail_desc")) {
				media.detailDesc = json.getString("detail_desc");
			}
			if (json.has("year")) {
				media.year = json.getString("year");
			}
			if (json.has("media_type_id")) {
				media.mediaTypeId = json.getString("media_type_id");
			}
			if (json.has("class_str")) {
				media.classStr = json.getString("class_str");
			}
			if (json.has("director_str")) {
				media.directorStr = json.getString("director_str");
			}
			if (json.has("actor_str")) {
				media.actorStr = json.getString("actor_str");
			}
			if (json.has("resource_id")) {
				media.resourceId = json.getString("resource_id");
			}
			if (json.has("edition_type_id")) {
				media.editionTypeId = json.getString("edition_type_id");
			}
			if (json.has("detail_url")) {
				media.detailUrl = json.getString("detail_url");
			}
			if (json.has("area_id")) {
				media.areaId = json.getString("area_id");
			}
			if (json.has("pic_url")) {
				media.picUrl = json.getString("pic_url");
			}
			if (json.has("episodes")) {
				JSONObject epso = json.getJSONObject("episodes");
				Iterator<String> iterator = epso.keys();
				while (iterator.hasNext()) {
					String epgrpn = iterator.next();
					JSONArray epar = epso.getJSONArray(epgrpn);
					// Empty groups are skipped, so they never appear in episodeGroups.
					if (epar.length() <= 0) {
						continue;
					}
					EpisodeGroup epgrp = new EpisodeGroup();
					epgrp.name = epgrpn;
					for (int i = 0; i < epar.length(); i++) {
						// An episode missing any of its five keys is dropped on its own; the group
						// is still added, possibly with no episodes.
						try {
							JSONObject jeo = epar.getJSONObject(i);
							Episode ep = new Episode();
							ep.episodeId = jeo.getString("id");
							ep.resourceId = jeo.getString("resource_id");
							ep.title = jeo.getString("title");
							ep.playUrl = jeo.getString("play_url");
							ep.fullName = jeo.getString("full_name");
							epgrp.episodes.add(ep);
						} catch (Exception e) {
						}
					}
					media.episodeGroups.add(epgrp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Parse failures are ignored, so media may be left partly filled or untouched.
	 */
	public static void parseMedia(String json, MediaInfo media) {
		try {
			JSONObject jo = new JSONObject(json);
			JSONObject job = jo.getJSONObject("body");
			parseMediaObject(job, media);
		} catch (Exception e) {
		}
	}

	/**
	 * A category missing type_id, type_name or medias ends the whole loop through the outer catch,
	 * while media that fail parseMediaObject are simply left out.
	 */
	public static void parseCategories(String json, List<MediaCategory> categories) {
		try {
			JSONObject jo = new JSONObject(json);
			JSONArray body = jo.getJSONArray("body");
			for (int i = 0; i < body.length(); i++) {
				JSONObject ca = body.getJSONObject(i);

				MediaCategory la = new MediaCategory();
				la.typeId = ca.getString("type_id");
				la.typeName = ca.getString("type_name");
				JSONArray arrs = ca.getJSONArray("medias");
				for (int j = 0; j < arrs.length(); j++) {
					MediaInfo mediaInfo = new MediaInfo();
					if (parseMediaObject(arrs.getJSONObject(j), mediaInfo)) {
						la.medias.add(mediaInfo);
					}
				}

				categories.add(la);
			}
		} catch (Exception e) {
		}
	}

	public static void parseKeywords(String json, List<String> keywords) {
		try {
			JSONObject jo = new JSONObject(json);
			JSONObject job = jo.getJSONObject("body");
			JSONObject keywordsJo = job.getJSONObject("keywords");
			// Only the array under the key "1" inside keywords is read.
			JSONArray arr = keywordsJo.getJSONArray("1");
			for (int i = 0; i < arr.length(); i++) {
				// The check uses the list's total size, so keywords already in the list count
				// toward the limit of ten; for example, with 4 already present, at most 6 are
				// added.
				if (keywords.size() >= 10) {
					break;
				}

				JSONObject item = arr.getJSONObject(i);
				String fulln = item.getString("full_name");
				if (fulln.length() > 0) {
					keywords.add(fulln);
				}
			}
		} catch (Exception e) {
		}
	}

	public static void parseStringList(String json, List<String> list) {
		try {
			JSONArray arr = new JSONArray(json);
			for (int i = 0; i < arr.length(); i++) {
				// Here the cap counts positions read, not items added: empty strings among the
				// first ten still use a slot, so fewer than ten may be added.
				if (i >= 10) {
					break;
				}
				String item = arr.getString(i);
				if (item.length() > 0) {
					list.add(item);
				}
			}
		} catch (Exception e) {
		}
	}

	public static void parseMediaList(String json, List<MediaInfo> medias) {
		try {
			JSONObject jo = new JSONObject(json);
			JSONArray body = jo.getJSONArray("body");
			for (int i = 0; i < body.length(); i++) {
				MediaInfo mediaInfo = new MediaInfo();
				// Elements that fail parseMediaObject are skipped, but a non-object element throws
				// and ends the loop.
				if (parseMediaObject(body.getJSONObject(i), mediaInfo)) {
					medias.add(mediaInfo);
				}
			}
		} catch (Exception e) {
		}
	}

}
