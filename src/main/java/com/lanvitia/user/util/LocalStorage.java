/*
 * Persists app state in two places: single string values in the app's SharedPreferences through
 * PrefStore, and token, error and P2P data as text files under the app's files directory. Token
 * maps and P2P lists are saved as JSON and later read back into AppConfig by loadToken and
 * loadP2pInfo. saveToken also writes the device-type map to preferences, where loadToken restores
 * it from. Every method logs or prints its errors instead of throwing, so callers cannot tell
 * whether a save or load succeeded.
 */
package com.lanvitia.user.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.lanvitia.user.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalStorage {


	
	/**
	 * @param context
	 * @param key
	 *            获取键值
	 * @param value
	 *            值数据
	 */
	public static void saveValue(Context context, String key, String value) {
		// Any failure is only logged, and the caller is not told whether anything was stored.
		try {

			// A new PrefStore is created on each call. With a null context it holds no
			// preferences, so get returns null and put does nothing.
			PrefStore prefStore = new PrefStore(context);
			String temp = prefStore.get(key);
			if (temp != null) {
				temp += "\n";
				temp += value;
			}

			// What gets written is exactly value, replacing whatever was stored under key before.
			prefStore.put(key, value);
		} catch (Exception ex) {
			Logger.error("saveValue failed for key " + key + ": " + ex.getMessage());
		}
	}

	/**
	 * 从SharedPreferences中根据键名获取值
	 * 
	 * @param context
	 * @param key
	 * @return 返回键值
	 */
	public static String getValue(Context context, String key) {
		String strValue = null;
		try {
			PrefStore prefStore = new PrefStore(context);
			// For a missing key PrefStore returns an empty string, not null, so null here means
			// only that no preferences were available.
			if (prefStore.get(key) != null) {
				strValue = prefStore.get(key);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return strValue;
	}   
	

	public static void loadToken(){
		FileReader fr=null;
		BufferedReader br =null;
		try{
			//*******加载设备类型映射表****************************************** 
			{
				Map<String,Short> map=new HashMap<String,Short>();
				String json=LocalStorage.getValue(AppConfig.getContext(),"deviceTypeMap");
				// Both checks are needed because a key that was never saved comes back from
				// getValue as an empty string.
				if((json!=null)&&!"".equals(json)){
					JSONObject jo=null;
					try{
						jo=new JSONObject(json);
						Iterator<String> it=jo.keys();
						while(it.hasNext()){
							String key=it.next();
							// Each value is read as an int and narrowed to short, so an
							// out-of-range number wraps: 70000 becomes 4464.
							map.put(key, (short)jo.getInt(key));
						}
						// The map is installed only if every entry parsed. A parse error is
						// swallowed by the inner catch, which keeps the earlier map, and the token
						// load still runs.
						AppConfig.setTokenDeviceTypes(map);
					}catch(Exception ex){						
					}				
				}
				
			}
			//******************加载设备类型映射表******************
			
			String content=AppConfig.getContext().getFilesDir().getPath();

			//*****************加载token信息***********************
			File file=new File(content+"/token.txt");
			// A missing token.txt throws here and lands in the outer catch, which leaves
			// AppConfig's token unchanged.
			fr=new FileReader(file);
			br=new BufferedReader(fr);
			StringBuffer sb=new StringBuffer();
			String tmp=null;
			// Lines are joined without separators, which suffices for the single-line JSON that
			// saveToken writes.
			while((tmp=br.readLine())!=null){
				sb.append(tmp);
			}
			
			Logger.info("oldToken length:"+sb.length());
			
			JSONObject jsonObj=new JSONObject(sb.toString());
			Map<String,Object> token=new HashMap<String,Object>();
		    Iterator<String> it=jsonObj.keys();
		    while(it.hasNext()){
		    	String key=it.next();
		    	// Values are taken with getString, so numbers saved by saveToken come back as
		    	// strings; for example, 3 returns as "3".
		    	token.put(key, jsonObj.getString(key));
		    }
		    
		    AppConfig.setToken(token);
		    //*****************加载token信息***********************
		    
		}catch(Exception ex){
			Logger.error( "无法获取到本地的token");
		}finally{
			// The buffered reader is closed before the FileReader it wraps.
			StreamUtils.closeQuietly(br);
			StreamUtils.closeQuietly(fr);		
		}
	}
	 
	

	/**
	 * 持久化用户错误信息.
	 * 
	 * @param value
	 *            必须为字符串
	 */
	public static void saveUserError(String value) {
		FileWriter  fw=null;
		try{
			String content=AppConfig.getContext().getFilesDir().getPath();
			// The false flag truncates the file, so only the latest error text is kept.
			fw=new FileWriter(new File(content+"/userError.txt"), false);
			fw.write(value);
			fw.flush();
		}catch(Exception ex){
			Logger.error("本地写错误信息出错!");
		}finally{
			StreamUtils.closeQuietly(fw);
		}
	}

	
	
	public static void saveP2pInfo(List<Map<String,Object>> p2pInfo){
		FileWriter  fw=null;
		try{
			String content=AppConfig.getContext().getFilesDir().getPath();
			JSONArray ja=new JSONArray();
			// Each map becomes one JSON object inside a single array, which is the shape
			// loadP2pInfo reads back.
			for(Map<String,Object> oneOfP2p:p2pInfo){
				JSONObject jo=new JSONObject();
				for(Map.Entry<String,Object> entry:oneOfP2p.entrySet()){
					jo.put(entry.getKey(), entry.getValue());
				}
				ja.put(jo);
			}
			fw=new FileWriter(new File(content+"/p2pInfo.txt"));
			fw.write(ja.toString());
			fw.flush();
		}catch(Exception ex){
			Logger.error("保存p2p信息到本地出错!");
		}finally{
			StreamUtils.closeQuietly(fw);
		}
	   
	}
	
	
	/**
	 * Writes the token to token.txt first, then stores the device-type map in preferences. If
	 * getTokenDeviceTypes returns null, the token file has already been written by the time the
	 * loop fails.
	 */
	public static void saveToken(Map<String,Object> token){
		FileWriter fw=null;
		try{
			String content=AppConfig.getContext().getFilesDir().getPath();
			
			JSONObject jsonObj=new JSONObject();
			for(Map.Entry<String,Object> entry:token.entrySet()){
				jsonObj.put(entry.getKey(), entry.getValue());			
			}
			
			fw=new FileWriter(new File(content+"/token.txt"));
			fw.write(jsonObj.toString());
			fw.flush();
			
			//*******持久化设备类型映射表****************************************** 
			jsonObj=new JSONObject();
			Map<String,Short> deviceMap=AppConfig.getTokenDeviceTypes();
			for(Map.Entry<String, Short> entry:deviceMap.entrySet()){
				jsonObj.put(entry.getKey(), entry.getValue());
			}			
			// The map goes to preferences rather than to a file because loadToken reads it back
			// from the deviceTypeMap preference key.
			LocalStorage.saveValue(AppConfig.getContext(),"deviceTypeMap", jsonObj.toString());
			//******************持久化设备类型映射表******************			
			
		}catch(Exception ex){
			Logger.error("保存token到本地出错"+ex.getMessage());
		}finally{
			StreamUtils.closeQuietly(fw);
		}
	}

	
	public static void loadP2pInfo(){
		FileReader fr=null;
		BufferedReader br =null;
		try{
			String content=AppConfig.getContext().getFilesDir().getPath();
			fr=new FileReader(new File(content+"/p2pInfo.txt"));
			br=new BufferedReader(fr);
			StringBuffer sb=new StringBuffer();
			String tmp=null;
			while((tmp=br.readLine())!=null){
				sb.append(tmp);
			}
			
			JSONArray jsonObj=new JSONArray(sb.toString());
			List<Map<String,Object>> p2pInfo=new ArrayList<Map<String,Object>>();
		    // A non-object element makes getJSONObject throw. That aborts the whole load and
		    // leaves AppConfig's P2P list unchanged.
		    for(int i=0,len=jsonObj.length();i<len;i++){
		    	JSONObject jo=jsonObj.getJSONObject(i);
		    	Map<String,Object> oneOfP2p=new HashMap<String,Object>();
		    	for(Iterator<String>it=jo.keys();it.hasNext();){
		    		String key=it.next();
		    		oneOfP2p.put(key, jo.getString(key));
		    	}
		    	p2pInfo.add(oneOfP2p);
		    }
		    
		    // Installed only after every entry has converted; all values arrive as strings
		    // whatever their saved JSON type, so a saved port 5000 loads as "5000".
		    AppConfig.setP2pInfo(p2pInfo);
		}catch(Exception ex){
			Logger.error("无法获取到本地的p2p信息!");
		}finally{
			StreamUtils.closeQuietly(br);
			StreamUtils.closeQuietly(fr);		
		}
	}
	
	
}
