package com.bravano.vvportal.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

/**
 * Reads and writes the page counts of a book laid out at one font size and orientation.
 */
public class ComputeRecordDao {

    private static final ComputeRecordDao instance = new ComputeRecordDao();
    private static final String WHERE = "compute_record_book_id=? AND compute_record_fontsize=? AND compute_record_island=?";

    public static ComputeRecordDao getInstance() {
        return instance;
    }

    private static String[] args(int bookId, int fontSize, boolean isLand) {
        return new String[]{String.valueOf(bookId), String.valueOf(fontSize), isLand ? "1" : "0"};
    }

    /** Returns the stored record's JSON, or "" when none is stored. */
    public String getComputeRecord(SQLiteDatabase db, int bookId, int fontSize, boolean isLand) throws SQLException {
        try (Cursor cursor = db.query("epubx_compute_record", new String[]{"compute_record_result"}, WHERE, args(bookId, fontSize, isLand), null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        }
    }

    /** Replaces the record of this book, font size and orientation. */
    public void saveComputeRecord(SQLiteDatabase db, int bookId, int fontSize, boolean isLand, String json, long time) {
        db.delete("epubx_compute_record", WHERE, args(bookId, fontSize, isLand));
        ContentValues values = new ContentValues();
        values.put("compute_record_book_id", bookId);
        values.put("compute_record_fontsize", fontSize);
        values.put("compute_record_island", isLand ? 1 : 0);
        values.put("compute_record_result", json);
        values.put("compute_record_last_read_time", time);
        db.insert("epubx_compute_record", null, values);
    }
}
