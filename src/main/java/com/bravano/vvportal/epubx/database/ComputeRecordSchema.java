/*
 * Creates the SQLite table for stored page-computation results, one row per book, font size and
 * orientation flag, with the result kept as text. It also creates an index on those three key
 * columns.
 */
package com.bravano.vvportal.epubx.database;

import android.database.sqlite.SQLiteDatabase;

public class ComputeRecordSchema {

    public static void createTable(SQLiteDatabase db) {
        //计算列表
        db.execSQL("CREATE TABLE epubx_compute_record(compute_record_book_id INTEGER DEFAULT 0,compute_record_fontsize INTEGER DEFAULT 0,compute_record_island INTEGER DEFAULT 0,compute_record_result TEXT DEFAULT '',compute_record_last_read_time INTEGER DEFAULT 0)");
        // The composite index covers the book id, font size and island columns in that order.
        // Lookups that filter on these leading columns can therefore use it.
        db.execSQL("CREATE INDEX tbl_epubx_compute_record_bi_mi ON epubx_compute_record(compute_record_book_id,compute_record_fontsize,compute_record_island)");
    }
}
