/*
 * Runs the whole app once as its hosts would, printing rather than asserting. The Qt side creates
 * its activity, loads the native library and registers two devices. The push side supplies a token
 * and sends one camera message and one IOT message. The Qt UI then reads the token and Wi-Fi MAC,
 * calls the native hook and opens the IOT web view. Finally the stored events, active
 * notifications and web view state are printed; every step relies on the ones before it and on the
 * one database handle.
 */
package com.sylelin.titaniummobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.service.notification.StatusBarNotification;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.sylelin.titaniummobile.Activity.IotWebActivity;
import com.sylelin.titaniummobile.database.DatabaseHelper;
import com.sylelin.titaniummobile.database.DeviceData;
import com.sylelin.titaniummobile.database.PushEventData;
import com.sylelin.titaniummobile.qt.QtPushUtil;
import com.sylelin.titaniummobile.qt.QtUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.bindings.QtActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The start: plays the hosts (the Qt program, the push service, the Qt UI) around the project's
 * own classes under Robolectric. Run with: mvn -B test -Dtest=QtHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class QtHostExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();

        // 1. The Qt program starts: its activity, its native library, its database with two devices.
        Activity qt = Robolectric.buildActivity(QtActivity.class).setup().get();
        // The library path comes from the native.library system property, and the library must be
        // loaded before testNative1 is called below.
        System.load(System.getProperty("native.library"));
        // The folder under target survives between runs, so the old titanium.db is deleted first.
        // Otherwise devices and events from earlier runs would add to the printed counts.
        File dbDir = new File("target/example-db");
        new File(dbDir, "titanium.db").delete();
        dbDir.mkdirs();
        // Saving the location before DatabaseHelper opens the file makes the helper, the service
        // and the handler all use this folder.
        new QtUtil().saveDatabaseInfo(app, dbDir.getAbsolutePath(), "titanium.db");
        SQLiteDatabase db = new DatabaseHelper(app, "titanium.db").getWritableDatabase();
        // Only Shop NVR has push enabled; Home hub has it disabled.
        db.insert(DeviceData.TABLE, null, device("Shop NVR", 1, "00:11:22:33:44:01"));
        db.insert(DeviceData.TABLE, null, device("Home hub", 0, "00:11:22:33:44:02"));

        // 2. The push service: a token, then one message for each device.
        FirebaseInstanceId.getInstance().receiveToken("example-token-0001");
        // Must follow receiveToken, since onTokenRefresh logs whatever token the instance then
        // holds.
        Robolectric.setupService(MyFirebaseInstanceIdService.class).onTokenRefresh();
        MyFirebaseMessagingService messaging = Robolectric.setupService(MyFirebaseMessagingService.class);
        Map<String, String> basic = message("00:11:22:33:44:01", "MOTION", "3");
        // A positive EVENT_TIME_T with NAME_DEVICE and NAME_CH gives the text Shop NVR(CH3.
        // Entrance).
        basic.put("EVENT_TIME_T", "1765792800");
        basic.put("NAME_DEVICE", "Shop NVR");
        basic.put("NAME_CH", "Entrance");
        messaging.onMessageReceived(new RemoteMessage(basic, null));
        Map<String, String> iot = message("00:11:22:33:44:02", "DOOR", "1");
        iot.put("STR_TITLE", "Back door");
        iot.put("STR_BODY", "The back door opened");
        // Home hub has push disabled, so, as in PushJobsTest, this IOT message is expected to be
        // dropped. That leaves one stored event and one notification to print.
        messaging.onMessageReceived(new RemoteMessage(iot, null));

        // 3. The Qt UI.
        QtPushUtil push = new QtPushUtil();
        // The token read back is the one given in step 2.
        String token = push.getFcmToken();
        String mac = push.getWifiMac(qt);
        push.testNative1();
        // startIotWebView only records an intent on the Qt activity; building IotWebActivity from
        // that recorded intent is what loads the page with the URL and title.
        new QtUtil().startIotWebView(qt, "http://localhost:8080/iot", "Back door camera");
        IotWebActivity web = Robolectric.buildActivity(IotWebActivity.class,
                shadowOf(qt).getNextStartedActivity()).setup().get();

        // 4. What came back.
        Cursor c = db.query(PushEventData.TABLE, null, null, null, null, null, null);
        System.out.println("stored events: " + c.getCount());
        while (c.moveToNext()) {
            System.out.println("  event mac=" + c.getString(c.getColumnIndex(PushEventData.KEY_MAC))
                    + " type=" + c.getInt(c.getColumnIndex(PushEventData.KEY_TYPE))
                    + " channel=" + c.getInt(c.getColumnIndex(PushEventData.KEY_CHANNEL))
                    + " time=" + c.getString(c.getColumnIndex(PushEventData.KEY_TIME)));
        }
        c.close();
        db.close();
        StatusBarNotification[] posted =
                ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
        System.out.println("notifications: " + posted.length);
        for (StatusBarNotification n : posted) {
            System.out.println("  " + n.getNotification().extras.getString(Notification.EXTRA_TITLE)
                    + " | " + n.getNotification().extras.getString(Notification.EXTRA_TEXT));
        }
        System.out.println("FCM token: " + token);
        System.out.println("Wi-Fi MAC: " + mac);
        System.out.println("web view title: " + ((TextView) web.findViewById(R.id.textView)).getText());
        System.out.println("web view URL: " + shadowOf((WebView) web.findViewById(R.id.webview_iot)).getLastLoadedUrl());
    }

    private static ContentValues device(String name, int pushEnable, String mac) {
        ContentValues cv = new ContentValues();
        cv.put(DeviceData.KEY_DEV_NAME, name);
        cv.put(DeviceData.KEY_DEV_PUSH_ENABLE, pushEnable);
        cv.put(DeviceData.KEY_DEV_MAC, mac);
        return cv;
    }

    private static Map<String, String> message(String mac, String type, String channel) {
        Map<String, String> data = new HashMap<>();
        data.put("MAC_ADDRESS", mac);
        data.put("EVENT_TYPE", type);
        data.put("EVENT_TIME", "2026-12-15 10:00:00");
        data.put("EVENT_RECORD", "true");
        data.put("CH", channel);
        return data;
    }
}
