/*
 * Parses the upgrade_check reply into an UpgradeInfo that the caller creates and passes in, and
 * reports with a boolean whether the reply had the expected shape.
 */
package com.solraren.data;

import org.json.JSONObject;

/**
 * The upgrade_check reply: {"body":{"package_name","version_code","version_name","description",
 * "download_url","enforce"}}.
 */
public class UpgradeInfo {
	public String packageName;
	public String versionCode;
	public String versionName;
	public String description;
	public String downloadUrl;
	public String enforce;

	/** False when the body is not such a reply. */
	public static boolean parseUpgradeInfo(UpgradeInfo into, String body) {
		try {
			// Malformed JSON, or a missing or non-object "body", throws and ends in the catch.
			// Fields assigned before a failing key keep their new values.
			JSONObject j = new JSONObject(body).getJSONObject("body");
			into.packageName = j.getString("package_name");
			into.versionCode = j.getString("version_code");
			into.versionName = j.optString("version_name", "");
			into.description = j.optString("description", "");
			into.downloadUrl = j.getString("download_url");
			// version_name, description and enforce are optional and fall back to "" or "false".
			// package_name, version_code and download_url are required.
			into.enforce = j.optString("enforce", "false");
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
