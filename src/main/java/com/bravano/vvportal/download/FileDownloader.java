package com.bravano.vvportal.download;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.api.ApiClient;
import com.bravano.vvportal.api.ApiJsonRequest;
import com.bravano.vvportal.api.ApiParams;
import com.bravano.vvportal.data.entity.book.BookDownloadInfo;
import com.bravano.vvportal.data.entity.book.CacheTarget;
import com.bravano.vvportal.download.DownloadFileHelper;
import com.bravano.vvportal.download.DownloadViewHelper;
import com.bravano.vvportal.download.progress.AuthKeyHandler;
import com.bravano.vvportal.download.progress.DownloadCompleteHandler;
import com.bravano.vvportal.download.progress.DownloadProgressNotifier;
import com.bravano.vvportal.exception.DownloadException;
import com.bravano.vvportal.file.BookFileLocator;
import com.bravano.vvportal.statistic.DownloadStatistics;
import com.bravano.vvportal.util.PdfUtil;
import com.bravano.vvportal.viewer.pdf.data.model.DownloadPart;
import com.bravano.vvportal.viewer.pdf.data.model.DownloadResource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

/**
 * 文件下载器
 * 负责 PDF 分段下载、其他资源文件逐字节写入、认证码请求
 */
public class FileDownloader {

    private final DownloadTask task;

    public FileDownloader(DownloadTask task) {
        this.task = task;
    }

    /**
     * 打开指定分段对应的 temp 文件并返回写入句柄
     */
    private RandomAccessFile openPartFile(ArrayList<DownloadPart> parts, int index, long baseOffset) throws IOException {
        task.currentPart = parts.get(index);
        // The part counter only advances in mode 0.
        if (task.config.mode == 0) task.partProgress.count++;
        resetProgress();
        // Part end is inclusive, so start 0 and end 99 give a length of 100.
        task.partProgress.length = task.currentPart.end - task.currentPart.start + 1;
        // On resume only the first part has a non-zero baseOffset. Later parts always open at 0.
        task.partProgress.remaining = task.partProgress.length - baseOffset;
        task.tempFile = new File(task.currentPart.path + ".temp");
        return DownloadFileHelper.openTempFile(task.tempFile, baseOffset);
    }

    /**
     * 重置当前分段进度
     */
    private void resetProgress() {
        task.partProgress.reset();
    }

