/*
 * Checks keyword search in the reader: results collected for a direction, snippets with the hit
 * coloured, jumping to a hit, and clearing everything on back. The book has three sections and the
 * reader starts at page 2. Searches run off the main thread, so the helper search polls the result
 * list while idling the looper. The @After method closes the reader so that tests do not share it.
 */
package com.bravano.vvportal.epubx.search;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravano.vvportal.ReaderFixture;
import com.bravano.vvportal.epubx.activity.EPubX2Activity;
import com.bravano.vvportal.epubx.search.model.SearchResult;
import com.bravano.vvportal.viewer.epub.state.EpubState;
import com.shcishu.avctTN.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static com.bravano.vvportal.ReaderFixture.click;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<EPubX2Activity> reader;

    @After
    public void close() {
        ReaderFixture.close(reader);
    }

    @Test
    public void searchesWrapsAndJumpsToHighlightedHit() throws Exception {
        // Twenty copies of " and cat", so section Three holds 1 + 20 = 21 hits.
        String many = new String(new char[20]).replace("\0", " and cat");
        EpubState state = ReaderFixture.state(ReaderFixture.book(folder, new String[]{"One", "the cat sat"}, new String[]{"Two", "dog sat"}, new String[]{"Three", "a cat" + many}), 31);
        state.currentPage = 2;
        EPubX2Activity a = (reader = ReaderFixture.launch(state)).get();
        click(a, R.id.btn_search);
        assertTrue(state.searchShown);

        assertEquals(1, ((SearchResult) search(a, "sat", R.id.btn_search_next).getItemAtPosition(0)).page);
        // Searching backwards finds only the single hit in section One.
        assertEquals(1, search(a, "cat", R.id.btn_search_prev).getCount());
        ListView list = search(a, "cat", R.id.btn_search_next);
        assertEquals(21, list.getCount());
        // Row 1 is the second hit, so its snippet begins inside the repeated text.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Three", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        Spanned span = (Spanned) ((TextView) row.findViewById(android.R.id.text2)).getText();
        assertEquals(" and cat and cat and cat and...", span.toString());
        // The colour span starts at 5, just after " and ", where the hit "cat" begins in the
        // snippet.
        assertEquals(5, span.getSpanStart(span.getSpans(0, 15, ForegroundColorSpan.class)[0]));
        search(a, " ", R.id.btn_search_next);
        // A blank keyword starts no search and leaves the stored keyword unchanged.
        assertEquals("cat", state.searchKeyword);

        // Clicking the second hit opens section Three at pager index 2, with that hit's span id
        // find1 in the page HTML.
        shadowOf(list).performItemClick(1);
        ShadowLooper.idleMainLooper();
        assertEquals(2, a.mViewPager.getCurrentItem());
        WebView page = ReaderFixture.page(a, 3).mDrawView;
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<span id=\"find1\" class=\"epubx_search\">cat</span>"));
        // Once the page reports its width, the reader scrolls to the anchor of the chosen hit.
        ReaderFixture.answerPage(page, "300");
        assertEquals("scrollToAnchor(\"find1\",320)", shadowOf(page).getLastEvaluatedJavascript());
        assertFalse(state.searchShown);
        assertTrue(a.getFragmentManager().findFragmentByTag("tag_frag_epub_search").isHidden());

        click(a, R.id.btn_search);
        // The menu key is pressed with the search panel open, and one back press must then close
        // it all.
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        a.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(state.searchShown);
        // Closing the search clears the keyword and reloads the page without highlight spans.
        assertEquals("", state.searchKeyword);
        assertFalse(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("find"));
    }

    private static ListView search(EPubX2Activity a, String key, int button) throws Exception {
        ((EditText) a.findViewById(R.id.et_search_keyword)).setText(key);
        ListView list = a.findViewById(R.id.lv_search_results);
        int before = list.getCount();
        click(a, button);
        // Waits up to 500 times 10 ms for the list count to change; blank keys skip the wait, and
        // a search that returns as many results as before waits the whole 5 s.
        for (int i = 0; i < 500 && list.getCount() == before && !key.trim().isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return list;
    }
}
