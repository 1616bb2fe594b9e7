package com.bravano.vvportal.epubx.event;

/**
 * A chosen search result: the section to open and the anchor (find id) of the hit.
 */
public class SearchPageEvent {
    private final int page;
    private final String keyword;

    public SearchPageEvent(int page, String keyword) {
        this.page = page;
        this.keyword = keyword;
    }

    public int getPage() { return page; }

    public String getKeyword() { return keyword; }
}
