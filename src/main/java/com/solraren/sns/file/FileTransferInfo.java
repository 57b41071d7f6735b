/*
 * Holds the transfer description of one file: its id, page number, page size and FileChunk
 * sections, read from and written to JSON under the keys fid, pn, ps and segs. Callers look up a
 * section by chunk id, or ask for the next one that is neither completed nor uploaded. A separate
 * page-flag array exists only after setPageSize is called with a positive size. Each later
 * setPageNum marks that page, and isComplete reports whether every flag is set.
 */
package com.solraren.sns.file;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [文件信息]文件信息
 * fid           文件id
 * ps          每页包含的文件块数，最后一页除外
 * pn           文件块的页数
 * segs        文件分段信息
 * sid:文件分段id
 * offset:分段偏移量，即该分段位于全文件的位置
 * siz:   大小，单位字节
 * crc:    crc校验值
 */
public class FileTransferInfo {

    private String fileId;

    private List<FileChunk> sections = new ArrayList();

    private int pageSize;

    private int pageNum;

    /**
     * Stays null until setPageSize creates it. fromJson and the four-argument constructor set
     * pageSize directly and leave it null, so isComplete returns false.
     */
    private Boolean[] sectionFlags = null;


    public FileTransferInfo() {

    }

    public FileTransferInfo(String fid, int pn, int ps, List<FileChunk> sections) {
        this.fileId = fid;
        this.pageNum = pn;
        this.pageSize = ps;
        this.sections = sections;
    }

    public String getFileId() {
        return fileId;
    }

    /**
     * An out-of-range page number is still stored but marks no flag; with three flags,
     * setPageNum(3) changes nothing in isComplete.
     */
    public void setPageNum(int pn) {
        if (sectionFlags != null) {
            if (pn >= 0 && pn < sectionFlags.length) {
                sectionFlags[pn] = true;
            }
        }
        this.pageNum = pn;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setSections(List<FileChunk> sections) {
        this.sections = sections;
    }

    /**
     * Parsed sections are appended to the existing list rather than replacing it. A missing key
     * stops parsing there, keeps the fields already read, and only prints the error.
     */
    public void fromJson(JSONObject jsonObject) {
        try {


            this.fileId = jsonObject.getString("fid");
            this.pageNum = jsonObject.getInt("pn");
            this.pageSize = jsonObject.getInt("ps");
            JSONArray jsonArray = jsonObject.getJSONArray("segs");
            FileChunk section;
            for (int i = 0; i < jsonArray.length(); i++) {
                section = new FileChunk();
                section.fromJson(jsonArray.getJSONObject(i));
                sections.add(section);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public int getPageNum() {
        return pageNum;
    }

    public FileChunk findSection(String sectionId) {
        for (FileChunk section : sections) {
            if (section.getChunkId().equals(sectionId)) {

                return section;
            }
        }
        return null;
    }

    /**
     * Only the first positive size allocates flags, all false; setPageSize(3) gives three flags,
     * and a later setPageSize(5) keeps those three.
     */
    public void setPageSize(int pageSize) {
        if (sectionFlags == null && pageSize > 0) {
            sectionFlags = new Boolean[pageSize];
            for (int i = 0; i < sectionFlags.length; i++) {
                sectionFlags[i] = false;
            }
        }
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List<FileChunk> getSections() {
        return sections;
    }

    public boolean isComplete() {
        if (sectionFlags != null) {
            for (int i = 0; i < sectionFlags.length; i++) {
                if (sectionFlags[i] == null || sectionFlags[i] == false) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }


    /**
     * Returns null if any put fails.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("fid", fileId);
            json.put("pn", pageNum);
            json.put("ps", pageSize);
            JSONArray array = new JSONArray();
            for (FileChunk section : sections) {
                array.put(section.toJson());
            }
            json.put("segs", array);
            return json;
        } catch (JSONException e) {
            json = null;

            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns the first section in list order that still needs data, or null; the receiving task
     * treats null as the whole file having arrived.
     */
    public FileChunk nextPendingSection() {


        for (FileChunk section : sections) {
            if (!section.isCompleted() && !section.isUploaded()) {
                return section;
            }
        }
        return null;
    }
}
