package com.bravano.vvportal.epubx.activity;

import com.bravano.vvportal.epubx.EpubxContract;
import com.bravano.vvportal.epubx.activity.model.PageData;
import com.bravano.vvportal.epubx.menu.ChapterSource;
import com.bravano.vvportal.epubx.menu.PageScrollSource;

/**
 * What the reader's fragments (pages, toolbar, menu, search) ask of the reader activity.
 */
public interface ActivityCallback extends ChapterSource, PageScrollSource {
    void exitForReopen();

    void turnToEndPage(int progress);

    void search(int entrance, String key, boolean wrap, boolean backward);

    void gotoPage(int turningMode, PageData pageData);

    int getPageOffset(int pageIndex);

    int getProgressValue();

    boolean isProgressReady();

    void closeToolBarPanels();

    void toggleMenu();

    void hideMenu();

    EpubxContract.ContractView getPresenter();

    void dismissToolBarPopup();

    int[] getSegmentRange();
}
