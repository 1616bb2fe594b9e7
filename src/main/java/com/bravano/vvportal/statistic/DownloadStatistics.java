package com.bravano.vvportal.statistic;

import java.util.HashMap;
import java.util.Map;

/**
 * Download statistics: the bytes transferred for each book, added up over every download call.
 */
public class DownloadStatistics {

    public static final Map<Integer, Long> bytesByBook = new HashMap<>();

    public static synchronized void record(int bookId, int fileType, int jobType, int extra, long bytes, int source) {
        Long sum = bytesByBook.get(bookId);
        bytesByBook.put(bookId, (sum == null ? 0 : sum) + bytes);
    }
}
