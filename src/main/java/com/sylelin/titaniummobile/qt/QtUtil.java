/*
 * Holds stateless helper methods, each working on the Context or intent data it is given. They
 * store the database path and name through Preference, and read ZXing scan results from an
 * activity result. They also start activities for a URL, an in-app web view or the dialer, report
 * mobile-data connectivity, start a media scan of a path, and request write access to external
 * storage.
 */
package com.sylelin.titaniummobile.qt;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.sylelin.titaniummobile.Activity.IotWebActivity;
import com.sylelin.titaniummobile.util.MediaScanner;
import com.sylelin.titaniummobile.util.Preference;

public class QtUtil {

    private final static String TAG = "QtUtil";

    public void testFun1() {
        Log.v(TAG, "testFun1");
    }

    /**
     * The values are read back from Preference right after saving them, only so that they can be
     * logged.
     */
    public void saveDatabaseInfo(Context appContext, String strPath, String strName) {
        Log.v(TAG, "setDatabaseInfo");
        Preference pref = new Preference(appContext);

        pref.saveDatabasePath(strPath);
        pref.saveDatabaseName(strName);

        Log.v(TAG, "databasePath(" + pref.getDatabasePath() + ")");
        Log.v(TAG, "databaseName(" + pref.getDatabaseName() + ")");
    }

    public void printQrCodeResult(int requestCode, int resultCode, Intent data) {

        Log.v("QrScan", "Call:: testActivityResult");
        Log.v("QrScan", "Call:: testActivityResult::requestCode=" + requestCode);
        Log.v("QrScan", "Call:: testActivityResult::resultCode =" + resultCode);
        Log.v("QrScan", "Call:: testActivityResult::data       =" + data);

        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (result != null) {
            if (result.getContents() == null) {
                Log.v("QrScan", "Cancelled");
            } else {
                Log.v("QrScan", "scanned::result.getContents()=" + result.getContents());
                Log.v("QrScan", "scanned::result.toString()   =" + result.toString());
            }
        } else {
            Log.v("QrScan", "null");
        }
    }


    /**
     * Returns the scanned text. An empty string comes back both for a cancelled scan and for a
     * result that the scanner did not produce.
     */
    public String getQrCodeResult(int requestCode, int resultCode, Intent data) {

        Log.v("QrScan", "Call:: testActivityResult");
        Log.v("QrScan", "Call:: testActivityResult::requestCode=" + requestCode);
        Log.v("QrScan", "Call:: testActivityResult::resultCode =" + resultCode);
        Log.v("QrScan", "Call:: testActivityResult::data       =" + data);

        // ZXing's parseActivityResult returns null when requestCode is not the scanner's request
        // code, and a result with null contents when the user cancelled.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (result != null) {
            if (result.getContents() == null) {
                Log.v("QrScan", "Cancelled");
            } else {
                Log.v("QrScan", "scanned::result.getContents()=" + result.getContents());
                Log.v("QrScan", "scanned::result.toString()   =" + result.toString());
                return result.getContents();
            }
        } else {
            Log.v("QrScan", "null");
        }

        return "";
    }

    public void scanMediaPath(Context appContext, String path) {
        Log.v(TAG, "scanMediaPath");

        MediaScanner mediaScanner = new MediaScanner(appContext, path);
        mediaScanner.scan();
    }

    public void startWebBrowser(Context appContext, String url) {
        Log.v(TAG, "startWebBrowser");

        // With ACTION_VIEW, the system picks the handling app from the URI's scheme.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        appContext.startActivity(i);
    }

    /**
     * Reports only whether mobile data is connected or connecting; Wi-Fi state is logged but does
     * not change the result, so true can come back while Wi-Fi is also up. A device without a
     * mobile radio has no mobile network info and gets false.
     */
    public boolean isMobileData(Context appContext) {
        Log.v(TAG, "isMobileData");

        ConnectivityManager manager = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean is3g = mobile != null && mobile.isConnectedOrConnecting();
        boolean isWifi = wifi != null && wifi.isConnectedOrConnecting();

        Log.v(TAG, "is3g  =" + is3g);
        Log.v(TAG, "isWifi=" + isWifi);

        return is3g;
    }



    public void startIotWebView(Context appContext, String url, String title) {
        Log.v(TAG, "startWebBrowser");
        Log.v(TAG, "url  =" + url);
        Log.v(TAG, "title=" + title);

        // IotWebActivity receives the page under the extra keys "url" and "title"; the caller's
        // strings are passed through unchanged.
        Intent i = new Intent(appContext, IotWebActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", title);

        appContext.startActivity(i);
    }

    public void goCallApp(Context appContext, String phonenumber) {
        Log.v(TAG, "goCallApp");
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call, so no CALL_PHONE permission is needed.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + phonenumber));
        appContext.startActivity(callIntent);
    }

    public void checkExternalStoragePermission(Context context) {
        Log.v(TAG, "checkExternalStoragePermission");

        // Below API 23, permissions are granted at install, so this method does nothing there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  // M = 23
            // When the permission is missing, context must be an Activity because of the cast, or
            // a ClassCastException is thrown. The answer arrives in that activity's
            // onRequestPermissionsResult with request code 1.
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Ask for the permission if it is not granted yet
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }
    }
}
