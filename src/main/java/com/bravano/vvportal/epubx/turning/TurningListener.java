package com.bravano.vvportal.epubx.turning;

public interface TurningListener {
    /** Shows or hides the bookmark marker of the current page. */
    void setLeftBookmarkVisible(boolean has);
}
