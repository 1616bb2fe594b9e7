/*
 * Checks the reader's bookmark button on a two-section book. A tap saves a bookmark to
 * CacheManager under the book and the user, a reopened reader shows it again, and a second tap
 * removes it from both memory and storage. A second test turns pages with the volume keys to check
 * that a bookmark marks only the page it was set on.
 */
package com.bravano.vvportal.epubx.activity;

import android.view.KeyEvent;
import android.view.View;

import com.bravano.vvportal.ReaderFixture;
import com.bravano.vvportal.storage.cache.CacheManager;
import com.bravano.vvportal.viewer.epub.bookmark.BookmarkItem;
import com.shcishu.avctTN.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static com.bravano.vvportal.ReaderFixture.click;
import static com.bravano.vvportal.ReaderFixture.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<EPubX2Activity> reader;
    private File book;

    @After
    public void close() {
        ReaderFixture.close(reader);
    }

    @Test
    public void bookmarkIsSavedReloadedAndRemoved() throws Exception {
        EPubX2Activity a = open(21);
        assertMarked(a, false);
        click(a, R.id.btn_bookmark);
        assertMarked(a, true);
        // The stored fields are page index, progress and section title.
        BookmarkItem saved = CacheManager.getInstance().loadBookmarks(21, ReaderFixture.USER).get(0);
        assertEquals("1 25000 One", saved.pageIndex + " " + saved.progress + " " + saved.title);
        // Bookmarks are kept per user, so another user of the same book sees none.
        assertTrue(CacheManager.getInstance().loadBookmarks(21, "u2").isEmpty());
        // Closes the first reader before reopening; @After closes the second.
        close();

        a = open(21);
        assertEquals(1, a.readerState.bookmarks.size());
        assertMarked(a, true);
        click(a, R.id.btn_bookmark);
        assertMarked(a, false);
        assertTrue(a.readerState.bookmarks.isEmpty());
        assertTrue(CacheManager.getInstance().loadBookmarks(21, ReaderFixture.USER).isEmpty());
    }

    @Test
    public void bookmarkCountsOnlyWithinItsStep() throws Exception {
        EPubX2Activity a = open(22);
        // Page 2 gets the mark; pages 1 and 3 show none, and returning to page 2 shows it again.
        key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        click(a, R.id.btn_bookmark);
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        assertMarked(a, false);
        key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertMarked(a, false);
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        assertMarked(a, true);
    }

    /** Opens a two-section book at section 1, whose page shows 4 pages. */
    private EPubX2Activity open(int bookId) throws Exception {
        // One file per test, so the reopened reader reads the same book as the first.
        if (book == null) {
            book = ReaderFixture.book(folder, new String[]{"One", "a"}, new String[]{"Two", "b"});
        }
        EPubX2Activity a = (reader = ReaderFixture.launch(ReaderFixture.state(book, bookId))).get();
        // Answers section 1's page script so the page is drawn before any tap or key.
        ReaderFixture.answerPage(ReaderFixture.page(a, 1).mDrawView, "1200");
        return a;
    }

    private static void assertMarked(EPubX2Activity a, boolean marked) {
        assertEquals(marked, a.findViewById(R.id.btn_bookmark).isSelected());
        // When unmarked, the left marker is INVISIBLE, not GONE.
        assertEquals(marked ? View.VISIBLE : View.INVISIBLE, a.mLeftBookmark.getVisibility());
    }
}
