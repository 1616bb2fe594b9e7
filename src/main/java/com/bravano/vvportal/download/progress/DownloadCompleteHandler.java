package com.bravano.vvportal.download.progress;

import android.util.Log;

import com.bravano.vvportal.data.entity.book.BookDownloadInfo;

/**
 * Announces that a downloaded part of a book is in place.
 */
public class DownloadCompleteHandler {

    public static void onComplete(BookDownloadInfo info) {
        Log.i("DownloadComplete", "book " + info.bookId + ": part complete");
    }
}
