package com.bravano.vvportal.viewer.pdf.data.model;

/**
 * One resource of a book to download: its type (1 = the book file), id, version and place in
 * its sequence.
 */
public class DownloadResource {
    public int type;
    public int resourceId;
    public int version;
    public int sequence;
    public int extra;
    /** Expected size in bytes (the progress base of a video). */
    public long length;
}
