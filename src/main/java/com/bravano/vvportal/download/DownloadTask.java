package com.bravano.vvportal.download;

import com.bravano.vvportal.api.ApiClient;
import com.bravano.vvportal.data.entity.book.BookDownloadInfo;
import com.bravano.vvportal.data.entity.book.CacheTarget;
import com.bravano.vvportal.viewer.epub.state.EpubState;
import com.bravano.vvportal.viewer.pdf.data.model.DownloadPart;
import com.bravano.vvportal.viewer.pdf.data.model.DownloadResource;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * One book download: the state {@link FileDownloader} reads and updates, and, run as a
 * Runnable, the download of a book's file with the result told to its listener.
 */
public class DownloadTask implements Runnable {

    /** How the task runs; paused keeps the temp files for a later resume. */
    public static class Config {
        /** Parts are counted in mode 0. */
        public int mode;
        public volatile boolean paused;
        /** Check every completed part, not only the first ones or those of the open book. */
        public boolean alwaysNotify;
    }

    /** The part being written: its length, what was left of it when opened, and what was written since. */
    public static class PartProgress {
        public int count;
        public long length;
        public long remaining;
        public long written;

        public void reset() {
            length = 0;
            remaining = 0;
            written = 0;
        }
    }

    /** Byte counts of the download; percent is the total size of the counted resources (bytesDone). */
    public static class Progress {
        public long notifyInterval;
        public long offset;
        public long baseOffset;
        public long bytesRead;
        public long bytesReceived;
        public long totalLength;
        public long extraLength;
        public long bytesExtra;
        public long bytesDone;
        public long percent;
    }

    public final Config config = new Config();
    public final PartProgress partProgress = new PartProgress();
    public final Progress progress = new Progress();
    public final BookDownloadInfo info = new BookDownloadInfo();
    public DownloadListener listener;
    public DownloadPart currentPart;
    public File tempFile;
    public volatile boolean cancelled;
    /** Set when a completed part did not check out. */
    public boolean failed;

    private String url;
    private File saveFile;
    private final DownloadResource resource = new DownloadResource();

    /** The download of the book of {@code state} from the book server to {@code state.bookPath}. */
    public static DownloadTask forBook(EpubState state, DownloadListener listener) {
        DownloadTask task = new DownloadTask();
        task.listener = listener;
        task.info.bookId = state.book.id;
        task.info.userId = state.userId;
        task.info.fileType = state.book.format;
        task.url = ApiClient.serverUrl + "/books/" + state.book.identifier + ".epub";
        task.saveFile = new File(state.bookPath);
        task.resource.type = 1;
        task.resource.resourceId = state.book.id;
        return task;
    }

    /** Downloads the book file on the calling thread, resuming from its .temp file. */
    @Override
    public void run() {
        String message = "";
        try {
            new FileDownloader(this).downloadFile(info, new URL(url), 0, -1, resource, saveFile);
        } catch (IOException e) {
            message = e.toString();
        }
        boolean success = message.isEmpty() && saveFile.isFile();
        if (!success && message.isEmpty()) {
            message = cancelled ? "cancelled" : config.paused ? "paused" : "not downloaded";
        }
        listener.onDownloadFinished(info.bookId, success, message);
    }

    /** Registers the just renamed current part in {@code target} if it has its full length. */
    public boolean tryComplete(CacheTarget target, BookDownloadInfo info, String userId, int resourceId,
                               int version, int partType) {
        if (new File(currentPart.path).length() != currentPart.end - currentPart.start + 1) return false;
        target.parts.add(currentPart.path);
        return true;
    }

    public void markFailed() {
        failed = true;
    }

    /** Starts a download call afresh: no failure yet, no part counted. */
    public void prepareDownload() {
        failed = false;
        partProgress.count = 0;
    }
}
