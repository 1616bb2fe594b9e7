/*
 * Saves a book's page-count record off the main thread. The constructor captures the book id, font
 * size, orientation, record JSON and a completion flag, and doInBackground passes them all to
 * CacheManager together with the current time.
 */
package com.bravano.vvportal.epubx.reader;

import android.os.AsyncTask;

import com.bravano.vvportal.storage.cache.CacheManager;

public class ComputeRecordSaver extends AsyncTask<Void, Void, Void> {

    private final int bookId;
    private final int fontSize;
    private final boolean landscape;
    private final String recordJson;
    private boolean finished;

    public ComputeRecordSaver(int bookId, int fontSize, boolean landscape, String recordJson, boolean finished) {
        this.bookId = bookId;
        this.fontSize = fontSize;
        this.landscape = landscape;
        this.recordJson = recordJson;
        this.finished = finished;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The timestamp is in whole seconds since the epoch, because System.currentTimeMillis() is
        // divided by 1000.
        CacheManager.getInstance().saveComputeRecord(bookId, fontSize, landscape, recordJson, System.currentTimeMillis() / 1000, finished);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

    }
}
