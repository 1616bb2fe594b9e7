/*
 * Tests HtmlPretreatment's search helpers on raw HTML: the text snippets collectSearchResults
 * builds around each hit, and how the span ids it gives results line up with the spans
 * highlightKeywordInDocument inserts. snippets joins each result's span text with a "|" after
 * each, so one string shows every snippet in order.
 */
package com.bravano.vvportal.epubx.pretreat;

import com.bravano.vvportal.epubx.search.model.SearchResult;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HtmlPretreatmentTest {

    /**
     * A is 40 characters, longer than the text a snippet keeps on either side of a hit.
     */
    private static final String A = "abcdefghijklmnopqrstuvwxyz0123456789ABCD";

    @Test
    public void snippetsAreCutAroundTheHitWithEllipsisWhereTextWasCut() {
        String got = snippets("<p>cat" + A + "</p><p>" + A + "cat" + A + "</p><p>" + A + "cat</p><p>a cat b</p>", "cat");
        // Where the text is cut, "..." marks the cut: a hit at the start keeps 32 characters after
        // it, a middle hit keeps 9 before and 20 after, and the short "a cat b" is kept whole.
        assertEquals("catabcdefghijklmnopqrstuvwxyz012345...|...56789ABCDcatabcdefghijklmnopqrst...|...56789ABCDcat|a cat b|", got);
        // An empty keyword yields no results at all.
        assertEquals("", snippets("<p>a cat b</p>", ""));
        // When the hit is as long as A, the snippet is the hit alone with both of its ends marked
        // as cut.
        assertEquals("..." + A + "...|", snippets("<p>ab" + A + "cd</p>", A));
    }

    @Test
    public void resultAnchorsNameTheHighlightedHits() {
        String html = "<div><p>one cat</p><p>two <b>cat</b> cat</p></div><p>cat &amp; dog</p><p><b>cat</b>s</p>";
        ArrayList<SearchResult> results = new ArrayList<>();
        HtmlPretreatment.collectSearchResults(results, 1, "T", html, "cat");
        Document doc = Jsoup.parse(html);
        HtmlPretreatment.highlightKeywordInDocument(doc, "cat");
        StringBuilder got = new StringBuilder(doc.select("span.epubx_search").size() + ":");
        for (SearchResult r : results) {
            got.append(r.spanId).append(' ').append(doc.select("p:has(" + r.spanId + ")").text()).append('|');
        }
        // Five hits give ids find0 to find4 in document order, including two in one paragraph, one
        // across an "&amp;" entity and one inside "cats" split by a <b> tag; each id must name a
        // highlight span in the paragraph that holds that hit.
        assertEquals("5:#find0 one cat|#find1 two cat cat|#find2 two cat cat|#find3 cat & dog|#find4 cats|", got.toString());
    }

    private static String snippets(String html, String key) {
        ArrayList<SearchResult> results = new ArrayList<>();
        HtmlPretreatment.collectSearchResults(results, 1, "T", html, key);
        StringBuilder out = new StringBuilder();
        for (SearchResult r : results) {
            out.append(r.span).append('|');
        }
        return out.toString();
    }
}
