/*
 * Static helpers that read server JSON replies whose payload sits under "body": an access key, a
 * user profile, a media list and a watch-history list, plus a check of the reply's code and
 * message. Errors are swallowed: the helpers that return a value give null or "unknown", and the
 * ones that fill an object or list stop partway with no sign to the caller.
 */
package com.solraren.sns.user;

import com.solraren.media.HistoryEntry;
import com.solraren.media.MediaInfo;
import com.solraren.sns.UserInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SnsJsonParser {

	/**
	 * Returns body.accessKey, or null if the text is not JSON or either key is missing.
	 */
	public static String parseAccessKey(String jsonStr) {
		String accessKey = null;

		try {
			JSONObject json = new JSONObject(jsonStr);
			json = json.getJSONObject("body");
			accessKey = json.getString("accessKey");
		} catch (Exception e) {
			e.printStackTrace();
			accessKey = null;
		}
		return accessKey;
	}

	/**
	 * Fills userinfo in place; the first missing or mistyped key ends the fill there, leaving
	 * earlier fields set and later ones unchanged.
	 */
	public static void parseUserInfo(String jsonStr, UserInfo userinfo) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			json = json.getJSONObject("body");

			userinfo.address = json.getString("address");
			userinfo.age = json.getString("age");
			userinfo.birthDay = json.getString("birthDay");

			userinfo.email = json.getString("email");
			userinfo.headUrl = json.getString("headUrl");
			userinfo.userId = json.getInt("id");
			userinfo.nickName = json.getString("nickName");
			userinfo.passCode = json.getString("passCode");
			userinfo.phone = json.getString("phone");

			userinfo.qq = json.getString("qq");
			userinfo.realName = json.getString("realName");
			userinfo.registerSource = json.getInt("registerSource");
			userinfo.sex = json.getString("sex");
			userinfo.tel = json.getString("tel");
			userinfo.userName = json.getString("userName");
			userinfo.introduction = json.getString("introduction");
		} catch (Exception e) {
		}
	}

	/**
	 * Appends one MediaInfo per element of body; a bad element stops the loop but keeps the items
	 * already added. The list is not cleared here.
	 */
	public static void parseMedias(String jsonStr, List<MediaInfo> medias) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray arry = json.getJSONArray("body");

			for (int i = 0; i < arry.length(); i++) {
				JSONObject j = arry.getJSONObject(i);
				MediaInfo info = new MediaInfo();
				info.id = j.getString("media_id");
				info.areaId = j.getString("area_id");
				info.mediaTypeId = j.getString("media_type_id");
				info.title = j.getString("media_title");
				info.picUrl = j.getString("pic_url");
				medias.add(info);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null when code is "0", otherwise the message text, so {"code":"5","message":"x"}
	 * gives "x". Unparsable text or a missing code or message gives "unknown", even when the code
	 * is "0".
	 */
	public static String parseErrorMessage(String jsonStr) {
		String error = null;
		try {
			JSONObject json = new JSONObject(jsonStr);
			String code = json.getString("code");
			error = json.getString("message");
			if ("0".equals(code)) {
				error = null;
			}
		} catch (Exception e) {
			error = "unknown";
		}
		return error;
	}

	/**
	 * Works like parseMedias, but builds a HistoryEntry per element whose nested MediaInfo is read
	 * from the same element, with its id under "mid" rather than "media_id"; position and duration
	 * stay strings.
	 */
	public static void parseEpisodes(String jsonStr, List<HistoryEntry> entries) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray episodesArry = json.getJSONArray("body");
			for (int i = 0; i < episodesArry.length(); ++i) {
				JSONObject j = episodesArry.getJSONObject(i);
				HistoryEntry episode = new HistoryEntry();
				episode.episodeId = j.getString("episode_id");
				episode.position = j.getString("play_locate");
				episode.duration = j.getString("timelong");
				episode.resource = j.getString("resource_id");
				MediaInfo m = new MediaInfo();
				m.id = j.getString("mid");
				m.mediaTypeId = j.getString("media_type_id");
				m.title = j.getString("media_title");
				m.picUrl = j.getString("pic_url");
				episode.media = m;
				entries.add(episode);
			}
		} catch (Exception e) {
		}
	}
}
