package com.bravano.vvportal.epubx.event;

/**
 * Posted by a page view after it shows a page: pageIndex is its section, offset the page within
 * the section, pageSpan the section's page count, startOffset the page's number in the book.
 */
public class PageEvent {
    private final int pageIndex;
    private final String title;
    private final int startOffset;
    private final int offset;
    private final int pageSpan;

    public PageEvent(int pageIndex, String title, int startOffset, int offset, int pageSpan) {
        this.pageIndex = pageIndex;
        this.title = title;
        this.startOffset = startOffset;
        this.offset = offset;
        this.pageSpan = pageSpan;
    }

    public int getPageIndex() { return pageIndex; }

    public String getTitle() { return title; }

    public int getStartOffset() { return startOffset; }

    public int getOffset() { return offset; }

    public int getPageSpan() { return pageSpan; }
}
