package com.solraren.sns.file;

/**
 * 文件分段信息，记录文件连续分段信息
 */
public class FileChunkInfo {

    public int index;//chunk对应的序号
    /**
     * 3*1024*1024 = 3145728 bytes, fixed for every instance.
     */
    public final long sectionSize = 3*1024*1024;//文件每片大小约定为3M
    public long offset;//chunk对应文件的偏移量。
    public long length;//chunk的大小。

}