    /**
     * PDF 分段下载路径：从输入流读取字节，写入 temp 文件，按 DownloadPart 边界分段提交
     */
    private void transferStream(CacheTarget cacheTarget, BookDownloadInfo info, DownloadResource job, InputStream in, long baseOffset, ArrayList<DownloadPart> list) throws DownloadException, IOException, net.lingala.zip4j.exception.ZipException {
        byte[] buf = new byte[8192];
        int len;
        RandomAccessFile raf = null;
        int partCount = list.size();
        int partIndex = 0;
        boolean isMainAudio = job.type == 12;
        // Main audio progress is pushed every notifyInterval/36 bytes read.
        long notifyInterval = task.progress.notifyInterval / 36;
        long byteRead = 0;

        // Main audio offset counts from the resumed position, so progress includes bytes already
        // on disk.
        if (isMainAudio) task.progress.offset = baseOffset;

        try {
            raf = openPartFile(list, 0, baseOffset);
            readLoop:
            while ((len = in.read(buf)) != -1) {
                task.progress.bytesRead += len;

                if (isMainAudio) {
                    task.progress.offset += len;
                    byteRead += len;
                }

                task.partProgress.written += len;

                // The remaining and written counts decide the branch: still inside the part,
                // crossing one or more part ends, or ending exactly on one.
                if (task.partProgress.remaining > task.partProgress.written) {
                    // 当前分段尚未完成，继续写入
                    raf.write(buf, 0, len);
                    if (task.currentPart.type <= 3)
                        DownloadProgressNotifier.notifyPdfProgress(task.listener, task.progress, task.progress.baseOffset + task.progress.offset);
                } else if (task.partProgress.remaining != task.partProgress.written) {
                    // 本块内涵盖当前分段与后续分段的边界，逐段提交
                    long pos = raf.getFilePointer();
                    // The file pointer equals the bytes already in this part's temp file,
                    // including any resumed offset.
                    long partBufLen = task.partProgress.length - pos;
                    // Bytes from the start of this buffer up to the end of the current part. For
                    // example, a part of length 100 with 90 bytes already in the file takes 10
                    // bytes here, leaving 20 for later parts.
                    raf.write(buf, 0, (int) partBufLen);
                    completePart(cacheTarget, info, raf, task.currentPart, task.tempFile, job);
                    resetProgress();

                    // Bytes left in this buffer that belong to the following parts.
                    long rest = len - partBufLen;
                    while (rest != 0) {
                        partIndex++;
                        // When no part is left, any remaining bytes in the buffer are dropped and
                        // the transfer ends.
                        if (partIndex >= partCount) return;

                        raf = openPartFile(list, partIndex, 0);
                        // The buffer index where the next part's bytes begin.
                        long lastPartDownloaded = partBufLen;

                        // The next part is longer than what is left in the buffer, so all of it
                        // goes to that part and reading resumes.
                        if (task.partProgress.remaining > rest) {
                            raf.write(buf, (int) lastPartDownloaded, (int) rest);
                            task.partProgress.written += rest;
                            continue readLoop;
                        }

                        long partRemaining = task.partProgress.remaining;
                        raf.write(buf, (int) lastPartDownloaded, (int) partRemaining);
                        completePart(cacheTarget, info, raf, task.currentPart, task.tempFile, job);
                        resetProgress();

                        // Advances the buffer index past the part just completed.
                        partBufLen += partRemaining;
                        rest -= partRemaining;

                        // The buffer ended exactly on a part boundary, so the next part is opened
                        // before the next read.
                        if (rest == 0) {
                            partIndex++;
                            if (partIndex >= partCount) return;
                            raf = openPartFile(list, partIndex, 0);
                        }
                    }
                } else {
                    // 本块恰好写满当前分段
                    raf.write(buf, 0, len);
                    completePart(cacheTarget, info, raf, task.currentPart, task.tempFile, job);
                    resetProgress();

                    partIndex++;
                    if (partIndex >= partCount) return;
                    raf = openPartFile(list, partIndex, 0);
                }

                if (isMainAudio && byteRead >= notifyInterval) {
                    DownloadProgressNotifier.notifyBookProgress(info, task.info, task.progress);
                    byteRead = 0;
                }

                // Checked after the buffer is written, so a pause keeps every byte read so far in
                // the temp file.
                if (task.cancelled || task.config.paused) break;
            }
        } finally {
            // Closing again after completePart has no effect, because RandomAccessFile.close on a
            // closed file is a no-op.
            if (raf != null) raf.close();
        }
    }

    /**
     * 完成单个 PDF 分段：关闭文件、重命名，并按条件通知进度与完成状态
     */
    private void completePart(CacheTarget cacheTarget, BookDownloadInfo info, RandomAccessFile raf, DownloadPart part, File tempFile, DownloadResource job) throws DownloadException, IOException, net.lingala.zip4j.exception.ZipException {
        // The handle is closed before the rename, so all writes go to the temp file first.
        raf.close();

        // A failed rename throws, so a part only appears under its final path once it is complete.
        if (!tempFile.renameTo(new File(part.path))) {
            throw new IOException("fail rename pdf file after download " + part.type);
        }

        // Progress and completion are only checked for part types up to 3, for the book open in
        // the viewer, or when alwaysNotify is set.
        if (part.type <= 3 ||
                (VVPApplication.instance.viewerOpen && VVPApplication.instance.viewerBookId == task.info.bookId) ||
                task.config.alwaysNotify) {
            // end is inclusive, so end + 1 is the byte count covered once this part is done.
            DownloadProgressNotifier.notifyPdfProgress(task.listener, task.progress, part.end + 1);

            if (task.tryComplete(cacheTarget, info, task.info.userId, job.resourceId, job.version, part.type)) {
                DownloadCompleteHandler.onComplete(task.info);
            } else {
                // A part that is renamed but does not pass tryComplete marks the whole task
                // failed.
                task.markFailed();
            }
        }
    }

