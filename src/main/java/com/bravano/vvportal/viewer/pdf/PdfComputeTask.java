package com.bravano.vvportal.viewer.pdf;

import android.os.AsyncTask;

import com.bravano.vvportal.epubx.activity.EPubX2Activity;
import com.bravano.vvportal.epubx.event.ProgressDialogEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Takes a book file that has just come down: checks that it is a readable EPUB, marks the book
 * downloaded and asks the reader to reopen so that it opens the book.
 */
public class PdfComputeTask extends AsyncTask<Void, Void, Boolean> {

    private final EPubX2Activity activity;
    private final boolean showProgress;

    public PdfComputeTask(EPubX2Activity activity, int bookId, String identifier, boolean showProgress) {
        this.activity = activity;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            EventBus.getDefault().post(new ProgressDialogEvent(true));
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try (ZipFile zip = new ZipFile(new File(activity.readerState.bookPath))) {
            return zip.getEntry("META-INF/container.xml") != null;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean readable) {
        if (showProgress) {
            EventBus.getDefault().post(new ProgressDialogEvent(false));
        }
        if (readable && !activity.isDestroyed()) {
            activity.readerState.book.downloaded = true;
            activity.exitForReopen();
        }
    }
}
