/*
 * Wraps an EpubDocument, which answers content, table-of-contents and metadata queries, and a
 * WebPaginator, which counts pages in a WebView and keeps one record per section. initDocument
 * creates both objects and must come before the document-backed methods, which dereference the
 * document without a null check. Methods backed by the paginator fall back to 0, null or an empty
 * PageData when it is missing. layoutPages attaches the paginator to a WebView with the chosen
 * section paths, and startCompute makes it reload. Page lookups then read the paginator's section
 * records, while progress and page offsets come from the host.
 */
package com.bravano.vvportal.epubx;

import android.webkit.WebView;

import com.bravano.vvportal.epubx.activity.model.PageData;
import com.bravano.vvportal.epubx.reader.EpubDocument;
import com.bravano.vvportal.epubx.reader.WebPaginator;
import com.bravano.vvportal.util.TextCleaner;
import com.bravano.vvportal.viewer.epub.model.SectionInfo;
import com.bravano.vvportal.viewer.epub.model.TocEntry;
import com.stsepub.EpubToc;

import java.util.ArrayList;

public class PageComputePresenter implements EpubxContract.ContractView {

    public static final String TAG = PageComputePresenter.class.getSimpleName();
    /**
     * The host supplies progress and page offsets. It is handed this object in the constructor, so
     * the two refer to each other.
     */
    private final EpubxContract.ContractHost host;

    private EpubDocument document = null;
    private WebPaginator pager = null;


    /**
     * Section paths given to the paginator. They are built once on the first layoutPages call and
     * stay null until then.
     */
    private ArrayList<String> chapterNames = null;
    private String content = "";

    public PageComputePresenter(final EpubxContract.ContractHost host) {
        this.host = host;
        this.host.setPresenter(this);
    }

    @Override
    public int computeProgress(int bookId, int fontSize, boolean isLand, int sectionSum) {
        return pager != null ? pager.restoreRecords(bookId, fontSize, isLand, sectionSum) : 0;
    }

    @Override
    public PageData getPageDataAt(int section, float positionOffset) {
        PageData pageData = null;
        if (this.pager != null) {
            // Section numbers here are 1-based, while the paginator is indexed from 0, hence
            // section - 1. A section with no counted pages yet returns null.
            int pageCount = this.pager.getSectionPageCount(section - 1);
            if (pageCount > 0) {
                // Maps a 0..1 position onto a page and clamps it to 1..pageCount. With 7 pages, an
                // offset of 0.5 gives round(3.5) = 4. An offset of 0 gives 0, which becomes 1.
                int page = Math.round(positionOffset * pageCount);
                if (page < 1) {
                    page = 1;
                }

                if (page > pageCount) {
                    page = pageCount;
                }

                pageData = new PageData(section, page, pageCount);
            }
        }

        return pageData;
    }

    @Override
    public String getChapterTitle(int section) {
        return this.document.getChapterTitle(section);
    }

    @Override
    public String loadPageContent(int section, boolean isLand, String highlightText) {
        return this.document.getSectionHtml(section, isLand, false, highlightText);
    }

