package com.bravano.vvportal.epubx.event;

/**
 * Media state for the page at index: action 1 resume, 2 pause, 3 stop on every other page.
 */
public class ViewStateEvent {
    private final int action;
    private final int index;

    public ViewStateEvent(int action, int index) {
        this.action = action;
        this.index = index;
    }

    public int getAction() { return action; }

    public int getIndex() { return index; }
}
