/*
 * Runs on an AsyncTask background thread when the sender reports a section finished. It waits
 * until the byte count recorded for that section matches the expected size. It then writes the
 * buffered packets, in offset order, into a temp file while computing a CRC32, and compares that
 * CRC with the section's checksum. A short count or a mismatch makes it ask for the same section
 * again. A match marks the section completed and requests the next pending one; when none remains,
 * it merges all temp files into the target file, saves the record as finished and sends
 * FILE_FINISH. All state is shared through the FileSender fields it reads and clears.
 */
package com.solraren.sns.file;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;

import com.solraren.sns.SnsFileSystem;
import com.lanvitia.user.util.Logger;
import com.lanvitia.user.util.StreamUtils;

import org.json.JSONObject;

/**
 * 接收发送过来的文件分段
 */
class ReceiveSectionTask extends AsyncTask<JSONObject, Void, String> {


    final FileSender fileTransfer;

    ReceiveSectionTask(FileSender fileTransfer) {
        this.fileTransfer = fileTransfer;
    }

    @Override
    protected String doInBackground(JSONObject... params) {


        String fileId = null;
        try {
            JSONObject jsonObject = params[0];

            // When the record is paused the notice is ignored, and this task requests no further
            // section.
            if (fileTransfer.resumeRecord.isPaused()) {
                return null;
            }


            fileId = jsonObject.getString("fid");
            String sectionId = jsonObject.getString("sid");

            // An unknown sid leaves this null. Its first use below then throws into the catch,
            // which pauses the transfer.
            FileChunk fragment = fileTransfer.sectionGroup.findSection(sectionId);


            // With no byte count recorded for the section, all handling below is skipped and no
            // reply is sent.
            Integer acceptStreamLen = fileTransfer.receivedBytes.get(sectionId);
            if (acceptStreamLen != null) {
                // Bytes divided by the milliseconds since the last activity roughly gives KB per
                // second, and the 1 ms floor avoids division by zero. Example: 3,145,728 bytes
                // over 1,500 ms gives 2097.
                long length = System.currentTimeMillis() - fileTransfer.lastActivityTime;
                if (length == 0) {
                    length = 1;
                }
                long diff = acceptStreamLen / length;
                Logger.error("当前sid:" + sectionId + ",acceptLen:" + acceptStreamLen + ",acceptFileFrag.getSiz():" + fragment.getSize() + ",文件接收速度:" + diff + "KB/秒" + ",耗时:" + length);
                fileTransfer.notifyStatus(diff + "KB/秒");

                // Packets may still be arriving. The loop polls every waitInterval until the count
                // matches, the transfer is paused, or the counter passes 20; with a 500 ms
                // interval that is at most about 10 seconds.
                if (acceptStreamLen != fragment.getSize()) {
                    int i = 1;
                    while (!fileTransfer.paused.get()) {
                        try {
                            Thread.sleep(fileTransfer.waitInterval);
                            i++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (fileTransfer.receivedBytes.get(sectionId) == fragment.getSize() || i > 20) {  //最多等待20个间隔
                            break;
                        }
                    }
                    Integer acceptStreamLen2 = fileTransfer.receivedBytes.get(sectionId);
                    Logger.error("等待" + (i * fileTransfer.waitInterval / 1000) + "秒后-sid:" + fragment.getChunkId() + ",acceptStreamLen:" + acceptStreamLen2 + ",siz:"
                            + fragment.getSize() + (acceptStreamLen2.intValue() != fragment.getSize() ? "长度不一样,重发文件分段" : "长度一样."));

                    // Still short after waiting: the count is dropped and the same section is
                    // requested again, without writing or checking it.
                    if (acceptStreamLen2.intValue() != fragment.getSize()) {  //接收的分段和原来的分段 大小不一样
                        fileTransfer.receivedBytes.remove(sectionId);
                        JSONObject jo = new JSONObject();
                        jo.put("fid", fileId);
                        jo.put("sid", sectionId);

                        String msgstr = fileTransfer.transferManager.buildCommand(MessageType.NEED_SEND_SECTION.getCode().shortValue(), jo);
                        byte[] bytes = fileTransfer.transferManager.encodeMessage(msgstr);
                        fileTransfer.sendBytes(bytes);

                        fileTransfer.lastActivityTime = 1;
                        acceptStreamLen = 0;
                        return null;
                    } else {
                        fileTransfer.receivedBytes.remove(sectionId);
                    }
                } else {
                    fileTransfer.receivedBytes.remove(sectionId);
                }

                fileTransfer.lastActivityTime = 1;
                acceptStreamLen = 0;


                // Temp files go in a folder named by the record's MD5 under the root directory,
                // one file per section named position_size.temp. This is the folder that
                // mergeFragments later reads.
                File fileDir = new File(fileTransfer.transferManager.getRootDir(), fileTransfer.resumeRecord.getMd5());
                if (!fileDir.exists()) {
                    fileDir.mkdir();
                }
                String tempFilePath = fileTransfer.transferManager.getRootDir() + fileTransfer.resumeRecord.getMd5() + "/" + fragment.getPosition() + "_" + fragment.getSize() + ".temp";
                //生成临时文件
                File tempFile = new File(tempFilePath);
                // A temp file left from an earlier attempt at this section is removed before the
                // rewrite.
                if (tempFile.exists()) {
                    Logger.info(tempFile.getAbsolutePath() + " already exist, it will be deleted");
                    try {
                        tempFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                CRC32 crc32 = new CRC32();
                // Removing the list takes the packets out of the shared map, so they are not
                // reused. Sorting by offset makes the written bytes and the CRC follow file order,
                // whatever order the packets were stored in.
                List<SectionStream> streams = fileTransfer.sectionStreams.remove(sectionId);

                if (streams != null) {
                    Collections.sort(streams, new SectionOffsetComparator());
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(tempFile);
                        for (SectionStream sectionStream : streams) {
                            crc32.update(sectionStream.data, 0, sectionStream.length);
                            fileOutputStream.write(sectionStream.data, 0, sectionStream.length);
                        }

                    } finally {
                        StreamUtils.closeQuietly(fileOutputStream);
                    }
                    Logger.info("生成临时文件:" + tempFile.getName());
                } else {
                    // With no packets the temp file is not written, but the CRC of zero bytes (0)
                    // is still compared below.
                    fileTransfer.notifyError(String.format("no FileStreamInfo, fid=%s, sid=%s", fileId, sectionId));
                }

                // Casting keeps the low 32 bits as a signed int, the same form the sending task
                // computes.
                int checksum = (int) crc32.getValue();
                Logger.error("分段sid:" + sectionId + ",共" + (streams == null ? 0 : streams.size()) + "段stream,oldCrc:" + fragment.getCrc() + ",newCrx:" + checksum);
                if (checksum == fragment.getCrc()) {
                    fragment.setCompleted(true);

                    fileTransfer.notifyProgress(fileTransfer.resumeRecord.getFilePath(), fileTransfer.resumeRecord.getSize(), fileTransfer.resumeRecord.getCompletedSize());

                    // Sections are requested one at a time: the next one is asked for only after
                    // the current one verifies.
                    FileChunk next = fileTransfer.sectionGroup.nextPendingSection();
                    if (next != null) {   //发送下一段文件分段
                        JSONObject jo = new JSONObject();
                        jo.put("fid", fileTransfer.fileInfo.getFileId());
                        jo.put("sid", next.getChunkId());
                        String command = fileTransfer.transferManager.buildCommand(MessageType.NEED_SEND_SECTION.getCode().shortValue(), jo);

                        byte[] bytes = fileTransfer.transferManager.encodeMessage(command);
                        boolean succ = fileTransfer.sendBytes(bytes);

                        Logger.info("发送下一段文件分段,sid:" + next.getChunkId() + succ);

                    } else {  //文件接收完成了
                        String filePath = fileTransfer.resumeRecord.getFilePath();
                        // The merge reads the temp files from the MD5 folder using the record's
                        // block list. A false result becomes an IOException, so the catch below
                        // pauses the transfer and reports the error.
                        if (!TransferFileUtil.mergeFragments(SnsFileSystem.getInstance().resolvePath(filePath), fileTransfer.transferManager.getRootDir() + fileTransfer.resumeRecord.getMd5() + "/", fileTransfer.resumeRecord.getBlocks())) {
                            throw new IOException("mergeFragments " + filePath);
                        }
                        Logger.info("文件组合完成!");
                        // The record is flagged paused before it is saved, so a later task for it
                        // stops at the paused check at the top.
                        fileTransfer.resumeRecord.setUploadable(true);
                        fileTransfer.resumeRecord.setFinished(true);
                        fileTransfer.resumeRecord.setPaused(true);
                        fileTransfer.transferManager.saveTask(fileTransfer.resumeRecord, false);


                        JSONObject jo = new JSONObject();
                        jo.put("fid", fileTransfer.fileInfo.getFileId());
                        //所有文件发送完成了
                        String command = fileTransfer.transferManager.buildCommand(MessageType.FILE_FINISH.getCode().shortValue(), jo);
                        byte[] bytes = fileTransfer.transferManager.encodeMessage(command);
                        boolean succ = fileTransfer.sendBytes(bytes);
                        Logger.info("文件接收成功:" + succ);

                        fileTransfer.notifyProgress(fileTransfer.resumeRecord.getFilePath(), fileTransfer.resumeRecord.getSize(), fileTransfer.resumeRecord.getSize());
                        fileTransfer.notifyStatus("完成");

                        //通知监听器接收完成
                        if (fileTransfer.listener != null) {
                            fileTransfer.listener.onChannelOpened(fileTransfer.dataChannel);
                        }
                    }
                } else {  //校验不通过,请求重发该分段
                    // Checksum mismatch: the section stays incomplete and the same sid is
                    // requested again.
                    JSONObject jo = new JSONObject();
                    jo.put("fid", fileTransfer.fileInfo.getFileId());
                    jo.put("sid", fragment.getChunkId());

                    String command = fileTransfer.transferManager.buildCommand(MessageType.NEED_SEND_SECTION.getCode().shortValue(), jo);
                    byte[] bytes = fileTransfer.transferManager.encodeMessage(command);
                    boolean succ = fileTransfer.sendBytes(bytes);
                    Logger.info("重发文件分段,sid:" + fragment.getChunkId() + succ);

                }
            }


        } catch (Exception e) {
            // Any failure here, including a merge error, sets the shared paused flag. That flag
            // ends the wait loop above and the packet loop of SendFileTask on the same FileSender.
            fileTransfer.paused.set(true);   //停止文件分片的发送
            fileTransfer.notifyError("handlerReceiveCURRENT_SECTION_FINISH," + "出错:" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
}
