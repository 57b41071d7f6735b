/*
 * Holds one process-wide map from String keys to TaskRecord entries, shared through a static
 * getter.
 */
package com.lanvitia.user.cache;

import com.lanvitia.user.vo.TaskRecord;

import java.util.HashMap;
import java.util.Map;

public class RequestCache
{
    private static Map<String,TaskRecord> cache=new HashMap<String,TaskRecord>();
    
    
    public static Map<String,TaskRecord> getCache(){
    	synchronized(cache){
    		return cache;
    	}
    }

    
    
}
