/*
 * Callback that reports whether a FileSender transfer succeeded, together with that transfer.
 */
package com.solraren.sns.file.service;

import com.solraren.sns.file.FileSender;

/**
 * 文件传输回调的类需要实现该接口。
 */
public interface TransferCallback {

	void onTransferResult(boolean success, FileSender transfer);
}
