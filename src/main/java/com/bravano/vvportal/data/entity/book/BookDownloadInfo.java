package com.bravano.vvportal.data.entity.book;

/**
 * Who downloads which book, and how: the values sent to the server and counted in statistics.
 */
public class BookDownloadInfo {
    public int bookId;
    public String userId = "";
    public String token = "";
    /** The book's format (BookInfo.format). */
    public int fileType;
    /** Where the download was started from. */
    public int source;
}