    /**
     * 单文件传输：从输入流写入 temp 文件，按类型分支更新进度，完成后重命名
     */
    private void transferWithProgress(BookDownloadInfo info, DownloadResource job, InputStream in, RandomAccessFile randomAccessFile, File tempFile, File saveFile, long startPoint, long allLength) throws IOException {
        byte[] buffer = new byte[8192];
        int len;

        // 初始化进度阈值
        long byteAttachmentInterval = 0;
        long byteWidgetInterval = 0;
        long byteInterval = 0;
        long byteRead = 0;
        long byteReadVideo = 0;
        float preProgressExt = 0f;
        float preProgressExt15 = 0f;
        float preProgress = 0f;
        float preProgress101 = 0f;
        float preProgressWidget = 0f;
        long countExtra = 0;
        long countWidget = 0;
        long countAttachment = 0;
        long countForIndicator = 0;
        long countForAttachment = 0;
        long byteReadWidget = 0;

        boolean progressTracked = DownloadProgressNotifier.isProgressTracked(task.progress, job.type);

        if (job.type == 15) {
            countForIndicator = startPoint;
        } else if (job.type == 1) {
            task.progress.totalLength = allLength;
            byteRead = startPoint;
        } else if (job.type == 101 || job.type == 102 || job.type == 103) {
            task.progress.extraLength = allLength;
            task.progress.bytesExtra = startPoint;
            // Notify step of about 1% of the file, e.g. 9900 bytes gives 100. Truncation to 0 for
            // files under 99 bytes makes every read notify.
            byteAttachmentInterval = (long) (task.progress.extraLength / 99f);
            countForAttachment = startPoint;
        } else {
            if (progressTracked) {
                if (PdfUtil.hasItemProgress(job.type)) {
                    task.progress.bytesDone += startPoint;
                    byteWidgetInterval = (long) (task.progress.percent / 100f);
                    DownloadViewHelper.notifyItemStart(info, job.resourceId, job.sequence);
                    byteReadWidget = startPoint;
                } else {
                    byteInterval = (long) (task.progress.percent / 50f);
                    if (job.type == 8) {
                        DownloadViewHelper.notifyResourceStart(info, 1, job.resourceId, job.extra);
                        byteReadVideo = startPoint;
                    }
                }
            }
        }

        while (true) {
            len = in.read(buffer);
            if (len == -1) break;

            randomAccessFile.write(buffer, 0, len);
            task.progress.bytesReceived += len;

            // Returning here skips the rename, so the temp file stays and the next call resumes
            // from its length.
            if (task.cancelled || task.config.paused) return;

            if (job.type == 15) {
                countForIndicator += len;
                float progress = (float) countForIndicator / allLength;
                // UI updates only when progress grows by more than 1 percentage point since the
                // last update.
                if (progress - preProgressExt15 > 0.01f) {
                    DownloadProgressNotifier.notifyFileProgress(task.listener, progress);
                    preProgressExt15 = progress;
                }
            } else if (job.type == 1) {
                byteRead += len;
                float progress = (float) byteRead / allLength;
                if (progress - preProgress > 0.01f) {
                    DownloadProgressNotifier.notifyBytesProgress(task.listener, task.progress, byteRead);
                    preProgress = progress;
                }
            } else if (job.type == 101
                    || job.type == 102
                    || job.type == 103) {
                countForAttachment += len;
                float progress = (float) countForAttachment / allLength;
                if (progress - preProgress101 > 0.01f) {
                    DownloadProgressNotifier.notifyGroupProgress(task.listener, progress);
                    preProgress101 = progress;
                }
                task.progress.bytesExtra += len;
                countAttachment += len;
                if (countAttachment >= byteAttachmentInterval) {
                    DownloadProgressNotifier.notifyTotalProgress(task.info, task.listener, task.progress, info, job.type);
                    countAttachment = 0;
                }
            } else if (progressTracked) {
                task.progress.bytesDone += len;
                if (PdfUtil.hasItemProgress(job.type)) {
                    countWidget += len;
                    if (countWidget >= byteWidgetInterval) {
                        DownloadProgressNotifier.notifyTotalProgress(task.info, task.listener, task.progress, info, job.type);
                        countWidget = 0;
                    }
                    byteReadWidget += len;
                    float progress = (float) byteReadWidget / allLength;
                    if (progress - preProgressWidget > 0.01f) {
                        DownloadViewHelper.notifyItemProgress(info, job.resourceId, job.sequence, (int) (100 * progress));
                        preProgressWidget = progress;
                    }
                } else {
                    countExtra += len;
                    if (countExtra >= byteInterval) {
                        DownloadProgressNotifier.notifyTotalProgress(task.info, task.listener, task.progress, info, job.type);
                        countExtra = 0;
                    }
                    if (job.type == 8) {
                        byteReadVideo += len;
                        // Video item progress is measured against job.length, not the response
                        // length.
                        float progress = (float) byteReadVideo / job.length;
                        if (progress - preProgressExt > 0.01f) {
                            DownloadViewHelper.notifyResourceProgress(job, 100 * progress);
                            preProgressExt = progress;
                        }
                    }
                }
            }
        }

        // Only reached when the stream ends without cancel or pause.
        if (!tempFile.renameTo(saveFile)) {
            throw new IOException("fail rename file  saveFile=" + saveFile.getAbsolutePath());
        }

        // Final updates force 100%, since the last in-loop update may have been skipped by the 1%
        // step.
        if (job.type == 15) {
            DownloadProgressNotifier.notifyFileProgress(task.listener, 1.0f);
        } else if (job.type == 1) {
            DownloadProgressNotifier.notifyBytesProgress(task.listener, task.progress, allLength);
        } else if (job.type == 101
                || job.type == 102
                || job.type == 103) {
            DownloadProgressNotifier.notifyGroupProgress(task.listener, 1f);
            DownloadProgressNotifier.notifyTotalProgress(task.info, task.listener, task.progress, info, job.type);
        } else if (progressTracked) {
            if (PdfUtil.hasItemProgress(job.type)) {
                DownloadProgressNotifier.notifyTotalProgress(task.info, task.listener, task.progress, info, job.type);
                DownloadViewHelper.notifyItemProgress(info, job.resourceId, job.sequence, 100);
            } else {
                DownloadProgressNotifier.notifyTotalProgress(task.info, task.listener, task.progress, info, job.type);
                if (job.type == 8) {
                    DownloadViewHelper.notifyResourceProgress(job, 100f);
                }
            }
        }
    }

