package com.bravano.vvportal.viewer.epub.bookmark;

import java.io.Serializable;

/**
 * A bookmark on a pager page (section): progress is the position within the section, 0..100000.
 */
public class BookmarkItem implements Serializable {
    public int pageIndex;
    public int progress;
    public String title;
    public int time;

    public BookmarkItem(int pageIndex, int progress, String title, int time) {
        this.pageIndex = pageIndex;
        this.progress = progress;
        this.title = title;
        this.time = time;
    }
}
