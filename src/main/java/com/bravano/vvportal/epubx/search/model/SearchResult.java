package com.bravano.vvportal.epubx.search.model;

/** One search hit: its section, chapter title, anchor ("#findN") and snippet; ordered by section, then by N. */
public class SearchResult implements Comparable<SearchResult> {

    public final int page;
    public final String title;
    public final String spanId;
    public final SearchSpan span;

    public SearchResult(int page, String title, String spanId, SearchSpan span) {
        this.page = page;
        this.title = title;
        this.spanId = spanId;
        this.span = span;
    }

    @Override
    public int compareTo(SearchResult other) {
        return page != other.page ? Integer.compare(page, other.page)
                : Integer.compare(findNumber(spanId), findNumber(other.spanId));
    }

    private static int findNumber(String spanId) {
        return Integer.parseInt(spanId.substring(spanId.indexOf("find") + 4));
    }
}
