package com.bravano.vvportal.epubx.event;

/**
 * Posted when the whole book is paginated: offset is the book's page count.
 */
public class ScrollOffsetEvent {
    private final int offset;

    public ScrollOffsetEvent(int offset) {
        this.offset = offset;
    }

    public int getOffset() { return offset; }
}
