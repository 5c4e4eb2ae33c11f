/*
 * Holds one row of the device table along with the names of that table and its columns. setData
 * copies values from a cursor's current row, and the getters expose them; DatabaseHandler and
 * DatabaseHelper use the constants to query and create the table.
 */
package com.sylelin.titaniummobile.database;

import android.database.Cursor;
import android.util.Log;

public class DeviceData {
    private static final String TAG = "DeviceData";

    public static final String TABLE = "_object";
    public static final String KEY_IDX = "id";
    public static final String KEY_DEV_NAME = "_dev_name";
    public static final String KEY_DEV_PUSH_ENABLE = "_dev_pushEnable";
    public static final String KEY_DEV_MAC = "_dev_mac";


    /**
     * Table-qualified names form the query projection; setData then looks each result column up by
     * its bare KEY_ name.
     */
    public static final String[] COLUMNS = {TABLE + "." + KEY_IDX,
                                            TABLE + "." + KEY_DEV_NAME,
                                            TABLE + "." + KEY_DEV_PUSH_ENABLE,
                                            TABLE + "." + KEY_DEV_MAC};

    // data
    private int mDevId = -1;
    /**
     * Defaults of -1 and empty string remain when the cursor lacks the matching column.
     */
    private String mDevName = "";
    private int mDevPushEnable = -1;
    private String mDevMac = "";

    /**
     * Logs every field at debug level; DatabaseHandler calls it for each row it reads.
     */
    public void print () {
        final String tagPrint = "(print #)";
        Log.d(TAG, tagPrint + " start");
        Log.d(TAG, tagPrint + " mDevId          : " + mDevId);
        Log.d(TAG, tagPrint + " mDevName        : " + mDevName);
        Log.d(TAG, tagPrint + " mDevPushEnable  : " + mDevPushEnable);
        Log.d(TAG, tagPrint + " mDevMac         : " + mDevMac);
        Log.d(TAG, tagPrint + " end");
    }

    /**
     * Reads whatever row the caller has moved the cursor to; a null cursor leaves the object
     * unchanged.
     */
    public void setData (Cursor cursor) {
        if (cursor == null) return;

        int columnIndex = -1;

        columnIndex = cursor.getColumnIndex(KEY_IDX);
        // getColumnIndex returns -1 for an absent column, so that field keeps its previous value.
        if (columnIndex > -1) {
            setmDevId(cursor.getInt(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(KEY_DEV_NAME);
        if (columnIndex > -1) {
            setmDevName(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(KEY_DEV_PUSH_ENABLE);
        if (columnIndex > -1) {
            setmDevPushEnable(cursor.getInt(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(KEY_DEV_MAC);
        if (columnIndex > -1) {
            setmDevMac(cursor.getString(columnIndex));
        }
    }

    public int getmDevId() {
        return mDevId;
    }

    public String getmDevName() {
        return mDevName;
    }

    public int getmDevPushEnable() {
        return mDevPushEnable;
    }

    public String getmDevMac() {
        return mDevMac;
    }

    public void setmDevMac(String mDevMac) {
        this.mDevMac = mDevMac;
    }

    public void setmDevId(int mDevId) {
        this.mDevId = mDevId;
    }

    public void setmDevName(String mDevName) {
        this.mDevName = mDevName;
    }

    public void setmDevPushEnable(int mDevPushEnable) {
        this.mDevPushEnable = mDevPushEnable;
    }
}
