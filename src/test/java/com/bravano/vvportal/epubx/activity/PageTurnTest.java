/*
 * Drives the reader's page turns with the volume keys, the section buttons and the seek bar, and
 * after each step checks the pager item, the gotoPage call on the section's page, the page
 * indicator and the seek bar. open gives every section a fixed page count by answering the compute
 * view and each page view with a content width of three page widths. draw and at answer newly made
 * pages before anything is checked. The reader lives in a static field, so open, close and at are
 * static and public, and open closes any reader left open before launching another.
 */
package com.bravano.vvportal.epubx.activity;

import android.app.Fragment;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravano.vvportal.ReaderFixture;
import com.bravano.vvportal.epubx.activity.fragment.EPubX2PageFragment;
import com.bravano.vvportal.epubx.pretreat.EPubXUtil;
import com.bravano.vvportal.viewer.epub.state.EpubState;
import com.shcishu.avctTN.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static com.bravano.vvportal.ReaderFixture.click;
import static com.bravano.vvportal.ReaderFixture.key;
import static com.bravano.vvportal.ReaderFixture.page;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageTurnTest {

    /**
     * One reader at a time; open closes the previous one, so a test may reopen.
     */
    private static ActivityController<EPubX2Activity> reader;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void closeReader() {
        close();
    }

    public static void close() {
        ReaderFixture.close(reader);
        reader = null;
    }

    @Test
    public void turnsPagesAndSections() throws Exception {
        // Three sections of 3 pages make 9; seek progress is the 0-based page index across the
        // whole book.
        EPubX2Activity a = open(folder, 3, false);
        at(a, 1, 1, "1/9", 0);
        key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        at(a, 1, 2, "2/9", 1);
        assertEquals(8 / 15f, a.readerState.pageProgress, 1e-6);
        // Next section lands on that section's first page: page 4 of 9, progress 3.
        click(a, R.id.btn_next_section);
        at(a, 2, 1, "4/9", 3);
        // Progress 7 is the 8th page: section 3, page 2.
        seek(a, 7);
        at(a, 3, 2, "8/9", 7);
        // Turning back past a section's first page lands on the previous section's last page, 6/9.
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        at(a, 2, 3, "6/9", 5);
    }

    @Test
    public void stopsAtTheBooksEdgesAndShowsTheEndPage() throws Exception {
        EPubX2Activity a = open(folder, 2, false);
        // At the first page both back steps do nothing, shown by next section then landing on
        // section 2, page 1.
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        click(a, R.id.btn_prev_section);
        click(a, R.id.btn_next_section);
        at(a, 2, 1, "4/6", 3);
        // From 4/6 two turns reach 6/6; the third turn and the next-section click at the book's
        // end leave it there.
        for (int i = 0; i < 3; i++) {
            key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        }
        click(a, R.id.btn_next_section);
        at(a, 2, 3, "6/6", 5);
        // Previous section goes to that section's first page, not its last.
        click(a, R.id.btn_prev_section);
        at(a, 1, 1, "1/6", 0);

        // Horizontal mode adds an end page after the last section, as pager item 2.
        a = open(folder, 2, true);
        // Progress 6, one past the last page index 5, moves to the end page.
        seek(a, 6);
        assertEquals(2, a.mViewPager.getCurrentItem());
        seek(a, 0);
        click(a, R.id.btn_next_section);
        click(a, R.id.btn_next_section);
        assertEquals(2, a.mViewPager.getCurrentItem());
        // The third page fragment loads the end-page HTML string.
        assertEquals(a.getString(R.string.epubx_end_page_html), shadowOf(page(a, 3).mDrawView).getLastLoadDataWithBaseURL().data);
        // A volume key on the end page turns no hidden section.
        String indicator = ((TextView) a.findViewById(R.id.tv_page_indicator)).getText().toString();
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(2, a.mViewPager.getCurrentItem());
        assertEquals(indicator, ((TextView) a.findViewById(R.id.tv_page_indicator)).getText().toString());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void turnsSpreadsInDoublePageMode() throws Exception {
        EPubX2Activity a = open(folder, 2, false);
        at(a, 1, 1, "1-2/8", 0);
        // Two sections of 4 pages make 8; each volume key turns one two-page spread, and the
        // second turn crosses into section 2.
        key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        at(a, 2, 1, "5-6/8", 4);
        // Progress 5 moves to the spread 7-8 and the bar shows 6.
        seek(a, 5);
        at(a, 2, 3, "7-8/8", 6);
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        // Two back turns reach 5-6, then section 1's last spread, 3-4.
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        at(a, 1, 3, "3-4/8", 2);
    }

    /** Opens a book of n sections of 3 pages each (4 in double-page mode), counted and drawn. */
    public static EPubX2Activity open(TemporaryFolder folder, int n, boolean horizontal) throws Exception {
        // Titles Part 1 to Part n, each with the same short text.
        String[][] parts = new String[n][];
        for (int i = 0; i < n; i++) {
            parts[i] = new String[]{"Part " + (i + 1), "text"};
        }
        EpubState s = ReaderFixture.state(ReaderFixture.book(folder, parts), 7);
        s.horizontalMode = horizontal;
        s.fixedPageCount = n;
        close();
        EPubX2Activity a = (reader = ReaderFixture.launch(s)).get();
        for (int i = 0; i < n; i++) {
            // One answer per section, each three page widths wide.
            ReaderFixture.answerPage(a.mComputeView, 3 * width(a) + "");
        }
        draw(a);
        return a;
    }

    private static int width(EPubX2Activity a) {
        // Display width of the screen, halved in double-page mode where two pages share it.
        return EPubXUtil.toDisplaySize(a, a.readerState.screenWidth) / (a.readerState.doublePage ? 2 : 1);
    }

    /** Plays the renderer for the section pages not drawn yet. */
    private static void draw(EPubX2Activity a) {
        for (Fragment f : a.getFragmentManager().getFragments()) {
            // Skips fragments with switchDraw set and those already answered, whose left page
            // number is no longer empty, so repeated calls answer each page once.
            if (f instanceof EPubX2PageFragment && !f.getArguments().getBoolean("switchDraw") && ((EPubX2PageFragment) f).mPageNumViewL.length() == 0) {
                ReaderFixture.answerPage(((EPubX2PageFragment) f).mDrawView, 3 * width(a) + "");
            }
        }
    }

    /** The pager shows section, its page script shows the spread or page from first, the toolbar follows. */
    public static void at(EPubX2Activity a, int section, int first, String indicator, int seek) {
        // Pages created by the last turn are answered first, so their script calls exist before
        // the checks.
        draw(a);
        assertEquals(section - 1, a.mViewPager.getCurrentItem());
        // section is 1-based against the 0-based pager item; gotoPage receives the first page and
        // the single page width.
        assertEquals("gotoPage(" + first + "," + width(a) + ")", shadowOf(page(a, section).mDrawView).getLastEvaluatedJavascript());
        assertEquals(indicator, ((TextView) a.findViewById(R.id.tv_page_indicator)).getText().toString());
        assertEquals(seek, ((SeekBar) a.findViewById(R.id.progress_seek_bar)).getProgress());
    }

    private static void seek(EPubX2Activity a, int progress) {
        SeekBar bar = a.findViewById(R.id.progress_seek_bar);
        bar.setProgress(progress);
        // The reader acts on the stop-tracking callback, which setProgress does not fire, so it is
        // called by hand.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
    }
}
