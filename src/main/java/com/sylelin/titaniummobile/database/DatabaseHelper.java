package com.sylelin.titaniummobile.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    /**
     * onUpgrade only logs, so raising this number changes no schema.
     */
    private static final int DATABASE_VERSION = 4;

    public DatabaseHelper(Context c, String name) {
        super(new DatabaseContext(c), name, null, DATABASE_VERSION);
        Log.v(TAG, "DatabaseHelper");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.v(TAG, "onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(TAG, "onUpgrade");
        Log.v(TAG, "onUpgrade::oldVersion=" + oldVersion + ", newVersion=" + newVersion);

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        Log.v(TAG, "onOpen");
    }
}
