/*
 * An immutable pair of an index and a page number, set once and read through getters.
 */
package com.bravano.vvportal.epubx.event;

public class ShowBookPageEvent {
    private final int index;
    private final int page;

    public ShowBookPageEvent(int index, int page) {
        this.index = index;
        this.page = page;
    }

    public int getIndex() { return index; }

    public int getPage() { return page; }
}
