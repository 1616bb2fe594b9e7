package com.bravano.vvportal.viewer.epub.state;

import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.viewer.epub.bookmark.BookmarkItem;
import com.bravano.vvportal.viewer.epub.model.TocEntry;
import com.bravano.vvportal.viewer.questionbank.data.entity.QuestionBankItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Everything the EPUB reader screen needs and keeps: the book and its file, the user, the reading
 * position, the settings and the open panels. Pages (pager items) are the book's sections, from 1.
 */
public class EpubState implements Serializable {
    public BookInfo book;
    public int loadMode;
    public int bookId;
    public String userId = "";
    /** The EPUB file on the device, and the page config JSON beside it ("" when none). */
    public String bookPath = "";
    public String configPath = "";

    public int screenWidth;
    public int screenHeight;
    public boolean doublePage;
    public boolean horizontalMode;
    public boolean firstPageInSpread;

    public int currentPage = 1;
    public int pageCount;
    public int fixedPageCount;
    public float pageProgress;
    public int chapterIndex;
    public int pageIndex;

    public int fontSize = 18;
    public int baseFontSize = 18;
    public String fontName = "";
    public int pageSpace;
    public int lineSpace;
    public int brightness = 128;
    public String bgColor = "#f6f5f1";
    public String fontColor = "#333333";
    public boolean nightMode;

    public boolean toolBarShown;
    public boolean searchShown;
    public boolean settingBarShown;
    public String searchKeyword = "";

    /** The table of contents, filled by the presenter's fillToc. */
    public ArrayList<TocEntry> memos = new ArrayList<>();
    public ArrayList<BookmarkItem> bookmarks = new ArrayList<>();
    public QuestionBankItem questionBank;
}
