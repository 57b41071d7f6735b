/*
 * Runs on an AsyncTask background thread when the peer asks for a section. It seeks to the
 * section's position in the local file and sends the data as CURRENT_SEND_SECTION packets of up to
 * 1024 bytes, each carrying fid, sid and the running byte count. Unless the shared paused flag is
 * set, it then marks the block completed, saves the send record and reports progress and speed.
 * Finally it sends CURRENT_SECTION_FINISH with the total bytes sent, which makes the receiver
 * verify the section.
 */
package com.solraren.sns.file;

import android.os.AsyncTask;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;

import com.lanvitia.user.util.Logger;
import com.lanvitia.user.util.StreamUtils;

import org.json.JSONObject;

/**
 * 发送文件的分段
 */

class SendFileTask extends AsyncTask<JSONObject, Void, String> {

    final FileSender fileTransfer;

    SendFileTask(FileSender fileTransfer) {
        this.fileTransfer = fileTransfer;
    }

    @Override
    protected String doInBackground(JSONObject... params) {


        RandomAccessFile fileInputStream = null;
        try {  //发送文件数据
            JSONObject jsonObject = params[0];
            Logger.error("handlerSenderNEED_SEND_SECTION, jsonObject=" + jsonObject);
            String fileId = jsonObject.getString("fid");
            String sectionId = jsonObject.getString("sid");

            FileChunk getblock = fileTransfer.sendRecord.findBlock(sectionId);
            File file = new File(fileTransfer.filePath);
            fileInputStream = new RandomAccessFile(file, "r");
            fileInputStream.seek(getblock.getPosition());    //  从getBlock的位置seek
            int pos = 0;

            int packetCount = 0;
            boolean isFinish = true;
            CRC32 crc32 = new CRC32();
            int packageLength = 1024;
            byte[] byteData = new byte[packageLength];
            JSONObject resJO = new JSONObject();
            long startTime = System.currentTimeMillis();


            while (!fileTransfer.paused.get()) {

                // The last packet is the one whose remaining bytes fit in a single packet. A
                // 2,500-byte section goes out as 1024, 1024 and 452 bytes; a 2,048-byte section
                // goes out as two full packets.
                isFinish = (getblock.getSize() - pos) <= packageLength;
                int readSize = (int) (isFinish ? getblock.getSize() - pos : packageLength);

                int realSize = fileInputStream.read(byteData, 0, readSize); //发送数据量
                // End of file, or a zero-size section, ends the loop early. The finish message is
                // then still sent, with the bytes counted so far.
                if (realSize <= 0) {
                    break;
                }
                pos += realSize;
                packetCount++;

                crc32.update(byteData, 0, realSize);
                resJO.put("fid", fileId);
                resJO.put("sid", sectionId);
                // spos is the end of this packet measured from the section start, not from the
                // file start. resJO is reused, so each pass overwrites the same three keys.
                resJO.put("spos", pos);
                String command = fileTransfer.transferManager.buildCommand(MessageType.CURRENT_SEND_SECTION.getCode().shortValue(), resJO);


                byte[] needBytes = fileTransfer.transferManager.encodeChunk(command, byteData, 0, realSize);
                boolean succ = fileTransfer.sendBytes(needBytes);
                // A failed send stops further packets but does not skip the completion steps
                // below.
                if (!succ || isFinish) { //发送失败或已经传完了
                    break;
                }
            }
            // Pausing during the loop skips completion, so the block stays pending and is not
            // saved as done.
            if (!fileTransfer.paused.get()) {  //如果停止了，不走后面的。
                // The CRC is only logged here; the receiver computes its own and compares it with
                // the block's stored value.
                int checksum = (int) crc32.getValue();
                long totalLen = System.currentTimeMillis() - startTime;
                if (totalLen == 0) {
                    totalLen = 1;
                }
                // Bytes per millisecond is shown as KB per second, with a 1 ms floor against
                // division by zero.
                long speed = pos / totalLen;
                Logger.error("当前发送的分段sid:" + getblock.getChunkId() + ",共" + packetCount + "段stream,oldCRC:"
                        + getblock.getCrc() + ",newCRC:" + checksum + ",发送文件总长度:" + pos + ",文件传输速度:" + speed + "KB/秒,耗时:" + totalLen);

                fileTransfer.notifyStatus(speed + "KB/秒");

                getblock.setCompleted(true);
                fileTransfer.transferManager.saveTask(fileTransfer.sendRecord, true);
                fileTransfer.notifyProgress(fileTransfer.sendRecord.getFilePath(), fileTransfer.sendRecord.getSize(), fileTransfer.sendRecord.getCompletedSize());

                JSONObject dataMsgJQ = new JSONObject();
                dataMsgJQ.put("fid", fileId);
                dataMsgJQ.put("sid", sectionId);
                dataMsgJQ.put("spos", pos);


                String command2 = fileTransfer.transferManager.buildCommand(MessageType.CURRENT_SECTION_FINISH.getCode().shortValue(), dataMsgJQ);

                // This message carries no data body, unlike the packets built by encodeChunk.
                byte[] byteCommand = fileTransfer.transferManager.encodeMessage(command2);//不带消息体
                fileTransfer.sendBytes(byteCommand);

            }
        } catch (Exception e) {
            fileTransfer.notifyError("SendFileAsyTask：数据发送失败!");
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(fileInputStream);
        }
        return null;
    }
}
