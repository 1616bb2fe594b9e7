package com.bravano.vvportal.epubx.activity.fragment;

/**
 * What a page view tells the fragment that shows it.
 */
public interface PageCallback {
    void hideImage();

    void setChapterName(String chapterName);

    void setPageNumber(boolean backView, int page, int pageSum);

    void showImage(String source);
}
