package com.bravano.vvportal.download.progress;

import android.util.Log;

import com.bravano.vvportal.data.entity.book.BookDownloadInfo;
import com.bravano.vvportal.download.DownloadListener;
import com.bravano.vvportal.download.DownloadTask;

/**
 * Turns the downloader's byte counts into percentages for the task's listener.
 */
public class DownloadProgressNotifier {

    /** Bytes of a part stream done, against the stream's total length. */
    public static void notifyPdfProgress(DownloadListener listener, DownloadTask.Progress progress, long bytes) {
        listener.onProgress(percent(bytes, progress.totalLength));
    }

    /** Main audio progress; it has no listener, so it is logged. */
    public static void notifyBookProgress(BookDownloadInfo info, BookDownloadInfo taskInfo, DownloadTask.Progress progress) {
        Log.d("DownloadProgress", "book " + info.bookId + " audio: " + percent(progress.offset, progress.totalLength) + "%");
    }

    /** Whether resources count into the overall progress: only when their total size is known. */
    public static boolean isProgressTracked(DownloadTask.Progress progress, int jobType) {
        return progress.percent > 0;
    }

    public static void notifyFileProgress(DownloadListener listener, float fraction) {
        listener.onProgress(100 * fraction);
    }

    public static void notifyBytesProgress(DownloadListener listener, DownloadTask.Progress progress, long bytes) {
        listener.onProgress(percent(bytes, progress.totalLength));
    }

    public static void notifyGroupProgress(DownloadListener listener, float fraction) {
        listener.onProgress(100 * fraction);
    }

    /** Overall progress: attachments (101..103) count against extraLength, the rest against the group's total. */
    public static void notifyTotalProgress(BookDownloadInfo taskInfo, DownloadListener listener, DownloadTask.Progress progress,
                                           BookDownloadInfo info, int jobType) {
        listener.onProgress(jobType >= 101 && jobType <= 103
                ? percent(progress.bytesExtra, progress.extraLength) : percent(progress.bytesDone, progress.percent));
    }

    private static float percent(long done, long total) {
        return total > 0 ? Math.min(100f, 100f * done / total) : 0f;
    }
}
