package com.lanvitia.user.config;

public class ServerConfig {
	
	private static String snsUrl = "http://sns.example";
	
	private static String snsHost = "sns.example";
	
	private static String devServerUrl = "http://192.168.1.96:8080";
	private static String baseUrl = snsUrl;
	
	
	public static boolean debugMode = false;
	
	/** The system property sns.url, when set, replaces the base URL (e.g. a stand-in server). */
	public static String getBaseUrl() {
		return System.getProperty("sns.url", baseUrl);
	}
}
