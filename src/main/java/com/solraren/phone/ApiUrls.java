/*
 * Builds the endpoint addresses the app calls from two base strings. Each base is read once from a
 * JVM system property (catalog.url and feedback.url), with a built-in default. Each getter
 * concatenates at call time, so reassigning either public static base later changes every result
 * that uses it.
 */
package com.solraren.phone;

public class ApiUrls {
    /**
     * Most getters append a path that starts with a slash, so this base is used without a trailing
     * one.
     */
    public static String apiHost = System.getProperty("catalog.url", "http://api.example/uvs");
    /**
     * This base ends with a slash, so getFeedbackUrl appends "feedback" directly.
     */
    public static String apiHostWithPort = System.getProperty("feedback.url", "http://api.example:8080/uvs/uvvInterface/");
    
    public static final String getHotMediaUrl() {
        return apiHost + "/uvvInterface/getHotMedia";
    }
    
    public static final String getHotKeywordsUrl() {
        return apiHost + "/uvvInterface/getHotKeywords";
    }
    
    public static final String getMediaInfoUrl() {
        return apiHost + "/uvvInterface/getMediaInfo";
    }
    
    public static final String getRelateMediaUrl() {
        return apiHost + "/uvvInterface/getRelateM";
    }
    
    public static final String getLiveJsonUrl() {
        return apiHost + "/live/live_json";
    }
    
    public static final String getEpgNowUrl() {
        return apiHost + "/live/epg_now";
    }
    public static final String getSuggestUrl() {
        // Unlike the other getters, this one reads its own property on every call and uses neither
        // base.
        return System.getProperty("suggest.url", "http://so.v.360.cn/suggest.php?fmt=json");
    }
    
    public static final String getSearchMediaUrl() {
        return apiHost + "/uvvInterface/searchMedia";
    }
    
    public static final String getFeedbackUrl() {
        return apiHostWithPort + "feedback";
    }
    
    public static final String getUpgradeCheckUrl() {
        return apiHost + "/software/upgrade_check?pkg=com.solraren.phone";
    }
}
