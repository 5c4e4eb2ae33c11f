/*
 * Stores a database path and name as strings in one private shared-preferences file, and reads
 * them back. Each setter writes one key and the matching getter reads that same key, returning
 * null if it was never saved.
 */
package com.sylelin.titaniummobile.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Holds TitaniumMobile preference related things.
 */
public class Preference {
	private static final String PRE_NAME = "pre_tm";

	private static final String PRE_KEY_DATABASE_PATH = "database_path";
	private static final String PRE_KEY_DATABASE_NAME = "database_name";

	private Context mContext = null;
	private SharedPreferences mPreference = null;

	public Preference(Context context) {
		mContext = context;
		// The file is private to this app; every key lives in the one file named by PRE_NAME.
		mPreference = mContext.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
	}

	public void saveDatabasePath(String path) {
		Editor editor = mPreference.edit();
		editor.putString(PRE_KEY_DATABASE_PATH, path);
		// commit writes to storage before it returns, so a getter called right afterwards sees the
		// new value even if the process then stops; saveDatabaseName does the same.
		editor.commit();
	}

	public void saveDatabaseName(String name) {
		Editor editor = mPreference.edit();
		editor.putString(PRE_KEY_DATABASE_NAME, name);
		editor.commit();
	}

	public String getDatabasePath() {
		return mPreference.getString(PRE_KEY_DATABASE_PATH, null);
	}

	public String getDatabaseName() {
		return mPreference.getString(PRE_KEY_DATABASE_NAME, null);
	}
}
