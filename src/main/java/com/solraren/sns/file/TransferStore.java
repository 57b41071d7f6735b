/*
 * Keeps per-account transfer tasks on disk and builds the byte frames exchanged between devices.
 * The constructor fixes a root directory with send and accept subfolders. saveTask writes one task
 * as JSON into an md5-named .txt file there, loadTasks reads every .txt back into DownloadFile
 * objects, and refreshTasks re-checks chunk temp files under the root against their stored CRC32.
 * The task-file methods are synchronized on the instance, so saving, loading and deleting through
 * one store do not interleave. encodeMessage and encodeChunk share a 16-byte prefix of magic,
 * header CRC, header length and payload length.
 */
package com.solraren.sns.file;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lanvitia.user.util.StreamUtils;

public class TransferStore {
    /**
     * The four bytes every frame from encodeMessage and encodeChunk starts with; the array is
     * public and shared, so changing it changes every later frame.
     */
    public static byte[] magic = "FW01".getBytes(); 
    public static String charset = "UTF-8";
    private final String rootDir;
    private final String sendDir;
    private final String acceptDir;
    
    /**
     * When external storage is mounted its path replaces the proxyRoot argument, so proxyRoot is
     * only a fallback; with account 7 the root becomes <storage>/mywa/7/, with send/ and accept/
     * beneath it.
     */
    public TransferStore(int account,String proxyRoot) {
        //sd卡根目录
        
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            proxyRoot = Environment.getExternalStorageDirectory().getPath();
        }
        
