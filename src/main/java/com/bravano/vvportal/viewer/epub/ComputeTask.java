/*
 * Background task that waits while a book's page counts are computed. When asked, it posts an
 * event to show the progress dialog. It then polls the listener every 100 ms until the listener
 * reports ready, is detached with null, or the task is cancelled or interrupted. In every case it
 * finishes by posting an event to hide the dialog.
 */
package com.bravano.vvportal.viewer.epub;

import android.os.AsyncTask;

import com.bravano.vvportal.epubx.event.ProgressDialogEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Runs while a loaded book's pages are counted: the progress dialog shows (when asked for) until
 * the listener reports its page counts ready, or the task is cancelled or detached.
 */
public class ComputeTask extends AsyncTask<Void, Void, Void> {

    public interface ComputeListener {
        boolean isProgressReady();
    }

    /**
     * Volatile because setListener runs on a different thread from the polling loop; setting it to
     * null ends the wait.
     */
    private volatile ComputeListener listener;
    private final boolean showProgress;

    public ComputeTask(ComputeListener listener, boolean showProgress, String identifier, int bookId, int currentPage, float pageProgress) {
        this.listener = listener;
        this.showProgress = showProgress;
    }

    public void setListener(ComputeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            EventBus.getDefault().post(new ProgressDialogEvent(true));
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        ComputeListener current;
        // The listener is read once into current, so a null set between the check and the call is
        // never dereferenced.
        while (!isCancelled() && (current = listener) != null && !current.isProgressReady()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        onCancelled();
    }

    @Override
    protected void onCancelled() {
        if (showProgress) {
            EventBus.getDefault().post(new ProgressDialogEvent(false));
        }
    }
}
