/*
 * Mutable holder for one transfer's parameters, carried as msg.obj of a handler message from which
 * the handler reads the download flag, paths, peer id and session id.
 */
package com.solraren.sns.file.service;

class TransferRequest {
	final SNSFileTransService service;

    TransferRequest(final SNSFileTransService service)
	{
		this.service = service;
	}

    /**
     * 文件传输模式
     */
    public int mode;

    public String peerId;

    public String remotePath;

    public String localPath;

    /**
     * 是否是下载
     */
    public boolean download;
    
    public String sessionId;
}
