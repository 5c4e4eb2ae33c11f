/*
 * Serves a caller that passes in its Activity: it keeps a multicast lock per instance, runs a
 * MediaScanner, and launches the embedded CaptureActivity for a QR scan. The scan result returns
 * to the caller's own onActivityResult, which must forward requestCode, resultCode and data to
 * printQrCodeResult or getQrCodeResult. This class does not extend Activity, and its
 * onActivityResult only logs.
 */
package com.sylelin.jni;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.sylelin.titaniummobile.util.MediaScanner;

public class MainActivity {
    public MainActivity() {
        Log.v("xoghzone", "MainActivity MainActivity MainActivity MainActivity MainActivity");
    }
    private WifiManager mWifi = null;
    // Kept, so the lock stays reachable and held between calls.
    private WifiManager.MulticastLock mcLock = null;

    /**
     * Each call acquires once more on a reference-counted lock, so the lock stays held until it
     * has been released as many times as it was acquired; three calls need three releases.
     */
    public void setMulticastFilter(Activity activity) {
        Log.v("xoghzone", "** setMulticastFilter() **");

        mWifi = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);

        if(mWifi != null) {
            // Created on the first call that finds a WifiManager and reused afterwards, so the
            // count builds up on one lock per instance.
            if (mcLock == null) mcLock = mWifi.createMulticastLock("com.sylelin.jni");
            Log.v("xoghzone","lock lock lock lock lock >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> start");
            mcLock.setReferenceCounted(true);
            mcLock.acquire();
            Log.v("xoghzone","lock lock lock lock lock >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> end");
        }
    }

    public void test(Activity activity, String str) {
        Log.v("xoghzone", "** test(arg1, arg2) **");
        // A new scanner object is built on every call from the activity and the given string.
        MediaScanner mediaScanner = new MediaScanner(activity, str);
        mediaScanner.scan();

    }

    /**
     * The four launchers differ only in how the scanner component is named. This one uses a class
     * object, the next uses setClass, and the others use a class name in this app's package or in
     * a fixed package. All use IntentIntegrator.REQUEST_CODE, the only code parseActivityResult accepts.
     */
    public void startQrCodeActivity1(Activity activity){
        Intent intent = new Intent(activity.getApplicationContext(), CaptureActivity.class);
        intent.putExtra("SCAN_MODE","QR_CODE_MODE");
        // The explicit component set on the intent decides which activity opens; the action string
        // goes along but does not select the target.
        intent.setAction("com.google.zxing.client.android.SCAN");

        activity.startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);
    }

    public void startQrCodeActivity2(Activity activity){
        Intent intent = new Intent();
        intent.setClass(activity.getApplicationContext(), CaptureActivity.class);
        intent.putExtra("SCAN_MODE","QR_CODE_MODE");
        intent.setAction("com.google.zxing.client.android.SCAN");

        activity.startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);
    }


    public void startQrCodeActivity3(Activity activity){
        Intent intent = new Intent();
        // The Context overload takes the package name from this app's context, so the component is
        // looked up inside the calling app.
        intent.setClassName(activity.getApplicationContext(), "com.journeyapps.barcodescanner.CaptureActivity");
        intent.putExtra("SCAN_MODE","QR_CODE_MODE");
        intent.setAction("com.google.zxing.client.android.SCAN");

        activity.startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);
    }

    public void startQrCodeActivity4(Activity activity){
        Intent intent = new Intent();
        // Here the package is fixed, so the launch resolves only while that package provides this
        // component.
        intent.setClassName("com.sylelin.titaniummobile", "com.journeyapps.barcodescanner.CaptureActivity");
        intent.putExtra("SCAN_MODE","QR_CODE_MODE");
        intent.setAction("com.google.zxing.client.android.SCAN");

        activity.startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);
    }
    public void test() {
        Log.v("xoghzone", "** test(void) **");
    }

    /**
     * parseActivityResult yields null for any request code other than
     * IntentIntegrator.REQUEST_CODE, and a result with null contents when the scan did not return
     * RESULT_OK, which is logged as Cancelled.
     */
    public void printQrCodeResult(int requestCode, int resultCode, Intent data) {

        Log.v("xoghzone", "Call:: testActivityResult");
        Log.v("xoghzone", "Call:: testActivityResult::requestCode=" +  requestCode);
        Log.v("xoghzone", "Call:: testActivityResult::resultCode =" +  resultCode);
        Log.v("xoghzone", "Call:: testActivityResult::data       =" +  data);

        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (scanningResult != null) {
            String scanContent = scanningResult.getContents();
            if(scanContent == null) {
                Log.v("xoghzone", "Cancelled");
            } else {
                Log.v("xoghzone", "scanned::result.getContents()=" +  scanningResult.getContents());
                Log.v("xoghzone", "scanned::result.toString()   =" +  scanningResult.toString());
            }
        } else {
            Log.v("xoghzone", "null");
        }
    }
    /**
     * Returns the scanned text, or an empty string both for a cancelled scan and for a foreign
     * request code, so a caller cannot tell these two cases apart.
     */
    public String getQrCodeResult(int requestCode, int resultCode, Intent data) {

        Log.v("xoghzone", "Call:: testActivityResult");
        Log.v("xoghzone", "Call:: testActivityResult::requestCode=" +  requestCode);
        Log.v("xoghzone", "Call:: testActivityResult::resultCode =" +  resultCode);
        Log.v("xoghzone", "Call:: testActivityResult::data       =" +  data);

        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (scanningResult != null) {
            String scanContent = scanningResult.getContents();
            if(scanContent != null) {
                Log.v("xoghzone", "scanned::result.getContents()=" +  scanningResult.getContents());
                Log.v("xoghzone", "scanned::result.toString()   =" +  scanningResult.toString());
                return scanningResult.getContents();
            } else {
                Log.v("xoghzone", "Cancelled");
            }
        } else {
            Log.v("xoghzone", "null");
        }
        return "";
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("xoghzone", "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
    }
}