        rootDir = proxyRoot+"/mywa/"+account+"/";
        File file = new File(rootDir);
        if(!file.exists()){
            try {
                file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        sendDir = proxyRoot+"/mywa/"+account+"/"+"send"+"/";
        File sendDirFile = new File(sendDir);
        if(!sendDirFile.exists()){
            // mkdir creates one level only, which works because rootDir was created just above; a
            // failure returns false and is not reported, so later writes into the folder would
            // fail instead.
            sendDirFile.mkdir();
        }
        
        acceptDir = proxyRoot+"/mywa/"+account+"/"+"accept"+"/";
        File acceptDirFile = new File(acceptDir);
        if(!acceptDirFile.exists()){
            acceptDirFile.mkdir();
        }
    }
    
    
    
    // 文件CRC32校验方法
    public long fileCrc32(File file) throws IOException
    {
        // Reads the file in 8 KB pieces and feeds each into one CRC32; the stream is closed in the
        // finally block even when a read throws, and the IOException still reaches the caller.
        CRC32 crc = new CRC32();
        int cnt;
        byte[] buffer = new byte[8192];
        BufferedInputStream cin = null;
        try
        {
            cin = new BufferedInputStream(new FileInputStream(file));
            // read returns -1 at end of file, ending the loop; an empty file never enters it and
            // yields a CRC of 0.
            while ((cnt = cin.read(buffer)) > 0)
            {
                crc.update(buffer, 0, cnt);
            }
        }
        finally
        {
            StreamUtils.close(cin);
        }

        return crc.getValue();
    }
    
    // byte数组CRC32校验方法
    public long bytesCrc32(byte[] data)
    {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }
    
    public String getRootDir()
    {
        return rootDir;
    }
    
    //构造命令或者报文
    public String buildCommand(int cmdCode,JSONObject parm) throws JSONException
    {
        // Produces {"cmd":cmdCode,"parm":{...}} as text, leaving out "parm" entirely when parm is
        // null.
        JSONObject cmd=new JSONObject();
        cmd.put("cmd", cmdCode);
        if (parm != null)
        {
            cmd.put("parm", parm);
        }
        return cmd.toString();
    }
    
    /**
     * 把List<DownloadFile>转换成json字符串，如果列表为null，则仅转换fd
     */
    public String tasksToJson(List<DownloadFile> slist, DownloadFile fd)
    {
        // With a list the output is a JSON array, and an empty list gives "[]"; with a null list
        // fd alone is wrapped, giving one bare object, which is the form saveTask stores and
        // loadTasks parses, so fd must then be non-null.
        StringBuffer json = new StringBuffer();

        boolean isList = false;
        if (slist == null)
        {
            slist = new ArrayList<DownloadFile>();
            slist.add(fd);
        }
        else
        {
            isList = true;
        }

        if(isList)
        {
            json.append("[");
        }

        for (int i = 0; i < slist.size(); i++)
        {
            // DownloadFile
            DownloadFile file = slist.get(i);

            json.append("{");

            // Every value, numbers and booleans included, is written inside quotes and without
            // escaping; loadTasks reads them back with getLong and getBoolean, relying on org.json
            // converting such strings.
            json.append("\"fileID\":\"" + file.getFileId() + "\",");
            json.append("\"localFilePath\":\"" + file.getFilePath() + "\",");
            json.append("\"remoteFilePath\":\"" + file.getUrl() + "\",");

            json.append("\"fileSize\":\"" + file.getSize() + "\",");
            // Keys and getters pair as start=isUploadable, pause=isFinished, finish=isPaused;
            // loadTasks reads them back with the same pairing, so both places must change
            // together.
            json.append("\"start\":\"" + file.isUploadable() + "\",");
            json.append("\"pause\":\"" + file.isFinished() + "\",");
            json.append("\"finish\":\"" + file.isPaused() + "\",");

            json.append("\"tempDir\":\"" + file.getMd5() + "\",");
            json.append("\"myDeviceName\":\"" + file.getRemark() + "\",");
            json.append("\"otherDeviceName\":\"" + file.getExtra() + "\",");

            json.append("\"fileFragmentationList\":[");
            for (int j = 0; j < file.getBlocks().size(); j++)
            {
                // FileChunk
                FileChunk chunk = file.getBlocks().get(j);
                json.append("{");
                json.append("\"sid\":\"" + chunk.getChunkId() + "\",");
                json.append("\"crc\":\"" + chunk.getCrc() + "\",");
                json.append("\"pos\":\"" + chunk.getPosition() + "\",");
                json.append("\"siz\":\"" + chunk.getSize() + "\",");
                json.append("\"compe\":\"" + chunk.isCompleted() + "\",");
                json.append("\"upload\":\"" + chunk.isUploaded() + "\"");
                json.append("}");

                // A comma follows every chunk except the last, so three chunks give
                // {..},{..},{..}; the outer loop does the same for tasks.
                if (j == file.getBlocks().size() - 1)
                {
                    // same with if(j!=file.getBlocks().size()-1)
                }
                else
                {
                    json.append(",");
                }
            }

            json.append("]");
            json.append("}");

            if (i == slist.size() - 1)
            {
                // same with if(i!=slist.size()-1)
            }
            else
            {
                json.append(",");
            }
        }
        if(isList)
        {
            json.append("]");
        }

        return json.toString();
    }
    
    // 枚举传输中的任务，可判断块是否传送完毕
    public synchronized List<DownloadFile> refreshTasks(boolean accept)
    {
        // refreshTasks(true) reads the send folder and returns it as saved. refreshTasks(false)
        // reads the accept folder and resets each chunk's completed flag from its temp file. An
        // exception stops checking the remaining chunks but the list is still returned.
        List<DownloadFile> klist = loadTasks(accept);

        // 下载文件时校验块信息
        if(!accept)
        {
            try
            {
                for (DownloadFile file : klist)
                {
                    for (FileChunk block : file.getBlocks())
                    {
                        boolean e = new File(getRootDir() + file.getMd5()).exists();
                        if (e)
                        {
                            // A chunk at position 1048576 of size 65536 for md5 abc is looked for
                            // at <root>abc/1048576_65536.temp.
                            File fp = new File(getRootDir() + file.getMd5() + "/" + block.getPosition() + "_" + block.getSize()
                                    + ".temp");
                            boolean sl = fp.exists();
                            // A missing temp file or folder leaves the flag loaded from the task
                            // file unchanged, so only chunks with data on disk are re-evaluated.
                            if (sl)
                            {
                                long n = fileCrc32(fp);
                                if (n != block.getCrc())
                                {
                                    block.setCompleted(false);
                                }
                                else
                                {
                                    block.setCompleted(true);
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
        }
        return klist;
    }
    
    /**
     * 读取文件传送队列
     * 
     * @param isUpload
     *            是否是上传队列
     */
    private synchronized List<DownloadFile> loadTasks(boolean isUpload)
    {
        // true selects the send folder and false the accept folder; a missing folder returns an
        // empty list. Only names ending in .txt are read, one task per file, in listFiles order.
        List<DownloadFile> result = new ArrayList<DownloadFile>();
        FileReader fr = null;
        BufferedReader br = null;
        try
        {
            File f = null;
            if (isUpload)
            {
                f = new File(sendDir);
            }
            else
            {
                f = new File(acceptDir);
            }

            if (f.exists())
            {
                File[] filelist = f.listFiles();
                for (int i = 0; i < filelist.length; i++)
                {
                    File temp = filelist[i];

                    String fileName = temp.getName();

                    // Lines are joined without separators, which suits JSON saved on one line as
                    // saveTask writes it.
                    if (fileName.endsWith(".txt"))
                    {
                        fr = new FileReader(temp);
                        br = new BufferedReader(fr);
                        StringBuffer strTemp = new StringBuffer();
                        String lineStr = null;
                        do
                        {
                            lineStr = br.readLine();
                            if (lineStr != null)
                            {
                                strTemp.append(lineStr);
                            }
                            else
                            {
                                // The reader is closed at end of file so the next file can reuse
                                // fr and br; the inner catch lets one bad file be skipped without
                                // ending the scan.
                                br.close();
                                // 构成一个任务
                                try
                                {
                                DownloadFile fdlf = new DownloadFile();
                                JSONObject rootjSONObject = new JSONObject(strTemp.toString());
                                fdlf.setFileId(rootjSONObject.getString("fileID"));
                                fdlf.setFilePath(rootjSONObject.getString("localFilePath"));
                                fdlf.setUrl(rootjSONObject.getString("remoteFilePath"));
                                fdlf.setMd5(rootjSONObject.getString("tempDir"));
                                fdlf.setSize(rootjSONObject.getLong("fileSize"));
                                fdlf.setUploadable(rootjSONObject.getBoolean("start"));
                                fdlf.setFinished(rootjSONObject.getBoolean("pause"));
                                fdlf.setPaused(rootjSONObject.getBoolean("finish"));
                                fdlf.setRemark(rootjSONObject.getString("myDeviceName"));
                                fdlf.setExtra(rootjSONObject.getString("otherDeviceName"));

                                // Without a fragment list the task keeps whatever chunk list a
                                // fresh DownloadFile has.
                                if (rootjSONObject.isNull("fileFragmentationList") == false)
                                {
                                    JSONArray ja = rootjSONObject.getJSONArray("fileFragmentationList");
                                    List<FileChunk> list = new ArrayList<FileChunk>();
                                    for (int j = 0; j < ja.length(); j++)
                                    {
                                        JSONObject jo = ja.getJSONObject(j);
                                        FileChunk block = new FileChunk();
                                        block.setChunkId(jo.getString("sid"));
                                        block.setPosition(jo.getLong("pos"));
                                        block.setSize(jo.getLong("siz"));
                                        block.setCrc(jo.getInt("crc"));
                                        block.setCompleted(jo.getBoolean("compe"));
                                        block.setUploaded(jo.getBoolean("upload"));
                                        list.add(block);
                                    }
                                    fdlf.setBlocks(list);
                                }
                                result.add(fdlf);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                        while (true);
                    }
                }

            }
        }
        catch (Exception e)
        {
            // An unreadable file ends the whole scan; tasks parsed before it are still returned. A
            // malformed file is skipped.
            e.printStackTrace();
        }
        finally
        {
            // fr and br hold only the last file opened, so this closes a reader left open when a
            // read fails mid-file.
            if (fr != null)
            {
                try
                {
                    fr.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (br != null)
                    {
                        try
                        {
                            br.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return result;
    }
    
    //保存一个任务
    public synchronized void saveTask(DownloadFile f,boolean isUpload)
    {
        // The file name comes from the task's md5, so saving again overwrites the earlier copy and
        // two tasks sharing an md5 share one file.
        FileOutputStream fos = null;
        try
        {
            File localFile = null;
            if (isUpload)
            {
                localFile = new File(sendDir + f.getMd5() + ".txt");
            }
            else
            {
                localFile = new File(acceptDir + f.getMd5() + ".txt");
            }

            //创建文件输出流
            fos = new FileOutputStream(localFile);
            // Writes the single-object form; getBytes here and FileReader in loadTasks both use
            // the platform default charset, so the two stay consistent.
            fos.write(tasksToJson(null, f).getBytes());
            fos.flush();
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }finally
        {
            if(fos != null){
                try
                {
                    fos.close();
                }
                catch (IOException e) 
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public byte[] encodeMessage(String s)
    {
        byte[] utfData;
        try
        {
            utfData = s.getBytes(TransferStore.charset);
        }
        catch (UnsupportedEncodingException ke)
        {
            throw new InternalError("impossible ex");
        }

        // Frame: "FW01", 4-byte big-endian CRC32 of the UTF-8 header, header length, a zero
        // payload length, then the header bytes; header "{}" gives 16 + 2 = 18 bytes.
        ByteArrayOutputStream outBuf = new ByteArrayOutputStream(utfData.length + 16);
        DataOutputStream out = new DataOutputStream(outBuf);

        // The cast keeps all 32 bits of the unsigned CRC, so 0xFFFFFFFF becomes -1 yet is written
        // as the same four bytes.
        int crc = (int) this.bytesCrc32(utfData);
        int headLen = utfData.length;

        try
        {
            out.write(TransferStore.magic);
            out.writeInt(crc);
            out.writeInt(headLen);
            out.writeInt(0);
            out.write(utfData);
            out.flush();
            out.close();
            outBuf.close();
        }
        catch (IOException ie)
        {
            throw new InternalError("impossible ex");
        }

        return outBuf.toByteArray();
    }
    
    public byte[] encodeChunk(String s, byte[] data, int index, int size)
    {
        byte[] utfData;
        try
        {
            utfData = s.getBytes(TransferStore.charset);
        }
        catch (UnsupportedEncodingException ke)
        {
            throw new InternalError("impossible ex");
        }

        // Same prefix as encodeMessage, but the fourth int is size and the size bytes of data
        // starting at index follow the header; the CRC covers only the header, not these data
        // bytes.
        ByteArrayOutputStream outBuf = new ByteArrayOutputStream(utfData.length + 16);
        DataOutputStream out = new DataOutputStream(outBuf);

        int crc = (int) this.bytesCrc32(utfData);
        int headLen = utfData.length;

        try
        {
            out.write(TransferStore.magic);
            out.writeInt(crc);
            out.writeInt(headLen);
            out.writeInt(size);
            out.write(utfData);
            // An index or size outside data throws IndexOutOfBoundsException, which the
            // IOException handler does not catch.
            out.write(data, index, size);
            out.flush();
            out.close();
            outBuf.close();
        }
        catch (IOException ie)
        {
            throw new InternalError("impossible ex");
        }

        return outBuf.toByteArray();
    }
    
    //删除一个任务(文件)
    public synchronized void deleteTask(DownloadFile f,boolean isUpload){
        // Removes the md5-named task file from the chosen folder; an absent file is a no-op, and a
        // failed delete goes unreported.
        try
        {
            File localFile = null;
            if (isUpload)
            {
                localFile = new File(sendDir + f.getMd5() + ".txt");
            }
            else
            {
                localFile = new File(acceptDir + f.getMd5() + ".txt");
            }
            if (localFile.exists())
            {
                localFile.delete();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
