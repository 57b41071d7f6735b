/*
 * Receives status, progress and error reports from FileSender's notify methods.
 */
package com.solraren.sns.file;

public interface TransferCallback {
    void onStatus(String status);
    void onProgress(String filePath, long total, long completed);
    void onError(String errorMessage);
}
