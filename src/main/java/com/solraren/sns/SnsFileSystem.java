/*
 * Serves a virtual file tree over the device's storage volumes to peer devices as JSON commands,
 * and also sends the same commands to peers and turns their replies into events. refreshRoots
 * builds one root FileEntry per detected volume, with a virtual path such as /sdcard0/. Each
 * directory's children are read from disk on demand and cached in its entry, so a file can be
 * found only after its parent directory has been loaded. Incoming requests go through
 * handleCommand, which runs ls, mkdir, rm, mv or cp against that tree and answers with a response
 * tagged with the request's message id. The send methods build requests tagged with a generated
 * id, and handleResponse dispatches peer replies through SNSManager. init must come first: it
 * stores the Context that volume lookup needs, starts this thread's looper with a FileHandler, and
 * registers a MediaReceiver for mount changes.
 */
package com.solraren.sns;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton that is also the thread whose looper runs the FileHandler; getInstance
 * hands out the one object and init starts it.
 */
public class SnsFileSystem extends Thread {
    private static SnsFileSystem instance = null;
    
    String tag = "SNSFileSystem";
    
    /**
     * Its only use is as the what value of the first message posted to the handler in run.
     */
    private final int bufferSize = 256;
    private Handler handler = null;
    /**
     * Virtual top-level entries, one per storage volume, each with path "/name/". refreshRoots
     * rebuilds this same list in place, and getRoots returns it directly, so holders of the list
     * see rebuilds.
     */
    private List<FileEntry> roots = new ArrayList<FileEntry>();
    private final char kind = 'C';
    private final boolean debug = false;
    /**
     * Format of every modified value sent in ls results; peers receive this text as is in the "t"
     * field.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
        "yyyy-MM-dd HH:mm:ss");
    private Context context = null;
    /**
     * Guards the start() call in init, since a Thread may be started only once.
     */
    private boolean started = false;
    MediaReceiver receiver = null;
    /**
     * Mixed into each request id; only changed inside the synchronized generateRequestId.
     */
    private int requestSeq = 0;
    
    // 不作为存储根目录的挂载点
    private String[] excludedPaths = { "/mnt/secure", "/mnt/obb", "/mnt/asec",
        "/mnt/private" };
    
    /**
     * Private so the only instance is the one created by getInstance.
     */
    private SnsFileSystem() {
    }
    
    /**
     * Reads the result code "c" of a reply; a missing or non-integer value yields 99, the same
     * code the handlers use for a generic failure.
     */
    private int getCode(JSONObject obj) {
        int code = 99;
        try {
            code = obj.getInt("c");
        } catch (Exception e) {
        }
        return code;
    }
    
    /**
     * Creates the instance on first call and returns that same object afterwards.
     */
    public static SnsFileSystem getInstance() {
        if (instance == null) {
            instance = new SnsFileSystem();
        }
        return instance;
    }
    
    /**
     * Matches by exact name among already loaded children only; a directory whose children are
     * still null yields null rather than being read from disk.
     */
    private FileEntry findChild(FileEntry fe, String path) {
        if (fe == null || fe.children == null || path == null) {
            return null;
        }
        Iterator<FileEntry> i = fe.children.iterator();
        while (i.hasNext()) {
            FileEntry sub = i.next();
            if (path.equals(sub.name))
                return sub;
        }
        
        return null;
    }
    
    /**
     * Depth-first search by virtual path that descends only into already loaded children and never
     * triggers a load.
     */
    private FileEntry findByPath(List<FileEntry> subEntries, String path) {
        Iterator<FileEntry> i = subEntries.iterator();
        while (i.hasNext()) {
            FileEntry fileEntry = i.next();
            if (path.equals(fileEntry.path))
                return fileEntry;
            // Recurses into an entry when the target merely contains its path, e.g.
            // "/sdcard0/DCIM/a/" contains "/sdcard0/" and then "/sdcard0/DCIM/", so the search
            // walks down one level per match.
            if (path.contains(fileEntry.path) && fileEntry.children != null) {
                FileEntry fe = findByPath(fileEntry.children, path);
                if (fe != null) {
                    return fe;
                }
            }
        }
        return null;
    }
    
    /**
     * Wraps a command in the request envelope: t=device, act=req, tg=the generated id, dt=the
     * command. Returns null if building throws.
     */
    private String buildRequest(JSONObject cmd, String id) {
        String ret = null;
        try {
            JSONObject req = new JSONObject();
            req.put("t", "device");
            req.put("act", "req");
            req.put("tg", id);
            req.put("dt", cmd);
            ret = req.toString();
        } catch (Exception e) {
        }
        return ret;
    }
    
