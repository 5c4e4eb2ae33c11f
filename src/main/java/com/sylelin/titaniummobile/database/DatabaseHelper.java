/*
 * Opens the database named by the caller through a DatabaseContext, so the file sits in the
 * directory from preferences, and defines the schema at version 4. onCreate builds the device
 * table and the push event table from the column names in DeviceData and PushEventData; onUpgrade
 * only logs the versions, so an upgrade leaves the schema as it was.
 */
package com.sylelin.titaniummobile.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; a lower stored version
     * calls onUpgrade, after which 4 is stored.
     */
    private static final int DATABASE_VERSION = 4;

    public DatabaseHelper(Context c, String name) {
        // Wrapping the context is what moves the file to the configured directory; a null factory
        // means default cursors.
        super(new DatabaseContext(c), name, null, DATABASE_VERSION);
        Log.v(TAG, "DatabaseHelper");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.v(TAG, "onCreate");
        // The Qt program may have made these tables already.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DeviceData.TABLE + " ("
                + DeviceData.KEY_IDX + " INTEGER PRIMARY KEY, "
                + DeviceData.KEY_DEV_NAME + " TEXT, "
                + DeviceData.KEY_DEV_PUSH_ENABLE + " INTEGER, "
                + DeviceData.KEY_DEV_MAC + " TEXT)");
        // IF NOT EXISTS keeps an existing table and its rows as they are, so columns listed here
        // are not added to an older table.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + PushEventData.TABLE + " ("
                + PushEventData.KEY_IDX + " INTEGER PRIMARY KEY, "
                + PushEventData.KEY_CHANNEL + " INTEGER, "
                + PushEventData.KEY_DEVICE + " INTEGER, "
                + PushEventData.KEY_STATUS + " INTEGER, "
                + PushEventData.KEY_DATA + " TEXT, "
                + PushEventData.KEY_TYPE + " INTEGER, "
                + PushEventData.KEY_MAC + " TEXT, "
                + PushEventData.KEY_TIME + " TEXT, "
                + PushEventData.KEY_RECORD + " INTEGER, "
                + PushEventData.KEY_DEVICE_NAME + " TEXT, "
                + PushEventData.KEY_REGID + " TEXT, "
                + PushEventData.KEY_RESERVED1 + " INTEGER, "
                + PushEventData.KEY_RESERVED2 + " TEXT, "
                + PushEventData.KEY_NAME_DEVICE + " TEXT, "
                + PushEventData.KEY_NAME_CH + " TEXT, "
                + PushEventData.KEY_TIME_T + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs the stored and target versions, for example oldVersion=3, newVersion=4, and leaves
        // both tables untouched.
        Log.v(TAG, "onUpgrade");
        Log.v(TAG, "onUpgrade::oldVersion=" + oldVersion + ", newVersion=" + newVersion);

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        Log.v(TAG, "onOpen");
    }
}
