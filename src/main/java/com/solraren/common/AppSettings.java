/*
 * Caches the app's saved preferences in static fields so the getters never touch storage. load
 * reads every key from a fresh ConfigStore, and until it runs the getters return the field
 * initializers. Each setter writes its key to a new ConfigStore and then updates the matching
 * field, so cache and store stay in step. From the volume onward, each read in load sits in its
 * own try block, so one failing read falls back to that field's default without affecting the
 * others.
 */
package com.solraren.common;

import android.content.Context;

public class AppSettings 
{
	private static String userName = null;
	private static String userPassword = null;
	private static String channelListVersion = null;
	/**
	 * -1 is both the initial value and what load stores when reading or parsing the saved volume
	 * throws.
	 */
	private static float videoVolume = -1;
	private static String videoDefinition = "sd";
	private static int videoStretchRatio = 0;
	private static boolean newMessageRing = false;
	private static boolean newMessageVibrator = false;
	private static boolean newMessageNotification = false;
	private static boolean onlyWifiDownloadPic = false;
	private static boolean onlyWifiPlayVideo = false;
	/**
	 * Starts false, yet load's default for this key is true, so the getter can return false before
	 * load and true after it.
	 */
	private static boolean filesystemViewList = false;

	public static String getUserName() {
		return userName;
	}

	/**
	 * The private read helpers are called only from load; they return raw stored values and leave
	 * parsing and fallbacks to load.
	 */
	private static String readUserName(ConfigStore store)
	{
		return store.getString("LAST_LOGIN_USER_NAME"); //$NON-NLS-1$
	}

	public static void load(Context context)
	{
		ConfigStore store = new ConfigStore(context);
		
		userName           = readUserName(store);
		userPassword       = readUserPassword(store);
		channelListVersion = readChannelListVersion(store);
		
		// Float.parseFloat throws on null or malformed text, and the catch turns that into -1; for
		// example stored "0.75" gives 0.75f while "loud" gives -1.
		try { videoVolume     = Float.parseFloat(readVideoVolume(store)); } catch (Exception e) { videoVolume = -1; }
		// The "sd" fallback applies only if the read itself throws; whatever the read returns is
		// kept without checks.
		try { videoDefinition = readVideoDefinition(store);               } catch (Exception e) { videoDefinition = "sd"; } //$NON-NLS-1$
		// Same pattern as the volume: text such as "2" parses to 2, and anything Integer.parseInt
		// rejects leaves 0.
		try { videoStretchRatio = Integer.parseInt(readVideoStretchRatio(store)); } catch (Exception e) { videoStretchRatio = 0; };
		// The second argument is the store default for this key and the catch repeats it, so a
		// failing read yields that same value: true for ring, vibrator, notification and list
		// view, false for the two Wi-Fi-only flags.
		try { newMessageRing          = readNewMessageRing(store,true);      } catch (Exception e) { newMessageRing     = true; };
		try { newMessageVibrator      = readNewMessageVibrator(store,true);  } catch (Exception e) { newMessageVibrator = true; };
		try { newMessageNotification  = readNewMessageNotification(store,true);  } catch (Exception e) { newMessageNotification = true; };
		try { onlyWifiDownloadPic     = readOnlyWifiDownloadPic(store,false);} catch (Exception e) { onlyWifiDownloadPic = false; };
		try { onlyWifiPlayVideo       = readOnlyWifiPlayVideo(store,false);  } catch (Exception e) { onlyWifiPlayVideo = false; };
		try { filesystemViewList      = readFilesystemViewList(store,true);  } catch (Exception e) { filesystemViewList = true;  };
	}

	/**
	 * Stored as decimal text to match Integer.parseInt in load; the field changes only after
	 * putString returns, so a write that throws leaves the cache unchanged.
	 */
	public static void setVideoStretchRatio(Context context, int value){
		ConfigStore store = new ConfigStore(context);
		store.putString("VIDEO_STRETCH_RATIO", Integer.toString(value));
		videoStretchRatio = value;
	}
	
	/**
	 * Writes the same key readUserName reads, so the next load restores this name.
	 */
	public static void setUserName(Context context, String userName)
	{
		ConfigStore store = new ConfigStore(context);
		store.putString("LAST_LOGIN_USER_NAME", userName); //$NON-NLS-1$
		AppSettings.userName = userName;
	}
	
	public static void setNewMessageRing(Context context, boolean value){
		ConfigStore store = new ConfigStore(context);
		store.putBoolean("NEW_MESSAGE_RING", value); //$NON-NLS-1$
		newMessageRing = value;

	}
	
