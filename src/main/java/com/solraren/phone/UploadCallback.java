package com.solraren.phone;

/** Outcome of an OssUploadThread: the public URL of the uploaded file, null on failure. */
interface UploadCallback {
	void onUploaded(String fileName, String fileUrl);
}