    @Override
    public String loadPageContentByUrl(String path, boolean isLand, String highlightText) {
        return this.document.getHtmlFromFile(path, isLand, false, highlightText);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Each object is created only while it is missing, so repeated calls keep the first width and
     * height.
     */
    @Override
    public void initDocument(int width, int height) {
        if (this.document == null) {
            this.document = new EpubDocument(width, height);
        }
        if (this.pager == null) {
            this.pager = new WebPaginator();
        }

    }

    @Override
    public void fillToc(int bookId, ArrayList<TocEntry> tocList) {
        // Appends to the caller's list without clearing it, so calling this twice adds every entry
        // twice.
        ArrayList<EpubToc> tocs = this.document.getTocList();

        for (int i = 0; i < tocs.size(); ++i) {
            EpubToc toc = tocs.get(i);
            // The trimmed and cleaned text is written back into toc.m_text before the TocEntry
            // copies it.
            toc.m_text = toc.m_text.trim();
            toc.m_text = TextCleaner.clean(toc.m_text);
            tocList.add(new TocEntry(bookId, toc.m_nPlayOrder, toc.m_nChapter, toc.m_text, toc.m_nLevel));
        }
    }

    @Override
    public void setSectionPath(String sectionPath) {
        this.document.setSectionPath(sectionPath);
    }

    @Override
    public void prepareDocument(String epubPath, String configPath, String cacheDir, String userId, boolean isFixedLayout) {
        this.document.openBook(epubPath, configPath, cacheDir, userId, isFixedLayout);
    }

    @Override
    public void layoutPages(String progressMessage, boolean isLand, WebView webView, int bookId, int fontSize, boolean maxLoadDom, int domCount, boolean useLocalFiles, int pageWidth, int pageHeight) {
        if (this.chapterNames == null) {
            this.chapterNames = new ArrayList<>();
            ArrayList<String> sectionPaths = this.document.getSectionPaths();
            // The list is capped only when maxLoadDom is set and domCount is smaller than the
            // number of paths. For example, a domCount of 3 with 10 paths keeps paths 0 to 2.
            if (maxLoadDom && sectionPaths != null && domCount < sectionPaths.size()) {
                for (int i = 0; i < sectionPaths.size() && i < domCount; ++i) {
                    String path = sectionPaths.get(i);
                    this.chapterNames.add(path);
                }
            } else {
                // Uncapped, the document's own list is used, which may be null.
                this.chapterNames = sectionPaths;
            }
        }

        this.content = progressMessage;
        int readDirection = this.document.getReadDirection();
        boolean fixedLayout = this.document.isFixedLayout();
        // The reading direction and fixed-layout flag come from the opened document, so
        // prepareDocument has to have run first.
        this.pager.attachWebView(webView, bookId, this.chapterNames, readDirection, isLand, fixedLayout, fontSize, pageWidth, pageHeight);
        this.pager.setSource(useLocalFiles, this.document);
    }

    @Override
    public void startCompute(boolean needReset) {
        if (this.pager != null) {
            this.pager.reloadSection(needReset);
        }

    }

    @Override
    public String gotoSection(int section) {
        return this.document.gotoSection(section);
    }

    @Override
    public String getChapterHtml(int section) {
        return this.document.getDecryptedSection(section);
    }

    @Override
    public void release() {
        if (this.document != null) {
            this.document.close();
        }

        if (this.pager != null) {
            this.pager.release();
        }

    }

    @Override
    public int getSectionPageCount(int section) {
        // The section number is 1-based, like in getPageDataAt. The result is 0 without a
        // paginator.
        return this.pager != null ? this.pager.getSectionPageCount(section - 1) : 0;
    }

    @Override
    public int getSectionNum() {
        return this.document.getSectionNum();
    }

    @Override
    public int getTocCount() {
        return this.document.getTocList().size();
    }

    @Override
    public PageData getSectionPageData(int section) {
        PageData pageData = null;
        if (this.pager != null) {
            // section is 1-based, so the record index is section - 1. The PageData receives startPage and
            // endPage as its page and count values.
            SectionInfo sectionInfo = this.pager.getSectionRecord(section - 1);
            if (sectionInfo != null) {
                pageData = new PageData(section, sectionInfo.startPage, sectionInfo.endPage);
            }
        }

        return pageData;
    }

    @Override
    public PageData findPageData(int page) {
        // The default PageData (section 0, page 0) counts as invalid, so a page that no record
        // covers can be detected through isInvalid.
        PageData pageData = new PageData();
        if (this.pager != null) {
            int section_sum = this.pager.getSectionSum();

            // Records are scanned in index order. The scan stops at the first null record or at
            // the first record whose range holds the page.
            for (int i = 0; i < section_sum; ++i) {
                SectionInfo section_info = this.pager.getSectionRecord(i);
                if (section_info == null) {
                    break;
                }

                if (page >= section_info.startPage && page <= section_info.endPage) {
                    // The result uses a 1-based section number and a page number within that
                    // section. A record with startPage 10 and endPage 14, asked for page 12,
                    // yields page 12 - 10 + 1 = 3.
                    pageData.setSectionPageCount(section_info.sectionIndex + 1, page - section_info.startPage + 1, section_info.pageCount);
                    break;
                }
            }
        }

        return pageData;
    }

    @Override
    public boolean isFixedLayout() {
        return this.document.isFixedLayout();
    }

    @Override
    public void setFontSize(int fontSize) {
        if (this.pager != null) {
            // A plain font-size change always passes true as the reset flag.
            this.pager.setFontSize(true, fontSize);
        }

    }

    @Override
    public boolean hasAudioContent() {
        return this.document.hasAudioContent();
    }

    @Override
    public int getPageOffset(int pageIndex) {
        return this.host.getPageOffset(pageIndex);
    }

    @Override
    public boolean hasVideoContent() {
        return this.document.hasVideoContent();
    }

    @Override
    public int getSectionCount() {
        return this.document.getSectionSum();
    }

    @Override
    public String getBookRootPath() {
        return this.document.getBaseUrl();
    }

    @Override
    public String getBookBasePath() {
        return this.document.getCacheDir();
    }

    @Override
    public int getCurrentPageCount() {
        // The count is the host's progress value, not something the paginator computes.
        return this.host.getProgressValue();
    }

    /**
     * 重置布局
     */
    @Override
    public void saveState() {
        // Only stops the paginator's running page computation. Nothing is written here.
        if (this.pager != null) {
            this.pager.stopComputing();
        }
    }

    @Override
    public void setTextStyle(int fontSize, String fontName, int pageSpace, int lineSpace, boolean reset) {
        if (this.pager != null) {
            // Only the font size and the reset flag reach the paginator.
            this.pager.setFontSize(reset, fontSize);
        }
    }
}