	private static boolean readNewMessageRing(ConfigStore store, boolean value){
		return store.getBoolean("NEW_MESSAGE_RING", value);//$NON-NLS-1$
	}
	
	public static String getUserPassword() {
		return userPassword;
	}

	private static String readUserPassword(ConfigStore store)
	{
		return store.getString("LAST_LOGIN_USER_PASSWORD"); //$NON-NLS-1$
	}
	
	public static void setUserPassword(Context context, String userPassword)
	{
		ConfigStore store = new ConfigStore(context);
		store.putString("LAST_LOGIN_USER_PASSWORD", userPassword); //$NON-NLS-1$
		AppSettings.userPassword = userPassword;
	}
	
	public static void setNewMessageVibrator(Context context, boolean value){
		ConfigStore store = new ConfigStore(context);
		store.putBoolean("NEW_MESSAGE_VIBRATOR", value); //$NON-NLS-1$
		newMessageVibrator = value;
	}
	
	private static boolean readNewMessageVibrator(ConfigStore store,boolean value){
		return store.getBoolean("NEW_MESSAGE_VIBRATOR", value);//$NON-NLS-1$
	}
	
	public static String getChannelListVersion() {
		return channelListVersion;
	}

	private static String readChannelListVersion(ConfigStore store)
	{
		return store.getString("LIVE_CHANNELLIST_VERSION"); //$NON-NLS-1$
	}
	
	public static void setChannelListVersion(Context context, String version)
	{
		ConfigStore store = new ConfigStore(context);
		store.putString("LIVE_CHANNELLIST_VERSION", version); //$NON-NLS-1$
		channelListVersion = version;
	}
	public static void setNewMessageNotification(Context context,boolean value){
		ConfigStore store = new ConfigStore(context);
		store.putBoolean("NEW_MESSAGE_NOTIFICATION", value); //$NON-NLS-1$
		newMessageNotification = value;
	}
	
	private static boolean readNewMessageNotification(ConfigStore store,boolean value){
		return store.getBoolean("NEW_MESSAGE_NOTIFICATION", value);//$NON-NLS-1$
	}
	
	private static boolean readOnlyWifiDownloadPic(ConfigStore store,boolean value){
		return store.getBoolean("ONLY_WIFI_DOWNLOAD_PIC", value);//$NON-NLS-1$
	}
	private static String readVideoStretchRatio(ConfigStore store){
		return store.getString("VIDEO_STRETCH_RATIO");
	}

	public static int getVideoStretchRatio() {
		return videoStretchRatio;
	}
	
	private static String readVideoVolume(ConfigStore store)
	{
		return store.getString("VIDEO_VOLUME"); //$NON-NLS-1$
	}
	
	public static void setOnlyWifiDownloadPic(Context context, boolean value){
		ConfigStore store = new ConfigStore(context);
		store.putBoolean("ONLY_WIFI_DOWNLOAD_PIC", value); //$NON-NLS-1$
		onlyWifiDownloadPic = value;
	}
	
	private static boolean readOnlyWifiPlayVideo(ConfigStore store,boolean value){
		return store.getBoolean("ONLY_WIFI_PLAY_VIDEO", value);//$NON-NLS-1$
	}
	
	private static String readVideoDefinition(ConfigStore store)
	{
		return store.getString("VIDEO_DEFINITION"); //$NON-NLS-1$
	}
	
	public static void setOnlyWifiPlayVideo(Context context, boolean value){
		ConfigStore store = new ConfigStore(context);
		store.putBoolean("ONLY_WIFI_PLAY_VIDEO", value); //$NON-NLS-1$
		onlyWifiPlayVideo = value;
	}
	
	public static boolean getNewMessageRing() {
		return newMessageRing;
	}
	
	private static boolean readFilesystemViewList(ConfigStore store,boolean value){
		return store.getBoolean("FILESYSTEM_VIEW_LIST", value);//$NON-NLS-1$
	}
	
	public static void setFilesystemViewList(Context context, boolean value){
		ConfigStore store = new ConfigStore(context);
		store.putBoolean("FILESYSTEM_VIEW_LIST", value); //$NON-NLS-1$
		filesystemViewList = value;
	}

	public static boolean getNewMessageVibrator() {
		return newMessageVibrator;
	}

	public static boolean getNewMessageNotification() {
		return newMessageNotification;
	}
	
	public static boolean getOnlyWifiDownloadPic(){
		return onlyWifiDownloadPic;
	}
	
	public static boolean getOnlyWifiPlayVideo(){
		return onlyWifiPlayVideo;
	}
	
	public static boolean getFilesystemViewList(){
		return filesystemViewList;		
	}
}
