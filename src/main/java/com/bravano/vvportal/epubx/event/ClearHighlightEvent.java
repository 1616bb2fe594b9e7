/*
 * Asks for search highlights to be cleared; the search panel's close posts it with true.
 */
package com.bravano.vvportal.epubx.event;

public class ClearHighlightEvent {
    private final boolean clear;

    public ClearHighlightEvent(boolean clear) {
        this.clear = clear;
    }

    public boolean isClear() { return clear; }
}
