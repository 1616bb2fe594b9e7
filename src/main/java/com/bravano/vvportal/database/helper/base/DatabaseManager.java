package com.bravano.vvportal.database.helper.base;

import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.VVPApplication;

/**
 * Hands out the one database of the running app; every openDatabase is paired with a
 * closeDatabase, and the last close closes it.
 */
public class DatabaseManager {

    private static DatabaseManager instance;
    private final VVPApplication app;
    private final DatabaseHelper helper;
    private SQLiteDatabase database;
    private int openCount;

    private DatabaseManager(VVPApplication app) {
        this.app = app;
        this.helper = new DatabaseHelper(app);
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null || instance.app != VVPApplication.instance) {
            instance = new DatabaseManager(VVPApplication.instance);
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (openCount++ == 0) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        if (--openCount == 0) {
            database.close();
        }
    }
}
