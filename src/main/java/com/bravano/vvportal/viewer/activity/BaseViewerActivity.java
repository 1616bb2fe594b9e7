/*
 * Base for book viewer screens: it marks the application's viewer as open and records which book
 * is shown. It loads the device's bookmarks for a book into the launch state, and downloads a
 * missing book behind a horizontal progress dialog. Subclasses supply onBookDataLoaded and may
 * override onBookDownloaded. The download callbacks arrive off the main thread and are moved onto
 * it with runOnUiThread. onDestroy cancels the held task and, through releaseViewer, flags the
 * download cancelled and dismisses its dialog; clearViewerState resets the global values that
 * onCreate and onResume set.
 */
package com.bravano.vvportal.viewer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.download.DownloadListener;
import com.bravano.vvportal.download.DownloadTask;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.storage.cache.CacheManager;
import com.bravano.vvportal.viewer.epub.state.EpubState;
import com.bravano.vvportal.viewer.questionbank.data.entity.QuestionBankItem;
import com.shcishu.avctTN.R;

import java.io.File;
import java.util.HashMap;

/**
 * A book viewer screen: loads the book's data kept on the device, downloads a book that is not
 * there yet, and holds the viewer's background task.
 */
public abstract class BaseViewerActivity extends Activity {

    public int bookId;
    public String bookIdentifier;
    public boolean nightMode;
    protected AsyncTask<Void, Void, Boolean> pdfTask;
    /**
     * Lives as long as the activity; a subclass registers its running task here through
     * getTaskHolder so that onDestroy can cancel it.
     */
    private final TaskHolder taskHolder = new TaskHolder();
    private DownloadTask downloadTask;
    private ProgressDialog downloadDialog;

    /** Keeps the viewer's running task so that it ends with the viewer. */
    public static class TaskHolder {
        private AsyncTask<?, ?, ?> task;

        public void setTask(AsyncTask<?, ?, ?> task) {
            this.task = task;
        }
    }

    public TaskHolder getTaskHolder() {
        return taskHolder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VVPApplication.instance.viewerOpen = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so it names the book of the viewer most recently brought to the
        // front; bookId has to be assigned before this runs to be recorded.
        VVPApplication.instance.viewerBookId = bookId;
    }

    @Override
    protected void onDestroy() {
        // A configuration change such as rotation destroys and recreates the activity, so the task
        // is left running then; only a real finish cancels it, with interruption.
        if (taskHolder.task != null && !isChangingConfigurations()) {
            taskHolder.task.cancel(true);
        }
        releaseViewer();
        super.onDestroy();
    }

    public abstract void onBookDataLoaded(BookInfo book, Object memos, int moduleID, boolean isCache, HashMap<Integer, Boolean> hashMap, HashMap<String, QuestionBankItem> questionBankMap);

    /**
     * Reads what the device keeps for the book (whether its file is there, the user's bookmarks)
     * into the state this screen was started with, and answers through onBookDataLoaded.
     */
    protected void loadBook(BookInfo book, int loadMode) {
        EpubState state = (EpubState) getIntent().getSerializableExtra("KEY_EPUBX_STATE_DATA");
        if (state != null) {
            // Once marked downloaded the book stays so; otherwise it counts as downloaded when a
            // file exists at bookPath.
            book.downloaded = book.downloaded || new File(state.bookPath).isFile();
            // Clearing first makes the list a fresh copy of this user's stored bookmarks, so a
            // second load does not add duplicates.
            state.bookmarks.clear();
            state.bookmarks.addAll(CacheManager.getInstance().loadBookmarks(book.id, state.userId));
        }
        // Always answers with moduleID 1 and isCache true, and with null memos, page map and
        // question-bank map.
        onBookDataLoaded(book, null, 1, true, null, null);
    }

    /** Downloads the book's file with a progress dialog; onBookDownloaded follows once it is complete. */
    protected void requestBookData(EpubState state) {
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setMessage(getString(R.string.viewer_downloading));
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.show();
        downloadTask = DownloadTask.forBook(state, new DownloadListener() {
            @Override
            public void onProgress(final float percent) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Null once the dialog has been hidden, for example by releaseViewer,
                        // while progress posts were still queued.
                        if (downloadDialog != null) {
                            downloadDialog.setProgress((int) percent);
                        }
                    }
                });
            }

            @Override
            public void onDownloadFinished(final int srcId, final boolean success, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hidden before either outcome so the dialog never outlasts the download.
                        hideDownloadDialog();
                        if (success) {
                            onBookDownloaded(srcId, 1);
                        } else if (!isDestroyed()) {
                            Toast.makeText(BaseViewerActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        VVPApplication.instance.executor.execute(downloadTask);
    }

    protected void onBookDownloaded(int srcId, int moduleID) {
    }

    protected void startPdfTask() {
    }

    protected void onDismissPopup() {
    }

    public void hideDownloadDialog() {
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
    }

    /** Stops the download and the dialogs of this viewer. */
    public void releaseViewer() {
        if (downloadTask != null) {
            // Sets the task's cancelled flag; dropping the reference makes a second release do
            // nothing here.
            downloadTask.cancelled = true;
            downloadTask = null;
        }
        hideDownloadDialog();
    }

    public void clearViewerState() {
        VVPApplication.instance.viewerOpen = false;
        VVPApplication.instance.viewerBookId = 0;
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }
}
