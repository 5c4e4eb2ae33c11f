/*
 * Wraps a Context so SQLite files live in the directory returned by Preference.getDatabasePath
 * rather than the app's default database directory. DatabaseHelper hands this wrapper to
 * SQLiteOpenHelper, whose file lookups then pass through the overridden getDatabasePath and
 * openOrCreateDatabase.
 */
package com.sylelin.titaniummobile.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sylelin.titaniummobile.util.Preference;

import java.io.File;

public class DatabaseContext extends ContextWrapper {
    private static final String TAG = "DatabaseContext";

    public DatabaseContext(Context base) {
        super(base);
        Log.v(TAG, "DatabaseContext");
    }

    @Override
    public File getDatabasePath(String name) {

        Log.v(TAG, "getDatabasePath");

        // Database files live in the directory configured in the preferences
        Preference preference = new Preference(this.getBaseContext());
        // Example: a configured path "/storage/db" and name "iot.db" give "/storage/db/iot.db";
        // the directory itself is not created here.
        String dbfile = preference.getDatabasePath()+ "/" + name;

        File result = new File(dbfile);

        // The isLoggable check skips building the message unless WARN logging is enabled for this
        // tag.
        if (Log.isLoggable(TAG, Log.WARN)) {
            Log.w(TAG, "getDatabasePath(" + name + ") = " + result.getAbsolutePath());
        }

        return result;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        Log.v(TAG, "openOrCreateDatabase 1");

        // Both overloads end in the three-argument one; the error handler is not passed on.
        return openOrCreateDatabase(name, mode, factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory) {
        Log.v(TAG, "openOrCreateDatabase 2");

        // The file named by getDatabasePath is opened, or created if absent, with a null cursor
        // factory; mode and factory are not used.
        SQLiteDatabase result = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);

        if (Log.isLoggable(TAG, Log.WARN)) {
            Log.w(TAG, "openOrCreateDatabase(" + name + ",,) = " + result.getPath());
        }

        return result;
    }
}
