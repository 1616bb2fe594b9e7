package com.bravano.vvportal.epubx.activity;

import android.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.bravano.vvportal.ReaderFixture;
import com.bravano.vvportal.epubx.activity.fragment.EPubX2PageFragment;
import com.bravano.vvportal.storage.cache.CacheManager;
import com.bravano.vvportal.util.ClickUtil;
import com.bravano.vvportal.viewer.epub.bookmark.BookmarkItem;
import com.shcishu.avctTN.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ActivityController<EPubX2Activity> reader;

    /** Readers listen on the shared event bus: close the open one. */
    @After
    public void close() {
        reader.pause().stop().destroy();
    }

    @Test
    public void bookmarkIsSavedReloadedAndRemoved() throws Exception {
        EPubX2Activity a = open(21).get();
        assertMarked(a, false);
        click(a, R.id.btn_bookmark);
        assertMarked(a, true);
        BookmarkItem saved = CacheManager.getInstance().loadBookmarks(21, ReaderFixture.USER).get(0);
        assertEquals("1 25000 One", saved.pageIndex + " " + saved.progress + " " + saved.title);
        assertTrue(CacheManager.getInstance().loadBookmarks(21, "u2").isEmpty());
        close();

        a = open(21).get();
        assertEquals(1, a.readerState.bookmarks.size());
        assertMarked(a, true);
        click(a, R.id.btn_bookmark);
        assertMarked(a, false);
        assertTrue(a.readerState.bookmarks.isEmpty());
        assertTrue(CacheManager.getInstance().loadBookmarks(21, ReaderFixture.USER).isEmpty());
    }

    @Test
    public void bookmarkCountsOnlyWithinItsStep() throws Exception {
        EPubX2Activity a = open(22).get();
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
    private ActivityController<EPubX2Activity> open(int bookId) throws Exception {
        File book = new File(folder.getRoot(), "b" + bookId + ".epub");
        if (!book.exists()) {
            File plain = ReaderFixture.makeEpub(folder.newFile(), new String[]{"One", "a"}, new String[]{"Two", "b"});
            ReaderFixture.packForUser(plain, book, ReaderFixture.USER);
        }
        reader = ReaderFixture.launch(ReaderFixture.state(book, bookId));
        ReaderFixture.answerPage(page(reader.get(), 1), "1200");
        return reader;
    }

    private static void assertMarked(EPubX2Activity a, boolean marked) {
        assertEquals(marked, a.findViewById(R.id.btn_bookmark).isSelected());
        assertEquals(marked ? View.VISIBLE : View.INVISIBLE, a.mLeftBookmark.getVisibility());
    }

    private static void key(EPubX2Activity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        ShadowLooper.idleMainLooper();
    }

    public static WebView page(EPubX2Activity a, int section) {
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (f instanceof EPubX2PageFragment && f.getArguments().getInt("chapterNum") == section) {
                return ((EPubX2PageFragment) f).mDrawView;
            }
        }
        return null;
    }

    /** Clicks once ClickUtil takes clicks again (its clock may be left by another test). */
    public static void click(EPubX2Activity a, int id) {
        do ShadowLooper.idleMainLooper(300, MILLISECONDS); while (ClickUtil.isFastClick());
        ShadowLooper.idleMainLooper(300, MILLISECONDS);
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }
}