    /**
     * Result object holding only the code c. Codes used here: 0 success, 1 bad parameters or
     * unknown path, 2 not a directory, 5 source missing, 7 target exists, 8 directory exists, 99
     * other failure.
     */
    private JSONObject buildResult(int c) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            
            obj.put("c", c);
        } catch (Exception e) {
            obj = null;
        }
        return obj;
    }
    
    /**
     * Reads a directory's entries from disk once and caches them. An entry that is not a
     * directory, or whose children are already set, is left as is; callers reset children to null
     * to force a reread.
     */
    private void loadChildren(FileEntry fe) {
        if (fe == null)
            return;
        if (fe.children != null)
            return;
        if (!fe.isDirectory) {
            return;
        }
        
        // The list exists before the loop, so an exception partway through keeps the entries added
        // so far.
        fe.children = new ArrayList<FileEntry>();
        try {
            File[] files = new File(fe.localPath).listFiles();
            // listFiles returns null when the directory cannot be read; children go back to null
            // so a later call tries again instead of caching an empty listing.
            if (files == null) {
                fe.children = null;
                return;
            }
            for (File file : files) {
                FileEntry tmpEntry = new FileEntry();
                tmpEntry.name = file.getName();
                tmpEntry.isDirectory = file.isDirectory();
                tmpEntry.localPath = file.getAbsolutePath();
                // The virtual path extends the parent's path, with a trailing slash only for
                // directories: under "/sdcard0/DCIM/", folder "x" becomes "/sdcard0/DCIM/x/" and
                // file "a.jpg" becomes "/sdcard0/DCIM/a.jpg".
                tmpEntry.path = fe.path + tmpEntry.name
                    + (tmpEntry.isDirectory ? "/" : "");
                tmpEntry.size = 0;
                tmpEntry.modified = dateFormat.format(new Date(file
                    .lastModified()));
                tmpEntry.children = null;
                fe.children.add(tmpEntry);
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Answers a peer's request: the result object becomes prm next to the trimmed command name,
     * wrapped with the original message id. Missing or empty arguments are only logged and nothing
     * is sent.
     */
    private void sendResponse(JSONObject prmObj, SnsDevice dst, String com, String messageId) {
    	if (com == null || com.equals("") 
    			|| prmObj == null 
    			|| dst == null || messageId == null || messageId.equals("")) {
	            Log.d(tag, "sendRepToDevice-->params error");
            return;
        }
    	
        try {
        	JSONObject cmdObj = new JSONObject();
        	cmdObj.put("cmd", com.trim());
        	cmdObj.put("prm", prmObj);
        	
		    String cmdStr = buildResponse(cmdObj, messageId);
		    SNSManager.getInstance().sendCommandToDevice(dst, cmdStr);
		    Log.d("test", "response : " + cmdStr);
        } catch (Exception e) {
            Log.e(tag, "sendRepToDevice--->Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Same envelope as buildRequest but with act=res, and tg carrying the id of the request being
     * answered.
     */
    private String buildResponse(JSONObject cmd, String messageId) {
        String ret = null;
        try {
            JSONObject rep = new JSONObject();
            rep.put("t", "device");
            rep.put("act", "res");
            rep.put("tg", messageId);
            rep.put("dt", cmd);
            ret = rep.toString();
        } catch (Exception e) {
        }
        return ret;
    }
    
    /**
     * Turns the "l" array of an ls reply into FileEntry objects with only name, isDirectory,
     * modified and size set; absent keys keep FileEntry defaults. A malformed element stops the
     * loop, and the entries before it are returned.
     */
    private List<FileEntry> parseFileList(JSONObject messageObj) {
        List<FileEntry> fileList = new ArrayList<FileEntry>();

        try {
            JSONArray prmArray = messageObj.getJSONArray("l");
            for (int i = 0; i < prmArray.length(); i++) {
                JSONObject fileObj = prmArray.getJSONObject(i);
                FileEntry fileEntry = new FileEntry();
                if (fileObj.has("n")) {
                    fileEntry.name = fileObj.getString("n");
                }
                if (fileObj.has("d")) {
                    fileEntry.isDirectory = fileObj.getBoolean("d");
                }
                if (fileObj.has("t")) {
                    fileEntry.modified = fileObj.getString("t");
                }
                if (fileObj.has("s")) {
                    fileEntry.size = fileObj.getInt("s");
                }
                fileList.add(fileEntry);
            }
        } catch (Exception e) {
        }

        return fileList;
    }
    
    /**
     * Creates directory name inside the directory at virtual path, which must already resolve
     * through findSnsFile.
     */
    private JSONObject mkdir(String path, String name) {
        if (path == null || path.equals("") || name == null
            || name.equals("")) {
            Log.d(tag, "mkdir_result--> params error");
            return buildResult(1);
        }
        
        FileEntry subEntry = findSnsFile(path);
        if (subEntry == null) {
            return buildResult(1);
        }
        
        File file = new File(subEntry.localPath);
        if (!file.exists()) {
            Log.d(tag, "mkdir_result--> path not exists");
            return buildResult(1);
        }
        
        // The name is trimmed first, so the checks below apply to the name that is actually
        // created.
        String dirName = name.trim();
        if (!isPlainName(dirName)) {
            Log.d(tag, "mkdir_result--> params error");
            return buildResult(1);
        }
        
        if (file.isDirectory()) {
            String wholeDirPath = file.getAbsolutePath() + "/" + dirName;
            File subFile = new File(wholeDirPath);
            // An existing file or directory with that name yields 8 without touching the disk.
            if (subFile.exists()) {
                return buildResult(8);
            }
            
            if (subFile.mkdir()) {
                // If the parent was never loaded, loading it now picks up the new directory.
                // Otherwise the new entry is appended so the cache matches the disk without a
                // reread.
                if (subEntry.children == null) {
                    loadChildren(subEntry);
                } else {
                    FileEntry tmpEntry = new FileEntry();
                    tmpEntry.name = subFile.getName();
                    tmpEntry.isDirectory = subFile.isDirectory();
                    tmpEntry.localPath = subFile.getAbsolutePath();
                    tmpEntry.path = subEntry.path + tmpEntry.name
                        + (tmpEntry.isDirectory ? "/" : "");
                    tmpEntry.size = 0;
                    tmpEntry.modified = dateFormat.format(new Date(subFile
                        .lastModified()));
                    subEntry.children.add(tmpEntry);
                }
                return buildResult(0);// success!
                
            }
            
        }

        Log.e(tag, "mkdir_result--> END");
        // Reached when the path is not a directory or mkdir returns false.
        return buildResult(99);

    }
    
    /**
     * Accepts only a single path component, so a name can never point outside its parent: "..",
     * "." and anything with a separator, such as "a/b", are rejected.
     */
    private static boolean isPlainName(String name) {
        return !".".equals(name) && !"..".equals(name)
            && name.indexOf('/') < 0
            && name.indexOf(File.separatorChar) < 0;
    }
    
    /**
     * Deletes a directory tree depth-first and stops at the first failure. A directory is removed
     * only after all its contents are gone, so a failure leaves it and its remaining contents in
     * place. Returns false for anything that is not an existing directory.
     */
    private boolean deleteRecursive(File file) {
        if (file == null || !file.exists() || !file.isDirectory()) {
            return false;
        }
        
        File[] files = file.listFiles();
        if (files == null) {
            return false;
        }
        boolean flag = true;
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteFile(files[i]);
                if (!flag)
                    break;
            } else {
                flag = deleteRecursive(files[i]);
                if (!flag)
                    break;
            }
        }
        
        if (flag) {
            if (file.delete()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Deletes only regular files; directories and missing paths return false.
     */
    public boolean deleteFile(File file) {
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }
    
    /**
     * Last path component with any trailing slash ignored: "/sdcard0/DCIM/" gives "DCIM",
     * "/sdcard0/a.jpg" gives "a.jpg", and "abc" is returned as is.
     */
    private String getFileName(String path) {
        if (path == null) {
            return null;
        } else if (path.endsWith("/")) {
            path = path.substring(0, path.lastIndexOf("/"));
        }
        
        if (path.contains("/")) {
            return path.substring(path.lastIndexOf("/") + 1);
        } else {
            return path;
        }
    }

    /**
     * Mount points from df that exist as paths on this device.
     */
    private List<String> getExistingVolumes() {
        List<String> existedSDs = new ArrayList<String>();
        List<String> mountPoints = listMountPoints();
        for (String mountPoint : mountPoints) {
            File file = new File(mountPoint);
            if (file.exists()) {
                existedSDs.add(mountPoint);
            }
        }
        return existedSDs;
    }
    
    /**
     * Renames the entry at virtual path src to virtual path dst. The parent of dst must resolve,
     * and the last component of dst becomes the new name.
     */
    private JSONObject move(String src, String dst) {
        if (src == null || src.equals("") || dst == null || dst.equals("")) {
            Log.e(tag, "mv_result-->params error");
            return buildResult(1);
        }
        Log.e("test", "mv_result-->src:" + src + "    dst:" + dst);
        FileEntry fileEntry = findSnsFile(src);
        if (fileEntry == null) {
            Log.e(tag, "mv_result-->srcSnsFile is null");
            return buildResult(1);
        }
        
        // "/sdcard0/Music/b.mp3" gives parent "/sdcard0/Music/" and new name "b.mp3".
        String dstParentPath = getParentPath(dst);
        FileEntry dstParentFileEntry = findSnsFile(dstParentPath);
        if (dstParentFileEntry == null) {
            Log.e(tag, "mv_result-->dstParentSnsFile is null,dstParentPath:"
                + dstParentPath);
            return buildResult(1);
        }
        
        File srcFile = new File(fileEntry.localPath);
        Log.e(tag, "mv_result--->src file abs name: " + fileEntry.localPath);
        String dstFileName = getFileName(dst);
        if (dstFileName == null || !isPlainName(dstFileName)) {
            Log.e(tag, "mv_result-->params error");
            return buildResult(1);
        }
        // The local target is built from the destination parent's disk path, not from dst, so the
        // virtual path never reaches the file system directly.
        String dstFileAbsName = dstParentFileEntry.localPath + "/"
            + dstFileName;
        Log.e(tag, "mv_result--->dst file abs name: "
            + dstParentFileEntry.localPath + "/" + dstFileAbsName);
        File dstFile = new File(dstFileAbsName);
        // Checks run in order: a missing source gives 5, an existing target gives 7, and a
        // renameTo that returns false gives 99.
        if (srcFile.exists()) {
            Log.e(tag, "mv_result--->step0");
            if (!dstFile.exists()) {
                Log.e(tag, "mv_result--->step1");
                if (srcFile.renameTo(dstFile)) {// 若要移动目录，则目录下的所有子文件或子目录也应该被同步转移
                    Log.e(tag, "mv_result--->step2");
                    FileEntry srcParentFileEntry = findSnsFile(getParentPath(src));
                    if (srcParentFileEntry != null) {
                        Log.e(tag, "mv_result--->step3");
                        if (srcParentFileEntry.children != null) {
                            Log.e(tag, "mv_result--->step4");
                            // The moved entry leaves its old parent's cache; a new entry is then
                            // created for the destination rather than reusing this one.
                            srcParentFileEntry.children.remove(fileEntry);// 从原先父目录的children中移除
                        }
                    }
                    if (dstParentFileEntry.children == null) {
                        Log.e(tag, "mv_result--->step5");
                        loadChildren(dstParentFileEntry);
                    } else {
                        FileEntry tmp = new FileEntry();
                        tmp.name = dstFile.getName();
                        tmp.isDirectory = dstFile.isDirectory();
                        tmp.localPath = dstFile.getAbsolutePath();
                        tmp.path = dstParentFileEntry.path + tmp.name
                            + (tmp.isDirectory ? "/" : "");
                        tmp.size = 0;
                        tmp.modified = dateFormat.format(new Date(dstFile
                            .lastModified()));
                        dstParentFileEntry.children.add(tmp);
                        Log.e(tag, "mv_result--->step6");
                    }
                    Log.e(tag, "mv_result--->step7");
                    return buildResult(0);
                }
                Log.e(tag, "mv_result--->step10");
                return buildResult(99);
            } else {
                Log.e(tag, "mv_result--->step8");
                return buildResult(7);
            }
        } else {
            Log.e(tag, "mv_result--->step9");
            return buildResult(5);
        }
    }
    
    /**
     * 获取文件路径的上一级路径
     */
    private static String getParentPath(String filePath) {
        // Parent path ending in "/": "/sdcard0/DCIM/a.jpg" and "/sdcard0/DCIM/" both give
        // "/sdcard0/" or "/sdcard0/DCIM/" respectively, and a string with no slash gives null.
        if (filePath.endsWith("/")) {
            filePath = filePath.substring(0, filePath.lastIndexOf("/"));
        }
        
        if (filePath.contains("/")) {
            return filePath.substring(0, filePath.lastIndexOf("/") + 1);
        } else {
            return null;
        }
    }

    /**
     * Volume paths reported by StorageManager, keeping those that exist. The method is looked up
     * by reflection, and any failure, including a null context before init, leaves the list empty.
     */
    private List<String> getStorageVolumes() {
        List<String> sdPaths = new ArrayList<String>();
        try {
            StorageManager manager = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
            
            Method method = manager.getClass().getMethod("getVolumePaths");
            String[] paths = (String[]) method.invoke(manager);
            for (String string : paths) {
                File file = new File(string);
                if (file.exists()) {
                    sdPaths.add(string);
                }
            }
        } catch (Exception e) {
        }

        return sdPaths;
    }
    
    /**
     * Copies the file at virtual path src into the directory at virtual path dst, keeping the
     * source file name. Both must already resolve in the cache.
     */
    private JSONObject copy(String src, String dst) {
        if (src == null || src.equals("") || dst == null || dst.equals("")) {
            return buildResult(1);
        }
        
        FileEntry srcFEntry = findSnsFile(src);
        FileEntry dstFEntry = findSnsFile(dst);
        if (srcFEntry == null || dstFEntry == null) {
            return buildResult(1);
        }
        
        String fileName = getFileName(src);

        File srcFile = new File(srcFEntry.localPath);
        // Example: src "/sdcard0/a.txt" and dst "/sdcard1/docs/" give the target <docs local
        // path>/a.txt.
        File dstFile = new File(dstFEntry.localPath + "/" + fileName);

        // Identical paths or an existing target file give 7 before the source is even checked.
        if (!src.equals(dst) && !dstFile.exists()) {
            
            if (!srcFile.exists()) {
                return buildResult(5);// srcfile not exists
            }
            
            FileInputStream fis = null;
            FileOutputStream fos = null;
            FileChannel fic = null;
            FileChannel foc = null;
            
            try {
                fis = new FileInputStream(srcFile);
                fos = new FileOutputStream(dstFile);
                
                fic = fis.getChannel();
                foc = fos.getChannel();
                
                long done = 0;
                long total = fic.size();
                // transferTo may move fewer bytes than asked, so it repeats from the new offset. A
                // call that moves nothing ends the loop, and the length check below then reports
                // failure.
                while (done < total) {
                    long n = fic.transferTo(done, total - done, foc);
                    if (n <= 0) {
                        break;
                    }
                    done += n;
                }
                // Success requires the copied byte count to equal the source length; any shortfall
                // or exception falls through to 99.
                if (done == srcFile.length()) {
                    if (dstFEntry.children == null) {
                        loadChildren(dstFEntry);
                    } else {
                        FileEntry tmpEntry = new FileEntry();
                        tmpEntry.name = dstFile.getName();
                        tmpEntry.isDirectory = dstFile.isDirectory();
                        tmpEntry.localPath = dstFile.getAbsolutePath();
                        tmpEntry.path = dstFEntry.path + tmpEntry.name
                            + (tmpEntry.isDirectory ? "/" : "");
                        tmpEntry.size = 0;
                        tmpEntry.modified = dateFormat.format(new Date(dstFile
                            .lastModified()));
                        dstFEntry.children.add(tmpEntry);
                    }
                    return buildResult(0);
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing a stream also closes the channel it handed out, so the channel closes
                // that follow add nothing when the stream closes succeed.
                try {
                    if (fis != null) fis.close();
                    if (fic != null) fic.close();
                    
                    if (fos != null) fos.close();
                    if (foc != null) foc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
            }
            return buildResult(99);
        } else {// src = dst or dstFile exists
            return buildResult(7); // file already exists
        }
    }
    
    /**
     * Resolves a virtual path against the cache. Paths ending in "/" are searched directly. For
     * other paths the parent is found first and the name is matched among its loaded children, so
     * a file in a parent that was never listed is not found.
     */
    private FileEntry findSnsFile(String path) {
        if (path.endsWith("/")) {
            return findByPath(roots, path);
        }
        
        String parentPath = getParentPath(path);
        if (parentPath != null) {
        	FileEntry parentEntry = findByPath(roots, parentPath);
            if (parentEntry == null) {
                return null;
            } else if (parentEntry.children != null) {
                String fileName = getFileName(path);
                return findChild(parentEntry, fileName);
            }
        }
        return null;
    }
    
    /**
     * Parses df output into candidate storage mount points: the first column of each line, kept
     * only under /mnt/ or /storage/ and not starting with any excludedPaths prefix (so
     * "/mnt/secure/x" is dropped too).
     */
    private List<String> listMountPoints() {
        List<String> volumes = new ArrayList<String>();
        Process proc = null;
        try {
            proc = Runtime.getRuntime().exec("df");

            BufferedReader is = new BufferedReader(new InputStreamReader(proc
                .getInputStream()));
            String line;
            while ((line = is.readLine()) != null) {
                try {
                    // A line with no space gives indexOf -1, and substring throws; the catch below
                    // skips that line.
                    int nmes = line.indexOf(" ");
                    String mountPoint = line.substring(0, nmes).trim();
                    if (mountPoint.length() > 0) {
                        if (mountPoint.startsWith("/mnt/")
                                || mountPoint.startsWith("/storage/")) {
                            boolean flag = true;
                            for (int i = 0; i < excludedPaths.length; i++) {
                                if (mountPoint.startsWith(excludedPaths[i])) {
                                    flag = false;
                                    break;
                                }
                            }
                            if (flag) {
                                volumes.add(mountPoint);
                            }
                        }
                    }
                } catch (Exception e) {
                    // parsing errors are unimportant
                    continue;
                }
            }
            is.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (proc != null) {
                proc.destroy();
            }
        }
        return volumes;
    }
    
    /**
     * Answers ls. "/" lists the volume roots; any other path must name a directory, which is
     * reread from disk each time. The result holds l, an array of {n, d, t} entries with s only
     * for files, plus c=0.
     */
    private JSONObject list(String path) {
        List<FileEntry> subEntries = null;
        try {
            if ("/".equals(path)) {
                subEntries = roots;
            } else {
              FileEntry fe = findSnsFile(path.trim());
                
                if (fe == null)
                    return buildResult(1);
                if (!fe.isDirectory)
                    return buildResult(2);
                // read again: files may have arrived or gone since the last listing
                fe.children = null;
                loadChildren(fe);
                subEntries = fe.children;
            }
            // Null when listFiles failed during the reload; that case falls through to code 1.
            if (subEntries != null) {
                JSONArray jsonList = new JSONArray();
                Iterator<FileEntry> i = subEntries.iterator();
                while (i.hasNext()) {
                    FileEntry subFileEntry = i.next();
                    JSONObject obj = new JSONObject();
                    obj.put("n", subFileEntry.name);
                    obj.put("d", subFileEntry.isDirectory);
                    obj.put("t", subFileEntry.modified);
                    if (!subFileEntry.isDirectory) {
                        obj.put("s", subFileEntry.size);
                    }
                    jsonList.put(obj);
                }
                JSONObject result = new JSONObject();
                result.put("l", jsonList);
                result.put("c", 0);
                return result;
            }
        } catch (Exception e) {
        }
        return buildResult(1);
    }
    
    /**
     * Rebuilds roots from the volumes that both df and StorageManager report. The list is cleared
     * first, so every cached subtree is dropped and must be loaded again through ls.
     */
    final void refreshRoots() {
        try {
            roots.clear();
            List<String> sdPath = getStorageVolumes();
            List<String> volumes = getExistingVolumes();
            // toybox df (Android 7+) and non-Android hosts name no mount point in the first column
            if (volumes.isEmpty()) {
                volumes.addAll(sdPath);
            }
            
            // Keeps a df mount point only if it contains, or is contained in, some StorageManager
            // path. It walks backwards so remove(i) does not shift unvisited items. Example:
            // "/storage/sdcard1" stays next to "/storage/sdcard1", while "/mnt/media_rw/sdcard1"
            // is dropped.
            if (sdPath.size() > 0) {
                for (int i = volumes.size() - 1; i >= 0; i--) {
                    boolean flag = true;
                    for (int j = 0; j < sdPath.size(); j++) {
                        if (volumes.get(i).contains(sdPath.get(j))
                                || sdPath.get(j).contains(volumes.get(i))) {
                            flag = false;
                            break;
                        }
                    }
                    if (flag) {
                        volumes.remove(i);
                    }
                }
            }
            
            for (int i = 0; i < volumes.size(); i++) {
                FileEntry tmpEntry = new FileEntry();
                // The root's virtual name is the last component of the mount point, e.g.
                // "/storage/sdcard0" becomes "/sdcard0/".
                String rootName = getFileName(volumes.get(i));
                tmpEntry.path = "/" + rootName + "/";
                tmpEntry.name = rootName;
                tmpEntry.localPath = volumes.get(i);
                tmpEntry.isDirectory = true;
                tmpEntry.modified = dateFormat.format(new Date());
                tmpEntry.children = null;
                roots.add(tmpEntry);
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Request id as the hex form of a CRC32 value, so it has at most eight hex digits.
     */
    private synchronized String generateRequestId()
    {
    	// The sequence number keeps ids of requests sent within the same second apart.
    	return Long.toHexString(this.checksum(new Date().toGMTString() + (requestSeq++)));
    }
    
    /**
     * Deletes the file or directory tree at a virtual path and drops its entry from the parent's
     * cache when that parent is loaded.
     */
    private JSONObject remove(String path) {
        if (path == null || path.equals("")) {
            Log.d(tag, "rm_result--->params error");
            return buildResult(1);
        }
        
        FileEntry fileEntry = findSnsFile(path);
        if (fileEntry == null) {
            return buildResult(1);
        }
        
        Log.e(tag, "rm_result--> STEP1,path:" + path + "   snsFile.localPath:"
            + fileEntry.localPath);
        File file = new File(fileEntry.localPath);
        if (!file.exists()) {
            return buildResult(1);
        }
        
        // The parent is looked up before deletion; lookup uses only the cache, so the order does
        // not depend on the disk.
        FileEntry parentEntry = findSnsFile(getParentPath(path));
        if (file.isDirectory() ? deleteRecursive(file) : deleteFile(file)) {
            if (parentEntry != null && parentEntry.children != null) {
                parentEntry.children.remove(fileEntry);
            }
            return buildResult(0);
        }
        return buildResult(99);
    }
    
    /**
     * CRC32 over the string's bytes in the platform default charset, giving a value from 0 to
     * 2^32-1.
     */
    public long checksum(String s) {
        CRC32 cksum = new CRC32();
        cksum.update(s.getBytes());
        return cksum.getValue();
    }

	/**
	 * Asks a peer for a listing of path and returns the id placed in the request's tg field, or
	 * null if anything in the try throws.
	 */
	public String sendList(SnsDevice dst, String path) {
		String id;
        try {
            JSONObject obj = new JSONObject();
            obj.put("cmd", "ls");
            
            JSONObject prmObj = new JSONObject();
            prmObj.put("p", path);
            obj.put("prm", prmObj);
            
            id = generateRequestId();
            String cmdStr = buildRequest(obj, id);
            SNSManager.getInstance().sendCommandToDevice(dst, cmdStr);
        } catch (Exception e) {
            id = null;
        }
    	return id;
	}

	/**
	 * Asks a peer to create directory dir inside path; the id is returned the same way as in
	 * sendList.
	 */
	public String sendMkdir(SnsDevice dst, String path, String dir) {
		String id;
        try {
            JSONObject obj = new JSONObject();
            obj.put("cmd", "mkdir");
            
            JSONObject prmObj = new JSONObject();
            prmObj.put("p", path);
            prmObj.put("n", dir);
            obj.put("prm", prmObj);
            
            id = generateRequestId();
            String cmdStr = buildRequest(obj, id);
            SNSManager.getInstance().sendCommandToDevice(dst, cmdStr);
        } catch (Exception e) {
            id = null;
        }
    	return id;
	}
	
	/**
	 * Resolves the device by name through SNSManager; an unknown name gives null and nothing is
	 * sent.
	 */
	public String sendListBySession(String devId, String path)
	{
		SnsDevice dst = SNSManager.getInstance().getDeviceByName(devId);
		if (dst == null) return null;
		return sendList(dst, path);
	}

	/**
	 * The context is replaced on every call, but the thread and the receiver are set up only on
	 * the first call.
	 */
	public void init(Context context) {
		this.context = context;
        if (!started) {
            start();
            started = true;
            if (receiver == null) {
                receiver = new MediaReceiver(this);
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                filter.addAction(Intent.ACTION_MEDIA_CHECKING);
                filter.addAction(Intent.ACTION_MEDIA_EJECT);
                filter.addAction(Intent.ACTION_MEDIA_REMOVED);
                // Media broadcasts carry a file: data URI, and a filter with no data scheme would
                // not match them.
                filter.addDataScheme("file");
                this.context.registerReceiver(receiver, filter);
            }
        }
	}

	/**
	 * Runs one incoming command and sends its result back under messageId. Returns false only when
	 * cmd, prm or a required parameter is missing or another exception is thrown; in that case no
	 * response is sent. An unknown command is ignored and still returns true.
	 */
	public boolean handleCommand(SnsDevice dst, String messageId, JSONObject obj) {
		boolean ret = true;
		try {
			String cmd = obj.getString("cmd");
            JSONObject prm = obj.getJSONObject("prm");
            
            if ("ls".equals(cmd)) {
                String path = prm.getString("p");
                Log.d("test", "COMMAND : ls " + path);
                sendResponse(list(path), dst, cmd, messageId);
            } else if ("mkdir".equals(cmd)) {
                String path = prm.getString("p");
                String dirName = prm.getString("n");
                Log.d("test", "COMMAND : mkdir " + path);
                sendResponse(mkdir(path, dirName), dst, cmd, messageId);
            } else if ("rm".equals(cmd)) {
                String path = prm.getString("p");
                JSONObject json = remove(path);
                Log.d("test", "COMMAND : rm " + path);
                sendResponse(json, dst, cmd, messageId);
            } else if ("mv".equals(cmd)) {
                String source = prm.getString("src");
                String dest = prm.getString("dst");
                JSONObject json = move(source, dest);
                Log.d("test", "COMMAND : mv " + source + " " + dest);
                sendResponse(json, dst, cmd, messageId);
            } else if ("cp".equals(cmd)) {
                String source = prm.getString("src");
                String dest = prm.getString("dst");
                JSONObject json = copy(source, dest);
                Log.d("test", "COMMAND : cp " + source + " " + dest);
                sendResponse(json, dst, cmd, messageId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
		return ret;
	}
	
	/**
	 * Turns a peer's reply into an SNSManager event chosen by command and by whether c is 0. An ls
	 * reply carries a FileMessage; the other commands carry the message id string. Replies to cp
	 * or unknown commands dispatch nothing but still return true; only a missing cmd or prm
	 * returns false.
	 */
	public boolean handleResponse(SnsDevice dst, String messageId, JSONObject obj) {
		boolean ret = false;
		try {
			String cmd = obj.getString("cmd");
            JSONObject prm = obj.getJSONObject("prm");
            
            if ("ls".equals(cmd)) {
                Log.d("test", "RESPONSE : ls " + prm.toString());
                int code = getCode(prm);
                if (code == 0) {
                    List<FileEntry> fileList = parseFileList(prm);

                    FileMessage msg = new FileMessage();
                    msg.entries = fileList;
                    msg.target = messageId;

                    // On success the parsed entries and the reply's message id travel in the
                    // FileMessage. On failure only the id is sent, with the peer's code as the
                    // first integer argument.
                    SNSManager.getInstance().dispatchEvent(184553473, 0, 0, msg);
                } else {
                    FileMessage msg = new FileMessage();
                    msg.target = messageId;

                    SNSManager.getInstance().dispatchEvent(184553474, code, 0, msg);
                }
            } else if ("mkdir".equals(cmd)) {
                Log.d("test", "RESPONSE : mkdir " + prm.toString());
                int code = getCode(prm);
                if (code == 0) {
                    SNSManager.getInstance().dispatchEvent(184553475, 0, 0, messageId);
                } else {
                    SNSManager.getInstance().dispatchEvent(184553476, 0, 0, messageId);
                }
            } else if ("mv".equals(cmd)) {
                Log.d("test", "RESPONSE : mv " + prm.toString());
                int code = getCode(prm);
                if (code == 0) {
                    SNSManager.getInstance().dispatchEvent(184553481, 0, 0, messageId);
                } else {
                    SNSManager.getInstance().dispatchEvent(184553482, 0, 0, messageId);
                }
            } else if ("rm".equals(cmd)) {
                Log.d("test", "RESPONSE : rm " + prm.toString());
                int code = getCode(prm);
                if (code == 0) {
                    SNSManager.getInstance().dispatchEvent(184553477, 0, 0, messageId);
                } else {
                    SNSManager.getInstance().dispatchEvent(184553478, 0, 0, messageId);
                }
            }
            ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Asks a peer to delete path; the id is returned as in sendList.
	 */
	public String sendRemove(SnsDevice dst, String path) {
		String id;
        try {
            JSONObject obj = new JSONObject();
            obj.put("cmd", "rm");
            
            JSONObject prmObj = new JSONObject();
            prmObj.put("p", path);
            obj.put("prm", prmObj);
            
            id = generateRequestId();
            String cmdStr = buildRequest(obj, id);
            SNSManager.getInstance().sendCommandToDevice(dst, cmdStr);
        } catch (Exception e) {
            id = null;
        }
    	return id;
	}

	/**
	 * Asks a peer to move from to to; the id is returned as in sendList.
	 */
	public String sendMove(SnsDevice dst, String from, String to) {
		String id;
        try {
            JSONObject obj = new JSONObject();
            obj.put("cmd", "mv");
            
            JSONObject prmObj = new JSONObject();
            prmObj.put("src", from);
            prmObj.put("dst", to);
            obj.put("prm", prmObj);
            
            id = generateRequestId();
            String cmdStr = buildRequest(obj, id);
            SNSManager.getInstance().sendCommandToDevice(dst, cmdStr);
        } catch (Exception e) {
            id = null;
        }
    	return id;
	}
	
	/**
	 * Maps a virtual path to a local one through its parent's cached entry: "/sdcard0/DCIM/a.jpg"
	 * with DCIM at "/storage/sdcard0/DCIM" gives "/storage/sdcard0/DCIM/a.jpg". An unresolved
	 * parent or any exception returns the input unchanged.
	 */
	public String resolvePath(String virtual)
	{
		try {
			String parentPath = getParentPath(virtual);
			String name = getFileName(virtual);
			FileEntry parentEntry = findByPath(roots, parentPath);
			if (parentEntry != null) {
				String localPath = parentEntry.localPath;
				// Adds the separator only when missing, so parents with or without a trailing
				// slash join the same way.
				if (!localPath.endsWith("/")) localPath = localPath + "/";
				virtual = localPath + name;
			}
		} catch (Exception e) {
		}
		
		return virtual;
	}
	
	/**
	 * The live internal list, not a copy.
	 */
	public List<FileEntry> getRoots() {
		return roots;
	}

	/**
	 * Sends a notify message whose prm is the JSON text of localPath and remotePath rather than a
	 * nested object. The id is generated after the message is built, so it is returned even if the
	 * send itself throws.
	 */
	public String notifyFileCommand(SnsDevice dst, String localPath, String remotePath) {
		String id = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("t", "device");
            obj.put("act", "notify");
            
            JSONObject cmdObj = new JSONObject();
            cmdObj.put("cmd", "dowFileCommand");
            JSONObject prmObj = new JSONObject();
            prmObj.put("localPath", localPath);
            prmObj.put("remotePath", remotePath);
            cmdObj.put("prm", prmObj.toString());

            obj.put("dt", cmdObj);
            
            id = generateRequestId();
            SNSManager.getInstance().sendCommandToDevice(dst, obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Gives this thread a Looper so that the FileHandler created here is bound to it, posts one
	 * initial message, then blocks in loop processing messages for the rest of the thread's life.
	 */
	@Override
    public void run() {
        Looper.prepare();
        handler = new FileHandler(this);
        handler.sendEmptyMessage(bufferSize);
        Looper.loop();
    }
}
