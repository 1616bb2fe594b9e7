package com.bravano.vvportal.download;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Files and connections of a download: ranged connections and the temp files resumed from.
 */
public class DownloadFileHelper {

    /** Opens {@code file} for writing at {@code position}, dropping anything after it. */
    public static RandomAccessFile openTempFile(File file, long position) throws IOException {
        File dir = file.getParentFile();
        if (dir != null) dir.mkdirs();
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        raf.setLength(position);
        raf.seek(position);
        return raf;
    }

    public static long getFileLength(File file) {
        return file.exists() ? file.length() : 0;
    }

    /**
     * Connects for the bytes from {@code start + done} to {@code end} (inclusive; negative = to
     * the end of the file); {@code done} is what the temp file already holds.
     */
    public static HttpURLConnection openConnection(URL url, long start, long end, long done) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        long from = start + done;
        if (from > 0 || end >= 0) {
            connection.setRequestProperty("Range", "bytes=" + from + "-" + (end >= 0 ? String.valueOf(end) : ""));
        }
        return connection;
    }

    public static void closeQuietly(InputStream in, RandomAccessFile raf, HttpURLConnection connection) {
        close(in);
        close(raf);
        if (connection != null) connection.disconnect();
    }

    private static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
