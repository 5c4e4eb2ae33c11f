/*
 * Checks the jobs that QtUtil and QtPushUtil do for the Qt program against a Robolectric
 * QtActivity. These cover media scans, the browser, dialer and IOT web view intents, the
 * mobile-data check and storage permission requests. The Wi-Fi MAC, the FCM token, the Firebase
 * log lines and the native push hook are checked too. Started intents are read back from the
 * activity's shadow, and other effects come from the log through logged().
 */
package com.sylelin.titaniummobile.qt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sylelin.jni.MainActivity;
import com.sylelin.titaniummobile.Activity.IotWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.bindings.QtActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class QtJobsTest {
    private Activity activity;
    private final QtUtil qtUtil = new QtUtil();
    private final QtPushUtil qtPushUtil = new QtPushUtil();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(QtActivity.class).setup().get();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Counts only exact matches, so a message logged twice gives 2 and a near miss gives 0.
     */
    private static long logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.equals(message)).count();
    }

    /**
     * The scanner calls back on another thread, so this polls every 25 ms for up to 200 tries,
     * about 5 seconds, until count completions are logged. It then requires both the connect and
     * completion counts to equal count exactly.
     */
    private static void awaitScans(long count) throws InterruptedException {
        for (int i = 0; i < 200 && logged("QtUtil", "onScanCompleted::") < count; i++) {
            Thread.sleep(25);
        }
        assertEquals(count, logged("QtUtil", "onMediaScannerConnected::"));
        assertEquals(count, logged("QtUtil", "onScanCompleted::"));
    }

    @Test
    public void fileIsHandedToTheMediaScanner() throws InterruptedException {
        qtUtil.scanMediaPath(activity, activity.getFilesDir() + "/a.jpg");
        awaitScans(1);
        // The log accumulates within a test, so after the second file the expected totals are 2,
        // not 1.
        new MainActivity().test(activity, activity.getFilesDir() + "/b.jpg");
        awaitScans(2);
    }

    @Test
    public void webPageOpensInTheBrowser() {
        qtUtil.startWebBrowser(activity, "http://localhost/help");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost/help", intent.getDataString());
    }

    /**
     * Replaces the network info for one type: connected gives state CONNECTED and isConnected
     * true, otherwise DISCONNECTED and false.
     */
    private void network(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(connected
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected));
    }

    @Test
    public void mobileDataFollowsMobileNotWifi() {
        // Only the mobile network's state decides: connected mobile with Wi-Fi down gives true,
        // and the reverse gives false.
        network(ConnectivityManager.TYPE_MOBILE, true);
        network(ConnectivityManager.TYPE_WIFI, false);
        assertEquals(true, qtUtil.isMobileData(activity));

        network(ConnectivityManager.TYPE_MOBILE, false);
        network(ConnectivityManager.TYPE_WIFI, true);
        assertEquals(false, qtUtil.isMobileData(activity));

        // A Wi-Fi-only tablet has no mobile network info.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null mobile info must give false rather than throw.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals(false, qtUtil.isMobileData(activity));
    }

    @Test
    public void iotWebViewIsStartedWithUrlAndTitle() {
        qtUtil.startIotWebView(activity, "http://localhost/iot", "Front door");
        Intent intent = started();
        assertEquals(IotWebActivity.class.getName(), intent.getComponent().getClassName());
        // The extras are read through IotWebActivity's key constants, so the starter and the
        // activity must agree on the keys.
        assertEquals("http://localhost/iot", intent.getStringExtra(IotWebActivity.INTENT_KEY_URL_VAL_STR));
        assertEquals("Front door", intent.getStringExtra(IotWebActivity.INTENT_KEY_TITLE_VAL_STR));
    }

    @Test
    public void dialerOpensWithTheNumber() {
        // The number becomes a tel: URI; ACTION_DIAL opens the dialer without placing the call.
        qtUtil.goCallApp(activity, "0212345678");
        Intent intent = started();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:0212345678", intent.getDataString());
    }

    @Test
    public void storagePermissionIsAskedOnlyWhenNotGranted() {
        // A fresh activity has no grant, so WRITE_EXTERNAL_STORAGE is requested; on a second
        // activity holding the grant, no request may be recorded.
        qtUtil.checkExternalStoragePermission(activity);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        Activity granted = Robolectric.buildActivity(QtActivity.class).setup().get();
        shadowOf(granted.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        qtUtil.checkExternalStoragePermission(granted);
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    @Test
    public void wifiMacIsNullWithoutWlan0() {
        // With no wlan0 interface the MAC is null, not an empty string.
        assertNull(qtPushUtil.getWifiMac(activity));
    }

    @Test
    public void fcmTokenAndFirebaseInfo() {
        // A null token from the instance is turned into the empty string, while a real one is
        // returned as is.
        FirebaseInstanceId.getInstance().receiveToken(null);
        assertEquals("", qtPushUtil.getFcmToken());
        FirebaseInstanceId.getInstance().receiveToken("token-2");
        assertEquals("token-2", qtPushUtil.getFcmToken());

        // Each info line pads its label to twelve characters before the equals sign: id plus ten
        // spaces, token plus seven.
        qtPushUtil.printFirebaseInfo();
        assertEquals(1, logged("QtPushUtil", "id          =" + FirebaseInstanceId.getInstance().getId()));
        assertEquals(1, logged("QtPushUtil", "token       =token-2"));
    }

    @Test
    public void nativeHookGetsThePushData() {
        // The Qt program loads its native library before it calls Java.
        System.load(System.getProperty("native.library"));
        qtPushUtil.testNative1();
        // The expected line shows the hook's push data at defaults: channel and record 0, and mac,
        // type and time null.
        assertEquals(1, logged("NativeFunction", "onTestNative1 channel=0 record=0 mac=null type=null time=null"));
    }

    @Test
    public void testFun1Logs() {
        qtUtil.testFun1();
        assertEquals(1, logged("QtUtil", "testFun1"));
    }
}
