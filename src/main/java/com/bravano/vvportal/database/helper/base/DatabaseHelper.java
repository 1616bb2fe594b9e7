package com.bravano.vvportal.database.helper.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravano.vvportal.epubx.database.ComputeRecordSchema;

/**
 * The app's local database: the reader's compute records and bookmarks.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "vvportal.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ComputeRecordSchema.createTable(db);
        db.execSQL("CREATE TABLE epubx_bookmark(bookmark_book_id INTEGER,bookmark_user_id TEXT,bookmark_page_index INTEGER,bookmark_progress INTEGER,bookmark_title TEXT,bookmark_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
