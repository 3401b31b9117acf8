/*
 * Keeps one static DatabaseHelper. MuseApplication.onCreate creates it by calling init;
 * getDBHelper returns null before that.
 */
package com.pelrevex.ctm.muse.db;

import android.content.Context;

public class DatabaseManager {

    private static DatabaseHelper dbHelper;

    public static void init(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    public static DatabaseHelper getDBHelper() {
        return dbHelper;
    }
}
