package com.bravano.vvportal.download;

import android.util.Log;

import com.bravano.vvportal.data.entity.book.BookDownloadInfo;
import com.bravano.vvportal.viewer.pdf.data.model.DownloadResource;

/**
 * Tells the download's item views how it goes; no such view is in this app, so it logs.
 */
public class DownloadViewHelper {

    private static final String TAG = "DownloadView";

    public static void notifyItemStart(BookDownloadInfo info, int resourceId, int sequence) {
        Log.d(TAG, "book " + info.bookId + " item " + resourceId + "/" + sequence + " started");
    }

    public static void notifyResourceStart(BookDownloadInfo info, int state, int resourceId, int extra) {
        Log.d(TAG, "book " + info.bookId + " resource " + resourceId + " (" + extra + ") state " + state);
    }

    public static void notifyItemProgress(BookDownloadInfo info, int resourceId, int sequence, int percent) {
        Log.d(TAG, "book " + info.bookId + " item " + resourceId + "/" + sequence + ": " + percent + "%");
    }

    public static void notifyResourceProgress(DownloadResource resource, float percent) {
        Log.d(TAG, "resource " + resource.resourceId + ": " + percent + "%");
    }

    public static void notifyDownloadBlocked(BookDownloadInfo info, boolean blocked) {
        Log.w(TAG, "book " + info.bookId + (blocked ? " waits for the login session" : " may download"));
    }
}
