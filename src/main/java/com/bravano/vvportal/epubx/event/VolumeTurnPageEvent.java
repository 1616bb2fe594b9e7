package com.bravano.vvportal.epubx.event;

/**
 * A volume key turn on the page at index: direction 1 forward (volume down), 2 back (volume up).
 */
public class VolumeTurnPageEvent {
    private final int index;
    private final int direction;

    public VolumeTurnPageEvent(int index, int direction) {
        this.index = index;
        this.direction = direction;
    }

    public int getIndex() { return index; }

    public int getDirection() { return direction; }
}
