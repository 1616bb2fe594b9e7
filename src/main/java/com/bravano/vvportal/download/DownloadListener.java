package com.bravano.vvportal.download;

/**
 * Hears how a book download goes.
 */
public interface DownloadListener {

    /** Overall progress, 0..100. */
    void onProgress(float percent);

    void onDownloadFinished(int bookId, boolean success, String message);
}
