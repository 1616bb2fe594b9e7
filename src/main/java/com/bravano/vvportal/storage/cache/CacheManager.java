package com.bravano.vvportal.storage.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.database.dao.ComputeRecordDao;
import com.bravano.vvportal.database.helper.base.DatabaseManager;
import com.bravano.vvportal.viewer.epub.bookmark.BookmarkItem;
import com.bravano.vvportal.viewer.epub.bookmark.BookmarkUpload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The reader's local data: bookmarks, compute records and the cache folder.
 */
public class CacheManager {

    private static final CacheManager instance = new CacheManager();

    public static CacheManager getInstance() {
        return instance;
    }

    /** Deletes everything below the cache folder, keeping the folder. */
    public void clearCache(String cacheDir) {
        File[] files = new File(cacheDir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    clearCache(file.getPath());
                }
                file.delete();
            }
        }
    }

    /**
     * A save carries the sections counted since the paginator's last save; finished (the first save
     * after a partial record was restored) marks one that holds the whole book and replaces the
     * record. Any other save is merged into the stored record, one entry per section.
     */
    public synchronized void saveComputeRecord(int bookId, int fontSize, boolean landscape, String recordJson, long time, boolean finished) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            if (!finished) {
                recordJson = mergeComputeRecords(ComputeRecordDao.getInstance().getComputeRecord(db, bookId, fontSize, landscape), recordJson);
            }
            ComputeRecordDao.getInstance().saveComputeRecord(db, bookId, fontSize, landscape, recordJson, time);
        } catch (SQLException | JSONException e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** The entries of both records by sectionNum, in section order; the newer entry wins. */
    private static String mergeComputeRecords(String stored, String recordJson) throws JSONException {
        if (stored.isEmpty()) {
            return recordJson;
        }
        TreeMap<Integer, JSONObject> sections = new TreeMap<>();
        for (String record : new String[]{stored, recordJson}) {
            JSONArray array = new JSONObject(record).getJSONArray("computeRecord");
            for (int i = 0; i < array.length(); i++) {
                sections.put(array.getJSONObject(i).getInt("sectionNum"), array.getJSONObject(i));
            }
        }
        return new JSONObject().put("computeRecord", new JSONArray(sections.values())).toString();
    }

    /** Stores bookmarks.get(index) under the given label. */
    public void saveBookmark(ArrayList<BookmarkItem> bookmarks, int index, String title, int bookId, String userId) {
        BookmarkItem item = bookmarks.get(index);
        item.title = title;
        ContentValues values = new ContentValues();
        values.put("bookmark_book_id", bookId);
        values.put("bookmark_user_id", userId);
        values.put("bookmark_page_index", item.pageIndex);
        values.put("bookmark_progress", item.progress);
        values.put("bookmark_title", title);
        values.put("bookmark_time", item.time);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            db.insert("epubx_bookmark", null, values);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** Deletes the bookmarks of the page whose progress falls in the item's step window. */
    public void deleteBookmark(BookmarkUpload item, int bookId, String userId) {
        int start = (int) ((float) item.progress / item.offset * 100000f);
        int end = (int) (((float) (item.progress + 1) / item.offset) * 100000f);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            db.delete("epubx_bookmark", "bookmark_book_id=? AND bookmark_user_id=? AND bookmark_page_index=? AND bookmark_progress>=? AND bookmark_progress<?",
                    new String[]{String.valueOf(bookId), userId, String.valueOf(item.pageIndex), String.valueOf(start), String.valueOf(end)});
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** The book's bookmarks in the order they were made; a null userId takes every user's. */
    public ArrayList<BookmarkItem> loadBookmarks(int bookId, String userId) {
        ArrayList<BookmarkItem> bookmarks = new ArrayList<>();
        String where = "bookmark_book_id=?" + (userId == null ? "" : " AND bookmark_user_id=?");
        String[] args = userId == null ? new String[]{String.valueOf(bookId)} : new String[]{String.valueOf(bookId), userId};
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor cursor = db.query("epubx_bookmark", new String[]{"bookmark_page_index", "bookmark_progress", "bookmark_title", "bookmark_time"}, where, args, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                bookmarks.add(new BookmarkItem(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getInt(3)));
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return bookmarks;
    }
}
