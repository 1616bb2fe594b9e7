package com.bravano.vvportal.epubx.event;

/**
 * Asks the page at index to turn to page, or to the element with id anchor when it is not empty.
 */
public class PageChangedEvent {
    private final int index;
    private final int page;
    private final String anchor;
    private final int progress;
    private final int turnType;
    private final boolean smooth;

    public PageChangedEvent(int index, int page, String anchor, int progress, int turnType, boolean smooth) {
        this.index = index;
        this.page = page;
        this.anchor = anchor == null ? "" : anchor;
        this.progress = progress;
        this.turnType = turnType;
        this.smooth = smooth;
    }

    public int getIndex() { return index; }

    public int getPage() { return page; }

    public String getAnchor() { return anchor; }

    public int getProgress() { return progress; }

    public int getTurnType() { return turnType; }

    public boolean isSmooth() { return smooth; }
}
