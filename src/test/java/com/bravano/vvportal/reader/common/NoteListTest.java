/*
 * Checks the notes button: with no notes for the book the dialog shows a message, and once
 * bookmarks are saved it lists only the titles saved for the open book. Two bookmarks are saved
 * for the same user under book ids 4 and 8, and the reader is open on book 4, so the list must
 * leave out the other book's entry.
 */
package com.bravano.vvportal.reader.common;

import android.app.Activity;
import android.app.AlertDialog;

import com.bravano.vvportal.ReaderFixture;
import com.bravano.vvportal.storage.cache.CacheManager;
import com.bravano.vvportal.viewer.epub.bookmark.BookmarkItem;
import com.shcishu.avctTN.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoteListTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static AlertDialog open(Activity a) {
        ReaderFixture.click(a, R.id.btn_notes);
        // The dialog is read back as the latest alert dialog Robolectric has seen, so it must be
        // the one this click opened.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void notesButtonListsTheBooksNotes() throws Exception {
        Activity a = ReaderFixture.launch(ReaderFixture.state(ReaderFixture.book(folder, new String[]{"One", "a"}), 4)).get();

        AlertDialog dialog = open(a);
        assertEquals("No notes for this book yet", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        ArrayList<BookmarkItem> marks = new ArrayList<>(Arrays.asList(new BookmarkItem(1, 0, "", 0)));
        CacheManager.getInstance().saveBookmark(marks, 0, "Chapter One", 4, ReaderFixture.USER);
        CacheManager.getInstance().saveBookmark(marks, 0, "Other book", 8, ReaderFixture.USER);
        // Only "Chapter One" is listed, because the "Other book" entry is stored under book 8.
        assertArrayEquals(new CharSequence[]{"Chapter One"}, shadowOf(open(a)).getItems());
    }
}
