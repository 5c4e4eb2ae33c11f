/*
 * Exercises the jni package's MainActivity and JniClass against a Robolectric QtActivity. Four QR
 * scans are started, and each started intent is checked and then answered. The result readers of
 * MainActivity and QtUtil are expected to agree on every input. The Wi-Fi multicast lock is
 * counted through the WifiManager shadow, and the probe calls are checked in the log. Every test
 * gets a fresh activity from setUp.
 */
package com.sylelin.jni;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.sylelin.titaniummobile.qt.QtUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.bindings.QtActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JniJobsTest {
    private Activity activity;
    private final MainActivity main = new MainActivity();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(QtActivity.class).setup().get();
    }

    /**
     * Pops the next activity-for-result the activity recorded and checks that it targets the zxing
     * CaptureActivity in QR mode. Because each call consumes one entry, the loop below reads the
     * four scans in the order they were started.
     */
    private ShadowActivity.IntentForResult startedScan() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("com.google.zxing.client.android.SCAN", started.intent.getAction());
        assertEquals("QR_CODE_MODE", started.intent.getStringExtra("SCAN_MODE"));
        return started;
    }

    @Test
    public void qrScannerStartsAndItsResultIsRead() {
        main.startQrCodeActivity1(activity);
        main.startQrCodeActivity2(activity);
        main.startQrCodeActivity3(activity);
        main.startQrCodeActivity4(activity);
        for (int i = 0; i < 4; i++) {
            // The scanner answers; the Qt program hands onActivityResult's arguments on.
            int requestCode = startedScan().requestCode;
            Intent answer = new Intent().putExtra("SCAN_RESULT", "QR-" + i);
            // Each answer carries a distinct value, so a reader that mixed up request codes or
            // results fails: round 0 expects QR-0, round 3 expects QR-3.
            assertEquals("QR-" + i, main.getQrCodeResult(requestCode, Activity.RESULT_OK, answer));
            assertEquals("QR-" + i, new QtUtil().getQrCodeResult(requestCode, Activity.RESULT_OK, answer));
        }
    }

    @Test
    public void cancelledScanOrOtherRequestReadsEmpty() {
        Intent answer = new Intent().putExtra("SCAN_RESULT", "QR");
        // RESULT_CANCELED with the scanner's request code, and RESULT_OK with request code 1, must
        // both give the empty string rather than null. The cancelled case also passes a null data
        // intent, which must not throw.
        assertEquals("", main.getQrCodeResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, null));
        assertEquals("", main.getQrCodeResult(1, Activity.RESULT_OK, answer));
        assertEquals("", new QtUtil().getQrCodeResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, null));
        assertEquals("", new QtUtil().getQrCodeResult(1, Activity.RESULT_OK, answer));

        // The print methods log the scanned content, MainActivity's under the xoghzone tag and
        // QtUtil's under QrScan, each exactly once with the same message.
        main.printQrCodeResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, answer);
        new QtUtil().printQrCodeResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, answer);
        assertEquals(1, ShadowLog.getLogsForTag("xoghzone").stream().filter(l -> l.msg.equals("scanned::result.getContents()=QR")).count());
        assertEquals(1, ShadowLog.getLogsForTag("QrScan").stream().filter(l -> l.msg.equals("scanned::result.getContents()=QR")).count());
    }

    @Test
    public void multicastLockIsAcquiredThenReleased() {
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        // A null context must acquire nothing; true then acquires one lock and false releases it,
        // so the count goes 0, 1, 0.
        JniClass.setMulticastFilter(null, true);
        assertEquals(0, shadowOf(wifi).getActiveLockCount());
        JniClass.setMulticastFilter(activity, true);
        assertEquals(1, shadowOf(wifi).getActiveLockCount());
        JniClass.setMulticastFilter(activity, false);
        assertEquals(0, shadowOf(wifi).getActiveLockCount());

        // MainActivity's setMulticastFilter takes no flag and is expected to leave one lock held.
        main.setMulticastFilter(activity);
        assertEquals(1, shadowOf(wifi).getActiveLockCount());
    }

    @Test
    public void probesLogAsWritten() {
        // Each probe writes its message to the xoghzone tag once, and fromNumber(7) is expected to
        // give abc.
        main.test();
        JniClass.test();
        assertEquals("abc", JniClass.fromNumber(7));
        assertEquals(1, ShadowLog.getLogsForTag("xoghzone").stream().filter(l -> l.msg.equals("** test(void) **")).count());
        assertEquals(1, ShadowLog.getLogsForTag("xoghzone").stream().filter(l -> l.msg.equals("test1234")).count());
    }
}
