package com.bravano.vvportal.epubx.reader;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravano.vvportal.ReaderFixture;
import com.bravano.vvportal.database.dao.ComputeRecordDao;
import com.bravano.vvportal.database.helper.base.DatabaseManager;
import com.bravano.vvportal.epubx.activity.EPubX2Activity;
import com.bravano.vvportal.reader.common.ReaderSettings;
import com.shcishu.avctTN.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.bravano.vvportal.ReaderFixture.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checks how the reader counts pages per section, stores the counts per book, font size and
 * orientation, and uses them when the book is opened again. The test stands in for the hidden
 * compute WebView: each measured width fed to it is one section's content width, and in portrait
 * on this 320 dp wide screen the counts match the width divided by 320, rounded up (700 gives 3,
 * 320 gives 1, 1000 gives 4). Reopening with a complete record must skip measuring; reopening with
 * a partial one must resume at the first unmeasured section. Saves happen on a background thread,
 * so assertCounts polls the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class PaginationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File book;

    @Test
    public void countsSectionsSavesThemAndRestoresThemOnReopening() throws Exception {
        ActivityController<EPubX2Activity> c = ReaderFixture.launch(ReaderFixture.state(book(), 9));
        EPubX2Activity a = c.get();
        // Two of the three sections are measured before going to the background.
        measure(a, "700", "320");
        // To the background and back: one save now, the rest when the reader is left.
        c.pause().saveInstanceState(new Bundle()).stop().start().resume();
        measure(a, "1000");
        a.onBackPressed();
        assertCounts("3 1 4 ", 18, false);

        EPubX2Activity b = open();
        // With the record complete, the slider maximum is 7 for 3 + 1 + 4 = 8 pages.
        assertEquals(7, seekBar(b).getMax());
        // Section numbers here start at 1, so section 3 is the one measured at 1000.
        assertEquals(4, b.getPresenter().getSectionPageCount(3));
        // A complete record means the compute view is never loaded on reopening.
        assertNull(shadowOf(b.mComputeView).getLastLoadDataWithBaseURL());
        ReaderFixture.answerPage(b.findViewById(R.id.draw_webview2), "320");
        // Answering the drawing WebView with 320 shows page 1 of the 8 counted for the book.
        assertEquals("1/8", ((TextView) b.findViewById(R.id.tv_page_indicator)).getText().toString());
        b.onBackPressed();
        assertCounts("3 1 4 ", 18, false);
    }

    @Test
    public void fontSizeStepsRecomputeOrRestoreThePagination() throws Exception {
        EPubX2Activity a = open();
        measure(a, "700", "320", "1000");
        assertCounts("3 1 4 ", 18, false);
        TextView pageNumber = ReaderFixture.page(a, 1).mPageNumViewL;
        // The drawing page answers on its own: 640 gives the section's own count of 2 for the page
        // number.
        ReaderFixture.answerPage(ReaderFixture.page(a, 1).mDrawView, "640");
        assertEquals("1/2", pageNumber.getText().toString());
        // One zoom step moves the font from 18 to 20, so every section must be measured again.
        click(a, R.id.font_zoom_in);
        ReaderFixture.answerPage(ReaderFixture.page(a, 1).mDrawView, "960");
        assertEquals("1/3", pageNumber.getText().toString());
        assertEquals(20, ReaderSettings.preferences().getInt("font_size", 0));
        assertEquals(20, a.mComputeView.getSettings().getDefaultFontSize());
        assertEquals(20, ((WebView) a.findViewById(R.id.draw_webview2)).getSettings().getDefaultFontSize());
        // The slider is hidden while the new counts are being measured.
        assertEquals(View.INVISIBLE, seekBar(a).getVisibility());
        // Measuring starts again from the first section, whose text the compute view now holds.
        assertTrue(html(a).contains("Alpha text."));
        measure(a, "1000", "700", "1000");
        assertCounts("4 3 4 ", 20, false);
        // At font 20 the counts are 4, 3 and 4, so the slider maximum is 11 - 1 = 10.
        assertEquals(10, seekBar(a).getMax());

        Object computed = shadowOf(a.mComputeView).getLastLoadDataWithBaseURL();
        click(a, R.id.font_zoom_out);
        // Going back to 18 hits the smallest size, and the toast says so.
        assertEquals("Smallest font size", ShadowToast.getTextOfLatestToast());
        assertEquals(7, seekBar(a).getMax());
        // The size-18 record is already complete, so the slider maximum of 7 comes back without
        // loading the compute view again.
        assertSame(computed, shadowOf(a.mComputeView).getLastLoadDataWithBaseURL());
        for (int i = 0; i < 7; i++) {
            // From 18, six steps of 2 reach 30, so the seventh click shows the largest-size toast
            // and the size stays 30.
            click(a, R.id.font_zoom_in);
        }
        assertEquals("Largest font size", ShadowToast.getTextOfLatestToast());
        assertEquals(30, a.readerState.fontSize);
    }

    @Test
    @Config(qualifiers = "w1000dp-h600dp-xlarge-land-mdpi")
    public void landscapePadsCountsNullIsOnePageAndPartialRecordResumes() throws Exception {
        EPubX2Activity a = open();
        // A "null" width counts as one page and is padded to 2 in landscape; 1100 gives 4, so
        // every count here is even.
        measure(a, "null", "1100");
        a.onBackPressed();
        assertCounts("2 4 ", 18, true);

        EPubX2Activity b = open();
        // The partial record makes the reader resume measuring at the third section.
        assertTrue(html(b).contains("Gamma text."));
        measure(b, "400");
        assertCounts("2 4 2 ", 18, true);
        // The slider maximum in landscape is 6 for the 8 pages counted.
        assertEquals(6, seekBar(b).getMax());
    }

    private EPubX2Activity open() throws Exception {
        return ReaderFixture.launch(ReaderFixture.state(book(), 9)).get();
    }

    private File book() throws Exception {
        // The book is built once per test instance, so a reopen within a test reads the same files
        // and the same book id 9.
        if (book == null) {
            book = ReaderFixture.book(folder, new String[]{"One", "Alpha text."}, new String[]{"Two", "Beta text."}, new String[]{"Three", "Gamma text."});
        }
        return book;
    }

    private static void measure(EPubX2Activity a, String... widths) {
        for (String width : widths) {
            // Each answer is taken as the next section's measured width, so the order of the
            // widths is the order of the sections.
            ReaderFixture.answerPage(a.mComputeView, width);
        }
    }

    private static String html(EPubX2Activity a) {
        return shadowOf(a.mComputeView).getLastLoadDataWithBaseURL().data;
    }

    private static SeekBar seekBar(EPubX2Activity a) {
        return a.findViewById(R.id.progress_seek_bar);
    }

    /** Waits for the record the background saver writes and compares its page counts. */
    private static void assertCounts(String expected, int fontSize, boolean land) throws Exception {
        // Polls up to 100 times, 50 ms apart (about 5 s), until the stored counts match, then
        // asserts on the last read.
        String counts = "";
        for (int i = 0; i < 100 && !counts.equals(expected); i++, Thread.sleep(50)) {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            try {
                String record = ComputeRecordDao.getInstance().getComputeRecord(db, 9, fontSize, land);
                // A missing record is read as an empty section list, so the string stays empty and
                // polling goes on.
                JSONArray sections = new JSONObject(record.isEmpty() ? "{computeRecord:[]}" : record).getJSONArray("computeRecord");
                counts = "";
                for (int s = 0; s < sections.length(); s++) {
                    counts += sections.getJSONObject(s).getInt("pageSum") + " ";
                }
            } finally {
                // The database is closed on each pass, even when parsing fails, so that opens and
                // closes stay paired.
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        assertEquals(expected, counts);
    }
}