    /**
     * PDF 分段下载入口：打开连接后调用 transferStream 按段写入
     */
    public void downloadParts(CacheTarget cacheTarget, BookDownloadInfo info, URL url, long baseOffset, long endOffset, DownloadResource job, ArrayList<DownloadPart> list) throws DownloadException, IOException, net.lingala.zip4j.exception.ZipException {
        // A true result blocks the download before any file or connection is touched.
        if (ApiClient.syncIfLoggedIn(true)) {
            DownloadViewHelper.notifyDownloadBlocked(info, true);
            return;
        }

        task.prepareDownload();
        HttpURLConnection connect = null;
        InputStream is = null;
        // Reset so the statistics in finally count only this call's bytes.
        task.progress.bytesRead = 0;

        try {
            File pdfFile = new File(list.get(0).path);
            File tempFile = new File(pdfFile.getAbsolutePath() + ".temp");
            // Resume position comes only from the first part's temp file.
            long startIndex = DownloadFileHelper.getFileLength(tempFile);

            connect = DownloadFileHelper.openConnection(url, baseOffset, endOffset, startIndex);
            is = connect.getInputStream();

            // Checked after connecting so a pause during connect writes nothing.
            if (task.cancelled || task.config.paused) return;

            transferStream(cacheTarget, info, job, is, startIndex, list);

        } finally {
            // Recorded in finally, so failed or cancelled transfers are still counted.
            DownloadStatistics.record(task.info.bookId, task.info.fileType, job.type, 0, task.progress.bytesRead, task.info.source);
            DownloadFileHelper.closeQuietly(is, null, connect);
        }
    }

