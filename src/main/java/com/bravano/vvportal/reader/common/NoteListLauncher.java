/*
 * Opens a dialog that lists the titles of a book's notes stored on the device. showNoteList puts
 * only the book id and name into the fragment arguments and shows the dialog. onCreateDialog reads
 * them back and loads that book's bookmarks for every user through CacheManager. It then builds
 * either a list of titles or a message saying there are none.
 */
package com.bravano.vvportal.reader.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.bravano.vvportal.storage.cache.CacheManager;
import com.bravano.vvportal.viewer.epub.bookmark.BookmarkItem;
import com.shcishu.avctTN.R;

import java.util.ArrayList;

/**
 * Opens the list of the notes kept on this device for a book.
 */
public class NoteListLauncher {

    public static void showNoteList(FragmentManager fm, boolean fromShelf, int groupId, int noteId, int bookId, int companyId, int bookType,
                                    String identifier, String name, String colorStyle, String coverUrl, int chapterIndex, int pageIndex) {
        NoteListDialog dialog = new NoteListDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("bookId", bookId);
        bundle.putString("name", name);
        // The id and name are kept as arguments rather than fields, so a dialog recreated by the
        // fragment manager rebuilds from the same values.
        dialog.setArguments(bundle);
        dialog.show(fm, "tag_frag_note_list");
    }

    /** The book's notes by title, or a line saying there are none. */
    public static class NoteListDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ArrayList<BookmarkItem> notes = CacheManager.getInstance().loadBookmarks(getArguments().getInt("bookId"), null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("name"));
            if (notes.isEmpty()) {
                return builder.setMessage(R.string.tb_no_notes).create();
            }
            // One title per bookmark, in the order loadBookmarks returns them.
            String[] titles = new String[notes.size()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = notes.get(i).title;
            }
            return builder.setItems(titles, null).create();
        }
    }
}
