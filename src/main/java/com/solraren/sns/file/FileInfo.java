/*
 * Holds one file's id, local path, size and remote path, and converts it to and from a JSONObject
 * under the short keys fid, fp, fs and rp, which readJson and toJson must keep in step.
 */
package com.solraren.sns.file;

import org.json.JSONObject;

public class FileInfo {

    private String fileId;
    private String localPath;
    private long fileSize;
    private String remotePath;
    
    public FileInfo()
    {
        
    }
    
    public FileInfo(String fileId,String localPath,long fileSize,String remotePath)
    {
        this.fileId = fileId;
        this.localPath = localPath;
        this.fileSize = fileSize;
        this.remotePath = remotePath;
    }
    
    public String getFileId()
    {
        return fileId;
    }
    
    /**
     * Fields are assigned in order, so a missing or mistyped key leaves the fields before it
     * updated and the rest at their old values; the exception is only printed.
     */
    public void readJson(JSONObject jo)
    {
        try
        {
            fileId = jo.getString("fid");
            localPath = jo.getString("fp");
            fileSize = jo.getLong("fs");
            remotePath = jo.getString("rp");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public String getLocalPath()
    {
        return localPath;
    }
    
    public long getFileSize()
    {
        return fileSize;
    }
    
    public String getRemotePath()
    {
        return remotePath;
    }
    
    /**
     * Returns null instead of throwing if building fails, so callers must check the result.
     */
    public JSONObject toJson()
    {
        JSONObject jo = null;
        try
        {
            jo = new JSONObject();
            jo.put("fid", fileId);
            jo.put("fp", localPath);
            jo.put("fs", fileSize);
            jo.put("rp",remotePath);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            jo = null;
        }
        return jo;
    }
}
