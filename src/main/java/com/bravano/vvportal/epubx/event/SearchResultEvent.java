/*
 * Carries a search's hits and its wrap and reverse flags; the search panel's subscriber empties
 * its list and adds every result. The list is kept and returned as given, not copied.
 */
package com.bravano.vvportal.epubx.event;

import com.bravano.vvportal.epubx.search.model.SearchResult;

import java.util.ArrayList;

public class SearchResultEvent {
    private final ArrayList<SearchResult> results;
    private final boolean wrap;
    private final boolean reverse;

    public SearchResultEvent(ArrayList<SearchResult> results, boolean wrap, boolean reverse) {
        this.results = results;
        this.wrap = wrap;
        this.reverse = reverse;
    }

    public ArrayList<SearchResult> getResults() { return results; }

    public boolean isWrap() { return wrap; }

    public boolean isReverse() { return reverse; }
}
