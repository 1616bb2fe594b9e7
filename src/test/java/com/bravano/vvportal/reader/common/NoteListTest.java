package com.bravano.vvportal.reader.common;

import android.app.AlertDialog;
import android.view.View;

import com.bravano.vvportal.ReaderFixture;
import com.bravano.vvportal.storage.cache.CacheManager;
import com.bravano.vvportal.util.ClickUtil;
import com.bravano.vvportal.viewer.epub.bookmark.BookmarkItem;
import com.shcishu.avctTN.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoteListTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AlertDialog open(View button) {
        do ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); while (ClickUtil.isFastClick());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        button.performClick();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void notesButtonListsTheBooksNotes() throws Exception {
        File plain = ReaderFixture.makeEpub(folder.newFile("p.epub"), new String[]{"One", "a"});
        View notes = ReaderFixture.launch(ReaderFixture.state(ReaderFixture.packForUser(plain, folder.newFile("b.epub"), ReaderFixture.USER), 4))
                .get().findViewById(R.id.btn_notes);

        AlertDialog dialog = open(notes);
        assertEquals("No notes for this book yet", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        ArrayList<BookmarkItem> marks = new ArrayList<>(Arrays.asList(new BookmarkItem(1, 0, "", 0)));
        CacheManager.getInstance().saveBookmark(marks, 0, "Chapter One", 4, ReaderFixture.USER);
        CacheManager.getInstance().saveBookmark(marks, 0, "Other book", 8, ReaderFixture.USER);
        assertArrayEquals(new CharSequence[]{"Chapter One"}, shadowOf(open(notes)).getItems());
    }
}
