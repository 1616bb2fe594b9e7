package com.bravano.vvportal.epubx;

import android.webkit.WebView;

import com.bravano.vvportal.BasePresenter;
import com.bravano.vvportal.BaseView;
import com.bravano.vvportal.epubx.activity.model.PageData;
import com.bravano.vvportal.viewer.epub.model.TocEntry;

import java.util.ArrayList;

/**
 * Contract between the page-computing view and its host. ContractView does the pagination work,
 * and ContractHost supplies page and section totals back to it.
 */
public interface EpubxContract {

    /**
     * Implemented by PageComputePresenter, which hands itself to the host when it is constructed.
     */
    interface ContractView extends BaseView {

        int computePageOffset(int que, int page, boolean localFiles, int stratumOrpage);

        String getChapterTitle(int que);

        PageData getPageDataAt(int que, float positionOffset);

        String loadPageContent(int page, boolean localValue, String book_number);

        String loadPageContentByUrl(String path, boolean localValue, String book_number);

        void initDocument(int width, int height);

        void fillToc(int bookId, ArrayList<TocEntry> tocList);

        void loadBook(String publicKey);

        void prepareDocument(String epubPath, String bookId, String cacheDir, String userId, boolean localValue);

        void layoutPages(String progressMessage, boolean computeLocalImage, WebView service, int width, int height, boolean maxLoadDom, int domCount, boolean maxLoadFolderCount, int limitLoadFolderCount, int chapter_seq);

        void setLayoutEnabled(boolean type);

        String getPageContent(int localValue);

        String getChapterHtml(int que);

        void release();

        int getTotalPages();

        int getSectionPageCount(int page);

        int getTocCount();

        PageData getSectionPageData(int page);

        PageData findPageData(int que);

        boolean isFixedLayout();

        void setPageIndex(int stratumOrpage);

        boolean isLoaded();

        int getSectionOfPage(int page);

        boolean hasSearchIndex();

        int getCurrentPage();

        String getBookRootPath();

        String getBookBasePath();

        int getCurrentPageCount();

        void resetLayout();

        void setTextStyle(int fontSize, String fontName, int pageSpace, int lineSpace, boolean reset);

    }

    /**
     * The host receives its ContractView through setPresenter, inherited from BasePresenter.
     */
    interface ContractHost extends BasePresenter<ContractView> {

        int getProgressValue();

        /**
         * PageComputePresenter.getSectionOfPage forwards to this unchanged.
         */
        int getPageOffset(int s);
    }

}