    /**
     * 向服务器请求认证码
     */
    public void fetchAuthKey(BookDownloadInfo info, DownloadResource job) throws IOException, InterruptedException, ExecutionException, JSONException {
        File keyFile = BookFileLocator.getAuthKeyFile(job.resourceId, job.version);
        // An existing key file means the key was already fetched.
        if (keyFile.exists()) return;

        if (task.cancelled || task.config.paused) return;

        if (ApiClient.syncIfLoggedIn(true)) {
            DownloadViewHelper.notifyDownloadBlocked(info, true);
            return;
        }

        task.prepareDownload();
        RequestFuture<String> future = RequestFuture.newFuture();
        HashMap<String, String> params = ApiParams.buildAuthKeyParams(task.info.bookId, task.info.userId, task.info.token);
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, "https://api.publisher.example/index.php/manager/data/getAuthKey", future, future, params);
        VVPApplication.instance.addRequest(request);
        // Blocks the calling thread until the request completes. A request error surfaces as
        // ExecutionException.
        String json = future.get();
        // Records the response length in characters as the transferred size.
        DownloadStatistics.record(task.info.bookId, task.info.fileType, job.type, 0, json.length(), task.info.source);

        AuthKeyHandler.handle(info, json, params, task.listener);
    }

    /**
     * 单个资源文件下载入口：打开连接后调用 transferWithProgress 写入
     */
    public void downloadFile(BookDownloadInfo info, URL url, long startPoint, long endPoint, DownloadResource job, File saveFile) throws IOException {
        if (ApiClient.syncIfLoggedIn(true)) {
            DownloadViewHelper.notifyDownloadBlocked(info, true);
            return;
        }

        task.prepareDownload();
        InputStream is = null;
        RandomAccessFile randomAccessFile = null;
        HttpURLConnection connect = null;
        // Reset so the statistics in finally count only this call's bytes.
        task.progress.bytesReceived = 0;

        try {
            File tempFile = new File(saveFile.getAbsolutePath() + ".temp");
            long startIndex = DownloadFileHelper.getFileLength(tempFile);

            connect = DownloadFileHelper.openConnection(url, startPoint, endPoint, startIndex);
            randomAccessFile = DownloadFileHelper.openTempFile(tempFile, startIndex);
            // getContentLength returns -1 when the length is unknown, leaving allLength one below
            // startIndex.
            int fileLength = connect.getContentLength();
            // Total size counts bytes already on disk, e.g. 1000 resumed plus 4000 sent gives
            // 5000.
            long allLength = startIndex + fileLength;

            is = connect.getInputStream();

            // Checked after connecting so a pause during connect writes nothing.
            if (task.cancelled || task.config.paused) return;

            transferWithProgress(info, job, is, randomAccessFile, tempFile, saveFile, startIndex, allLength);

        } finally {
            DownloadStatistics.record(task.info.bookId, task.info.fileType, job.type, job.extra, task.progress.bytesReceived, task.info.source);
            DownloadFileHelper.closeQuietly(is, randomAccessFile, connect);
        }
    }
}
