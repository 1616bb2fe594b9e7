package com.bravano.vvportal.epubx.menu;

/**
 * Gives the menu the listener that jumps to a position: a section and a place in it (0..100000).
 */
public interface PageScrollSource {
    PageScrollListener getPageScrollListener();

    interface PageScrollListener {
        void onProgressSelected(int sourcePage, float progress);
    }
}
