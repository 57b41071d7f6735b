/*
 * Holds one media title's metadata strings and its episodes grouped by name, and turns them back
 * into JSON. toJson builds a flat object using the keys that MediaParser.parseMediaObject reads,
 * adding optional fields only when they are non-null. toBodyJson builds the same object and wraps
 * it as body next to an empty message and code "0", which is the form the stores save and load.
 * Episodes go under episodes as an object whose keys are group names and whose values are arrays
 * of episode objects.
 */
package com.solraren.media;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaInfo {

	public String id;
	public String title;
	public String scores;
	public String timelong;
	public String description;
	public String detailDesc;
	public String year;
	public String mediaTypeId;
	public String classStr;
	public String directorStr;
	public String actorStr;
	public String resourceId;
	public String editionTypeId;
	public String detailUrl;
	public String areaId;
	public String picUrl;
	public String tag;
	/**
	 * Order follows the episodes object's keys as parsed; indexOfGroup returns positions in this
	 * list.
	 */
	public List<EpisodeGroup> episodeGroups;

	public MediaInfo() {
		this.episodeGroups = new ArrayList<EpisodeGroup>();
	}
	
	/**
	 * Returns the index of the first group whose name equals the argument, or -1 when none
	 * matches; a group with a null name throws inside the loop, and the catch also turns that into
	 * -1.
	 */
	public int indexOfGroup(String fordeviceid)
	{
		try
		{
			for (int i=0; i<this.episodeGroups.size(); i++)
			{
				if (this.episodeGroups.get(i).name.equals(fordeviceid))
				{
					return i;
				}
			}
		}
		catch (Exception e)
		{
		}
		return -1;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// id and title are always put. If either is null, put drops the key, and
			// parseMediaObject would then return false because both keys are required.
			json.put("id", this.id);
			json.put("title", this.title);
			if(this.scores != null) {
				json.put("scores", this.scores);
			}
			if(this.detailDesc != null) {
				json.put("detail_desc", this.detailDesc);
			}
			if(this.year != null) {
				json.put("year", this.year);
			}
			if(this.mediaTypeId != null) {
				json.put("media_type_id", this.mediaTypeId);
			}
			if(this.classStr != null) {
				json.put("class_str", this.classStr);
			}
			if(this.directorStr != null) {
				json.put("director_str", this.directorStr);
			}
			if(this.actorStr != null) {
				json.put("actor_str", this.actorStr);
			}
			if(this.resourceId != null) {
				json.put("resource_id", this.resourceId);
			}
			if(this.editionTypeId != null) {
				json.put("edition_type_id", this.editionTypeId);
			}
			if(this.areaId != null) {
				json.put("area_id", this.areaId);
			}
			if(this.picUrl != null) {
				json.put("pic_url", this.picUrl);
			}
			// timelong, description, detailUrl and tag are not written, so a media that is saved
			// and reloaded has them null.
			JSONObject epso = new JSONObject();
			for (EpisodeGroup epgrp : this.episodeGroups) {
				JSONArray epar = new JSONArray();
				for (Episode ep : epgrp.episodes) {
					JSONObject epo = new JSONObject();
					epo.put("title", ep.title);
					epo.put("id", ep.episodeId);
					epo.put("play_url", ep.playUrl);
					epo.put("full_name", ep.fullName);
					epo.put("resource_id", ep.resourceId);
					epar.put(epo);
				}
				// Groups with the same name share one key, so the later group's array replaces the
				// earlier one.
				epso.put(epgrp.name, epar);
			}
			json.put("episodes", epso);
		} catch (Exception e) {
		}
		return json;
	}

	public JSONObject toBodyJson() {
		JSONObject outJson = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			json.put("id", this.id);
			json.put("title", this.title);
			if(this.scores != null) {
				json.put("scores", this.scores);
			}
			if(this.detailDesc != null) {
				json.put("detail_desc", this.detailDesc);
			}
			if(this.year != null) {
				json.put("year", this.year);
			}
			if(this.mediaTypeId != null) {
				json.put("media_type_id", this.mediaTypeId);
			}
			if(this.classStr != null) {
				json.put("class_str", this.classStr);
			}
			if(this.directorStr != null) {
				json.put("director_str", this.directorStr);
			}
			if(this.actorStr != null) {
				json.put("actor_str", this.actorStr);
			}
			if(this.resourceId != null) {
				json.put("resource_id", this.resourceId);
			}
			if(this.editionTypeId != null) {
				json.put("edition_type_id", this.editionTypeId);
			}
			if(this.areaId != null) {
				json.put("area_id", this.areaId);
			}
			if(this.picUrl != null) {
				json.put("pic_url", this.picUrl);
			}
			JSONObject epso = new JSONObject();
			for (EpisodeGroup epgrp : this.episodeGroups) {
				JSONArray epar = new JSONArray();
				for (Episode ep : epgrp.episodes) {
					JSONObject epo = new JSONObject();
					epo.put("title", ep.title);
					epo.put("id", ep.episodeId);
					epo.put("play_url", ep.playUrl);
					epo.put("full_name", ep.fullName);
					epo.put("resource_id", ep.resourceId);
					epar.put(epo);
				}
				epso.put(epgrp.name, epar);
			}
			json.put("episodes", epso);
			// The wrapper has the response shape that MediaParser.parseMedia reads, and the stores
			// read its body directly.
			outJson.put("body", json);
			outJson.put("message", "");
			outJson.put("code", "0");
		} catch (Exception e) {
		}
		return outJson;
	}

}
