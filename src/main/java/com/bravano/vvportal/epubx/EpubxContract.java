/*
 * Declares the two sides of a pairing used by the epubx reader. ContractView lists the book,
 * table-of-contents and pagination operations that PageComputePresenter implements. ContractHost
 * receives that implementation through setPresenter and feeds progress and page-offset values back
 * to it. In PageComputePresenter the page-count lookups take 1-based section numbers, and
 * document-backed calls need initDocument to have run first.
 */
package com.bravano.vvportal.epubx;

import android.webkit.WebView;

import com.bravano.vvportal.BasePresenter;
import com.bravano.vvportal.BaseView;
import com.bravano.vvportal.epubx.activity.model.PageData;
import com.bravano.vvportal.viewer.epub.model.TocEntry;

import java.util.ArrayList;

public interface EpubxContract {

    interface ContractView extends BaseView {

        /**
         * In PageComputePresenter this returns 0 when no paginator has been created yet.
         */
        int computeProgress(int bookId, int fontSize, boolean isLand, int sectionSum);

        String getChapterTitle(int section);

        PageData getPageDataAt(int section, float positionOffset);

        String loadPageContent(int section, boolean isLand, String highlightText);

        String loadPageContentByUrl(String path, boolean isLand, String highlightText);

        void initDocument(int width, int height);

        void fillToc(int bookId, ArrayList<TocEntry> tocList);

        void setSectionPath(String sectionPath);

        void prepareDocument(String epubPath, String configPath, String cacheDir, String userId, boolean isFixedLayout);

        /**
         * In PageComputePresenter, maxLoadDom and domCount only take effect on the first call,
         * when the list of section paths is built. Later calls reuse that list.
         */
        void layoutPages(String progressMessage, boolean isLand, WebView webView, int bookId, int fontSize, boolean maxLoadDom, int domCount, boolean useLocalFiles, int pageWidth, int pageHeight);

        void startCompute(boolean needReset);

        String gotoSection(int section);

        String getChapterHtml(int section);

        void release();

        int getSectionNum();

        int getSectionPageCount(int section);

        int getTocCount();

        PageData getSectionPageData(int section);

        PageData findPageData(int page);

        boolean isFixedLayout();

        void setFontSize(int fontSize);

        boolean hasAudioContent();

        int getPageOffset(int pageIndex);

        boolean hasVideoContent();

        int getSectionCount();

        String getBookRootPath();

        String getBookBasePath();

        int getCurrentPageCount();

        void saveState();

        void setTextStyle(int fontSize, String fontName, int pageSpace, int lineSpace, boolean reset);

    }

    interface ContractHost extends BasePresenter<ContractView> {

        /**
         * PageComputePresenter returns this value unchanged as its current page count.
         */
        int getProgressValue();

        /**
         * PageComputePresenter.getPageOffset forwards to this unchanged.
         */
        int getPageOffset(int pageIndex);
    }

}
