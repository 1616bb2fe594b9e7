package com.bravano.vvportal.epubx.menu;

/**
 * Gives the menu the listener that opens a chosen TOC entry's section.
 */
public interface ChapterSource {
    ChapterListener getChapterListener();

    interface ChapterListener {
        void onChapterSelected(int chapterIndex);
    }
}
