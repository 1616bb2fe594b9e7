package com.bravano.vvportal.viewer.epub.bookmark;

/**
 * Identifies a bookmark to delete: its page, its step within the page and the page's step count.
 */
public class BookmarkUpload {
    public int pageIndex;
    public int progress;
    public int offset;

    public void set(int pageIndex, int progress, int offset) {
        this.pageIndex = pageIndex;
        this.progress = progress;
        this.offset = offset;
    }
}
