package com.bravano.vvportal.viewer.epub.model;

import java.io.Serializable;

/**
 * One table-of-contents entry of a book: sectionNo is the section (pager page) it opens.
 */
public class TocEntry implements Serializable {
    public int bookId;
    public int playOrder;
    public int sectionNo;
    public String title;
    public int level;

    public TocEntry(int bookId, int playOrder, int sectionNo, String title, int level) {
        this.bookId = bookId;
        this.playOrder = playOrder;
        this.sectionNo = sectionNo;
        this.title = title;
        this.level = level;
    }
}
