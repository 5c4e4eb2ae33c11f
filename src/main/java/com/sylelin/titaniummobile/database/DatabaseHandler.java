/*
 * Serves device and event data from one SQLite file. getInstance returns one shared handler, and
 * each public query calls open, which first closes any earlier helper and connection, builds a
 * DatabaseHelper for the name from Preference and gets a readable or writable database.
 * insertPushEvent writes one PushEventData row to the event table, while selectDevice and
 * selectDeviceList read DeviceData rows from the device table. Each returns false or null when
 * open fails.
 */
package com.sylelin.titaniummobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.sylelin.titaniummobile.util.Preference;

import java.util.ArrayList;

/**
 * A process-wide singleton. Each public query opens the database, does its work and closes it
 * again, so no connection is held between calls. The queries are synchronized, so one thread
 * never closes the connection that another is still using.
 */
public class DatabaseHandler {
    private static final String TAG = "DatabaseHandler";

    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile DatabaseHandler mInstance = null;

    /**
     * Modes accepted by open; any other value makes open return false without opening anything.
     */
    private final int DB_MODE_READABLE = 1;
    private final int DB_MODE_WRITABLE = 2;

    private DatabaseHelper mDBHelper = null;
    private SQLiteDatabase mDatabase = null;

    public DatabaseHandler() {
    }

    public static DatabaseHandler getInstance() {
        if (mInstance == null) {
            synchronized (DatabaseHandler.class) {
                if (mInstance == null) {
                    mInstance = new DatabaseHandler();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns true with mDatabase set, or false with both fields null; the leading close() drops
     * anything left from an earlier call. The first open of a new file runs
     * DatabaseHelper.onCreate.
     */
    private boolean open(Context context, int type) {
        Log.v(TAG, "open::");
        close();

        Preference preference = new Preference(context);
        String name = preference.getDatabaseName();

        mDBHelper = new DatabaseHelper(context, name);

        try {
            if (type == DB_MODE_READABLE) {
                mDatabase = mDBHelper.getReadableDatabase();
            }
            else if (type == DB_MODE_WRITABLE) {
                mDatabase = mDBHelper.getWritableDatabase();
            }
            else {
                Log.v(TAG, "open:: mode(else), return false");
                mDBHelper.close();
                mDBHelper = null;
                return false;
            }
        }  catch (SQLiteException e) {
            Log.v(TAG, "open:: SQLiteException print=" + e);
            Log.v(TAG, "open:: SQLiteException, return false");
            mDBHelper.close();
            mDBHelper = null;
            mDatabase = null;
            return false;
        }

        return true;
    }

    /**
     * Does nothing when both fields are already null; helper close also closes the database it
     * opened, and the isOpen check avoids a second close.
     */
    private void close() {
        if (mDBHelper != null) {
            mDBHelper.close();
            mDBHelper = null;
        }
        if (mDatabase != null) {
            if (mDatabase.isOpen()) {
                mDatabase.close();
            }
            mDatabase = null;
        }
    }


    public synchronized boolean insertPushEvent(Context context, PushEventData data) {
        Log.v(TAG, "insertPushEvent");
        if (open(context, DB_MODE_WRITABLE) == false) {
            Log.v(TAG, "insertPushEvent::!open, return false");
            return false;
        }
        ContentValues cv = data.getContentValues();
        // The row id returned by insert is not checked, so true reports only that the database
        // opened.
        mDatabase.insert("_event", null, cv);
        close();
        return true;
    }

    public synchronized DeviceData selectDevice(Context context, String id) {
        DeviceData result = null;

        if (open(context, DB_MODE_READABLE) == false) return null;

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        queryBuilder.setTables(DeviceData.TABLE);
        String where = DeviceData.KEY_IDX + "=?";
        String[] whereArgs = (id == null) ? null : new String[]{id};
        Cursor cursor = queryBuilder.query(mDatabase, DeviceData.COLUMNS, where, whereArgs, null, null, null);

        // Null is returned both when no row has the given id and when open fails.
        if (!cursor.moveToFirst()) {
            cursor.close();
            close();

            return null;
        }

        result = new DeviceData();
        result.setData(cursor);

        result.print();

        cursor.close();
        close();
        return result;
    }

    public synchronized ArrayList<DeviceData> selectDeviceList(Context context) {
        if (open(context, DB_MODE_READABLE) == false) return null;

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        queryBuilder.setTables(DeviceData.TABLE);
        Cursor cursor = queryBuilder.query(mDatabase, DeviceData.COLUMNS, null, null, null, null, null);
        // The count read here bounds the loop, and moveToNext advances one row per pass; an empty
        // table returns null, not an empty list.
        int cursorCount = cursor.getCount();
        Log.v(TAG, "selectDeviceList::cursorCount=" + cursorCount);
        if (!cursor.moveToFirst()) {
            cursor.close();
            close();
            return null;
        }
        ArrayList<DeviceData> result = new ArrayList<DeviceData>();
        for (int i = 0; i < cursorCount; i++){
            Log.v(TAG, "selectDeviceList::i=" + i);
            DeviceData data = new DeviceData();
            data.setData(cursor);
            data.print();
            result.add(data);
            cursor.moveToNext();
        }

        cursor.close();
        close();
        return result;
    }
}
