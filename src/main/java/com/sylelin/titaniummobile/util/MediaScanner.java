/*
 * Asks the Android media scanner to index one file. scan() opens a connection, the connected
 * callback then requests a scan of the stored path, and the completion callback disconnects.
 * scan() must run first, because both callbacks use the connection it creates.
 */
package com.sylelin.titaniummobile.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.util.Log;

/**
 * Makes a file (image/audio/video) indexed by the Android media scanner.
 */
public class MediaScanner implements MediaScannerConnectionClient {
	private static final String TAG = "QtUtil";
	
	private Context mContext = null;
	private String mPath = null;
	private MediaScannerConnection mConnection = null;

	public MediaScanner(Context context, String path) {
		Log.v(TAG, "MediaScanner::");
		mContext = context;
		mPath = path;
	}

	public void onMediaScannerConnected() {
		Log.v(TAG, "onMediaScannerConnected::");
		// A null MIME type lets the scanner infer the type from the file extension.
		mConnection.scanFile(mPath, null);
	}

	public void onScanCompleted(String path, Uri uri) {
		Log.v(TAG, "onScanCompleted::");
		mConnection.disconnect();
	}

	public void scan() {
		mConnection = new MediaScannerConnection(mContext, this);
		mConnection.connect();
	}		
}
