package com.bravano.vvportal.epubx.event;

/**
 * Posted by a page at its section's edge: direction 1 turns to the next section, 2 to the previous.
 */
public class ChapterTurnEvent {
    private final int page;
    private final int direction;

    public ChapterTurnEvent(int page, int direction) {
        this.page = page;
        this.direction = direction;
    }

    public int getPage() { return page; }

    public int getDirection() { return direction; }
}
