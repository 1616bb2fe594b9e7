package com.bravano.vvportal.viewer.pdf.data.model;

/**
 * A byte range [start, end] (end inclusive) of a download stream, saved as its own file.
 */
public class DownloadPart {
    public String path;
    public long start;
    public long end;
    public int type;
}
