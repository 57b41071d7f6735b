/*
 * Splits files into fixed 3 MiB chunks for transfer and joins them back. getSplitInfo works out
 * the chunk count and the size of the last chunk. buildFragments turns that into a list of chunks,
 * each with a position, a size and a CRC32. mergeFragments later joins the per-chunk temp files
 * into one file. listTransferTasks reads JSON task records from a send or accept directory through
 * readTaskFiles and drops entries flagged as paused. All methods are static, and fenge is the only
 * shared state, so getSplitInfo and buildFragments chunk the file the same way.
 */
package com.solraren.sns.file;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferFileUtil {
	//以3M为单位分割文件
	private final static long fenge=3*1024*1024;
	/**
	 * 获得要分割文件的大小和要分多少次发送的具体信息
	 * @param uri 所要发送的文件的全路径
	 * @return 文件分割信息
	 */
	public static FileChunkInfo getSplitInfo(String uri){
		FileChunkInfo info = new FileChunkInfo();
		File f = new File(uri);
		long length = f.length();
		//最后一个分片的大小，整除时为一个完整分片
		long lastSize = fenge;
		int index = 0;
		// offset holds the whole file length, index the chunk count, and length only the size of
		// the last chunk.
		info.offset = length;
		// A 7 MiB file gives 7340032/3145728 = 2 full chunks plus a remainder of 1048576, so index
		// is 3 and lastSize is 1 MiB. Exactly 6 MiB gives index 2 with lastSize left at 3 MiB. An
		// empty file still counts as one chunk of size 0.
		if(length<fenge){
			index = 1;
			lastSize = length;
		}else{
			index = (int)(length/fenge);
			if(length%fenge!=0){
				lastSize = length-fenge*index;
				index = index +1;
			}
		}
		info.index = index;
		info.length = lastSize;
		return info;
	}
	/**
	 * 根据所给手机的唯一识别号查出当前手机正在传送的文件
	 */
	public static List<DownloadFile> listTransferTasks(Context context,int imei,boolean isSend) {
		// Task records live on external storage when it is mounted, otherwise in the app's
		// internal files directory.
		String sdcard = null;
		//判断外部存储卡是否挂载
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			sdcard = Environment.getExternalStorageDirectory().getPath();
		} else {
			sdcard = context.getFilesDir().getPath();
		}
		//指定发送和接收文件信息存放的路径
		String sendDir = sdcard + "/mywa/" + imei + "/send/";
		// Both the send and accept directories are created on every call, whichever one is listed.
		File sendfile = new File(sendDir);
		if(!sendfile.exists()){
			sendfile.mkdirs();
		}
		String acceptDir = sdcard + "/mywa/" + imei + "/accept/";
		File acceptfile = new File(acceptDir);
		if(!acceptfile.exists()){
			acceptfile.mkdirs();
		}
		List<DownloadFile> list = null;
		//判断是发送还是接收
		if (isSend) {
			list = TransferFileUtil.readTaskFiles(true, sendDir);
		} else {
			list = TransferFileUtil.readTaskFiles(false, acceptDir);
		}
		//将一些已经完全下载到本地的文件信息筛出来
		for(int i=0;i<list.size();i++){
			DownloadFile download = list.get(i);
			if(download.isPaused()){
				list.remove(i);
				i--;
			}
		}
		return list;
	}

	/**
	 * 根据磁盘上的文件，拼成列表。
	 * @param rootPath 当前传输文件数据存放的基本路径。可以是自有的，也可以是对方的。
	 */
	private static List<DownloadFile> readTaskFiles(boolean isSend, String rootPath) {
		List<DownloadFile> downloadableFileList = new ArrayList<DownloadFile>();

		FileReader fileReader = null;
		BufferedReader bufferedReader = null;

		try {
			File dir = null;
			if (isSend) {
				dir = new File(rootPath);
			} else {
				dir = new File(rootPath);
			}

			//通过遍历找到所有的文本文件，文本文件中存储这一个DownloadFile对象，Json格式
			if (dir.exists()) {
				// Each .txt file holds one JSON task record; other files are ignored.
				File[] files = dir.listFiles();

				for (int i = 0; i < files.length; i++) {
					if (files[i].getName().endsWith(".txt")) {

						fileReader = new FileReader(files[i]);
						bufferedReader = new BufferedReader(fileReader);

						StringBuffer s=new StringBuffer();
						String l;
						while((l=bufferedReader.readLine()) != null){
							s.append(l);
						}
						bufferedReader.close();

						DownloadFile file = new DownloadFile();
						// A record that fails to parse or lacks a required key is skipped by this
						// inner catch, so the remaining files are still read.
						try {
							JSONObject obj = new JSONObject(s.toString());
							file.setFileId(obj.getString("fileID"));
							file.setFilePath(obj.getString("localFilePath"));
							file.setUrl(obj.getString("remoteFilePath"));
							file.setMd5(obj.getString("tempDir"));//数据临时保存的路径
							//获得要发送的文件大小
							file.setSize(obj.getLong("fileSize"));
							//获得要发送的文件的传送信息
							file.setUploadable(obj.getBoolean("start"));
							// The booleans are mapped as written: "pause" goes into finished and
							// "finish" into paused.
							file.setFinished(obj.getBoolean("pause"));
							file.setPaused(obj.getBoolean("finish"));
							file.setRemark(obj.getString("myDeviceName"));
							file.setExtra(obj.getString("otherDeviceName"));
							//将要发送的分片的分片信息
							if (!obj.isNull("fileFragmentationList")) {
								JSONArray a = obj.getJSONArray("fileFragmentationList");
								List<FileChunk> chunks = new ArrayList<FileChunk>();
								for (int j = 0; j < a.length(); j++) {
									JSONObject p = a.getJSONObject(j);
									FileChunk c = new FileChunk();
									c.setChunkId(p.getString("sid"));
									c.setPosition(p.getLong("pos"));
									c.setSize(p.getLong("siz"));
									c.setCrc(p.getInt("crc"));
									c.setCompleted(p.getBoolean("compe"));
									c.setUploaded(p.getBoolean("upload"));

									chunks.add(c);
								}

								file.setBlocks(chunks);
							}
							downloadableFileList.add(file);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			// Any other failure stops the scan, and the records parsed so far are still returned.
			e.printStackTrace();
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (bufferedReader != null) {
						try {
							bufferedReader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		return downloadableFileList;
	}
	/**
	 * 一次性将分片内容写到文件中
	 * Returns false when a chunk is missing or writing fails.
	 */
	public static boolean mergeFragments(String uri,String tempPath,List<FileChunk> chunks){
        OutputStream out = null;
        BufferedOutputStream bufferedOut = null;
        
        try {
			File file = new File(uri);
			out = new FileOutputStream(file);
			bufferedOut = new BufferedOutputStream(out);
			int len = 0;
			byte[] data = new byte[100*1024];
			// Chunks are copied in list order, so the list must be sorted by position for the
			// output to match the source. tempPath is joined to the name without a separator, so
			// it must end with one.
			for(FileChunk chunk:chunks){
				String fileName = chunk.getPosition()+"_"+chunk.getSize();
				File f = new File(tempPath+fileName+".temp");
				// Returning here leaves the output file partly written and the earlier temp files
				// already deleted.
				if(!f.exists()){
					return false;
				}
				InputStream input = new FileInputStream(f);
				try {
					while((len=input.read(data,0,data.length))!=-1){
						bufferedOut.write(data,0,len);
						bufferedOut.flush();
					}
				} finally {
					input.close();
				}
				// Each temp file is removed once its bytes have been copied.
				f.delete();
			}
			File ftempDir = new File(tempPath);
			if(ftempDir.exists()){
				// File.delete removes a directory only when it is empty, so any other files left
				// in tempPath keep it in place.
				ftempDir.delete();
			}
			return true;
		} catch (Exception e1) {
			e1.printStackTrace();
		}finally{
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					if(bufferedOut!=null){
						try {
							bufferedOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return false;
	}
	/**
	 * 生成本地缓存文件分片列表
	 * @param uri 缓存文件路径
	 * @param info 文件分片信息
	 */
	public static List<FileChunk> buildFragments(String uri, FileChunkInfo info) {
		List<FileChunk> chunks = new ArrayList<FileChunk>();
		InputStream in = null;
		BufferedInputStream bufferedIn = null;
		try {
			File file = new File(uri);
			in = new FileInputStream(file);
			bufferedIn = new BufferedInputStream(in);
			byte[] data = new byte[8*1024];
			// The source is read once, front to back. Each chunk's CRC32 covers the next fenge
			// bytes, or info.length bytes for the last chunk, so info must come from getSplitInfo
			// on the same file.
			for (int i = 0; i < info.index; i++) {
				FileChunk chunk = new FileChunk();
				chunk.setChunkId(Integer.toString(i + 1));
				// i * fenge is computed as a long because fenge is long, so positions past 2 GiB
				// do not wrap.
				chunk.setPosition(i * fenge);
				long size = fenge;
				if (i == info.index-1) {
					size = info.length;
				}
				chunk.setSize(size);

				CRC32 checksum = new CRC32();
				if (i == info.index-1) {
					// Each read is capped at the bytes this chunk still needs, so the stream stays
					// aligned with the start of the next chunk. A last chunk under 8 KiB gets a
					// buffer of exactly its size.
					int len = info.length >= data.length ? data.length : (int) info.length;
					int totalLen = 0;
					if(info.length < data.length){
						data = new byte[(int) info.length];
					}
					while (true) {
						int size1 = bufferedIn.read(data, 0, len);
						// End of file ends the chunk early. Its CRC then covers only the bytes
						// read, while its size still records the expected length.
						if(size1 == -1 || size1 == 0){
							break;
						}
						checksum.update(data, 0, size1);
						totalLen = totalLen + size1;
						len = info.length - totalLen <= data.length ? (int)(info.length - totalLen) : data.length;
						if(totalLen == info.length){
							break;
						}
					}
				} else {
					// Full chunks follow the same capped read loop, counting up to fenge bytes.
					int len = fenge >= data.length ? data.length : (int) fenge;
					int totalLen = 0;
					if(fenge < data.length){
						data = new byte[(int) fenge];
					}
					while (true) {
						int size1 = bufferedIn.read(data, 0, len);
						if(size1 == -1 || size1 == 0){
							break;
						}
						checksum.update(data, 0, size1);
						totalLen = totalLen + size1;
						len = fenge - totalLen <= data.length ? (int)(fenge - totalLen) : data.length;
						if(totalLen == fenge){
							break;
						}
					}
				}
				// CRC32 returns an unsigned 32-bit value in a long. The cast keeps the low 32
				// bits, so values above Integer.MAX_VALUE become negative.
				int crc32 = (int) checksum.getValue();
				chunk.setCrc(crc32);
				chunks.add(chunk);
			}
		} catch (Exception e) {
			// An I/O error ends the loop, and only the chunks completed before it are returned.
			e.printStackTrace();
		} finally {
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					if(bufferedIn!=null){
						try {
							bufferedIn.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return chunks;
	}
}
