/*
 * Drives the push pipeline from message to stored row and notification. setUp saves a database
 * location in a temporary folder through QtUtil, creates the schema through DatabaseHelper and
 * registers two devices, one with push enabled and one without. Tests then feed RemoteMessage
 * payloads to MyFirebaseMessagingService, or parse them into PushEventData, and check the stored
 * rows, posted notifications and derived title and text. DatabaseHandler is read directly for
 * device lookups and concurrent use. The location saved in setUp is what every later open of tm.db
 * relies on.
 */
package com.sylelin.titaniummobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.sylelin.titaniummobile.database.DatabaseHandler;
import com.sylelin.titaniummobile.database.DatabaseHelper;
import com.sylelin.titaniummobile.database.DeviceData;
import com.sylelin.titaniummobile.database.PushEventData;
import com.sylelin.titaniummobile.qt.QtUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * MAC_ON belongs to the device with push enabled and MAC_OFF to the one with it disabled;
     * messages for MAC_OFF are expected to be dropped.
     */
    private static final String MAC_ON = "00:11:22:33:44:01";
    private static final String MAC_OFF = "00:11:22:33:44:02";

    /**
     * A fresh folder per test means each test starts with an empty event table and the same two
     * devices.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private NotificationManager notifications;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Must run before DatabaseHelper opens tm.db, because the helper and the service find the
        // file through the saved location, here the temporary folder.
        new QtUtil().saveDatabaseInfo(app, folder.getRoot().getPath(), "tm.db");
        // The Qt program registers its devices.
        SQLiteDatabase db = new DatabaseHelper(app, "tm.db").getWritableDatabase();
        db.insert(DeviceData.TABLE, null, device("NVR", 1, MAC_ON));
        db.insert(DeviceData.TABLE, null, device("DVR", 0, MAC_OFF));
        db.close();
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    private static ContentValues device(String name, int pushEnable, String mac) {
        ContentValues cv = new ContentValues();
        cv.put(DeviceData.KEY_DEV_NAME, name);
        cv.put(DeviceData.KEY_DEV_PUSH_ENABLE, pushEnable);
        cv.put(DeviceData.KEY_DEV_MAC, mac);
        return cv;
    }

    /**
     * Builds the five keys a message needs. The drop test removes each in turn to show that every
     * one is required.
     */
    private static Map<String, String> payload(String mac, String type) {
        Map<String, String> data = new HashMap<>();
        data.put("MAC_ADDRESS", mac);
        data.put("EVENT_TYPE", type);
        data.put("EVENT_TIME", "2026-12-15 10:00:00");
        data.put("EVENT_RECORD", "true");
        data.put("CH", "2");
        return data;
    }

    /**
     * setDataWithRemoteMessage returns false on a message it rejects; asserting true keeps parse
     * to complete payloads.
     */
    private static PushEventData parse(Map<String, String> data) {
        PushEventData event = new PushEventData();
        assertTrue(event.setDataWithRemoteMessage(new RemoteMessage(data, null)));
        return event;
    }

    /**
     * Opens the file by path with flags 0 (read-write) instead of through the helper, so the count
     * sees exactly what the service wrote.
     */
    private int eventCount() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(folder.getRoot(), "tm.db").getPath(), null, 0);
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + PushEventData.TABLE, null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        db.close();
        return count;
    }

    @Test
    public void pushForRegisteredDeviceIsStoredAndNotified() {
        // The optional EVENT_TIME_T, NAME_DEVICE and NAME_CH make the text device(CHn. channel
        // name): NVR, channel 2 and Door give NVR(CH2. Door).
        Map<String, String> data = payload(MAC_ON, "SENSOR");
        data.put("EVENT_TIME_T", "1765792800");
        data.put("NAME_DEVICE", "NVR");
        data.put("NAME_CH", "Door");
        service.onMessageReceived(new RemoteMessage(data, null));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(folder.getRoot(), "tm.db").getPath(), null, 0);
        Cursor c = db.query(PushEventData.TABLE, null, null, null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(MAC_ON, c.getString(c.getColumnIndex(PushEventData.KEY_MAC)));
        // SENSOR maps to VAL_TYPE_SENSOR and the lowercase true of EVENT_RECORD maps to
        // VAL_RECORD_TRUE; CH is stored as the integer 2.
        assertEquals(PushEventData.VAL_TYPE_SENSOR, c.getInt(c.getColumnIndex(PushEventData.KEY_TYPE)));
        assertEquals(2, c.getInt(c.getColumnIndex(PushEventData.KEY_CHANNEL)));
        assertEquals(PushEventData.VAL_RECORD_TRUE, c.getInt(c.getColumnIndex(PushEventData.KEY_RECORD)));
        c.close();
        db.close();

        StatusBarNotification[] posted = notifications.getActiveNotifications();
        assertEquals(1, posted.length);
        Notification n = posted[0].getNotification();
        assertEquals("SENSOR", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("NVR(CH2. Door)", n.extras.getString(Notification.EXTRA_TEXT));
        // The notification is posted on channel Notification_ID_0, and tapping it opens the Qt
        // program's QtActivity.
        assertEquals("Notification_ID_0", n.getChannelId());
        assertEquals("org.qtproject.qt5.android.bindings.QtActivity",
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void messagesThatMustBeDroppedStoreAndPostNothing() {
        // Each pass drops one required key. An unknown MAC and the device with push disabled
        // follow, and none of these seven messages may leave a row or a notification.
        for (String key : new String[]{"MAC_ADDRESS", "EVENT_TYPE", "EVENT_TIME", "EVENT_RECORD", "CH"}) {
            Map<String, String> data = payload(MAC_ON, "SENSOR");
            data.remove(key);
            service.onMessageReceived(new RemoteMessage(data, null));
        }
        service.onMessageReceived(new RemoteMessage(payload("00:11:22:33:44:99", "SENSOR"), null));
        service.onMessageReceived(new RemoteMessage(payload(MAC_OFF, "SENSOR"), null));
        assertEquals(0, eventCount());
        assertEquals(0, notifications.getActiveNotifications().length);

        // A database location never saved: no device is known.
        app.getSharedPreferences("pre_tm", 0).edit().clear().commit();
        // pre_tm is the preferences file where the database location was kept. Once it is cleared,
        // even MAC_ON is unknown and nothing is posted.
        service.onMessageReceived(new RemoteMessage(payload(MAC_ON, "SENSOR"), null));
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void oldestNotificationIsCancelledOnceTwentyAreActive() {
        // SystemClock.sleep advances Robolectric's clock, giving each post a distinct time. The
        // service must choose what to cancel by post time, not by id.
        Notification old = new Notification.Builder(app, "Notification_ID_0").setSmallIcon(R.drawable.logo_352).build();
        for (int id = 1; id <= 20; id++) {
            notifications.notify(id, old);
            SystemClock.sleep(10);
        }
        notifications.notify(1, old);  // 1 is now the newest, 2 the oldest
        SystemClock.sleep(10);

        // With twenty active, the new notification would make twenty-one, so the service cancels
        // the oldest, id 2, and the count stays at 20.
        service.onMessageReceived(new RemoteMessage(payload(MAC_ON, "SENSOR"), null));

        StatusBarNotification[] active = notifications.getActiveNotifications();
        assertEquals(20, active.length);
        ArrayList<Integer> ids = new ArrayList<>();
        for (StatusBarNotification s : active) ids.add(s.getId());
        assertTrue(ids.contains(1));
        assertFalse(ids.contains(2));
    }

    @Test
    public void registeredDevicesAreRead() {
        // Devices come back in insertion order, so index 0 is NVR.
        ArrayList<DeviceData> devices = DatabaseHandler.getInstance().selectDeviceList(app);
        assertEquals(2, devices.size());
        assertEquals(MAC_ON, devices.get(0).getmDevMac());

        // selectDevice takes the row id as a string: 2 is the second insert, DVR, while 3 matches
        // no row and gives null.
        DeviceData second = DatabaseHandler.getInstance().selectDevice(app, "2");
        assertEquals("DVR", second.getmDevName());
        assertEquals(0, second.getmDevPushEnable());
        assertEquals(MAC_OFF, second.getmDevMac());
        assertNull(DatabaseHandler.getInstance().selectDevice(app, "3"));
    }

    @Test
    public void insertsFromTheServiceAndReadsFromTheUiCanRunAtOnce() throws Exception {
        PushEventData event = parse(payload(MAC_ON, "SENSOR"));
        // Assertion errors on the worker thread would not fail the test by themselves, so they are
        // collected and compared with an empty list after join.
        ArrayList<Throwable> failures = new ArrayList<>();
        // One parsed event is inserted fifty times on a second thread while this thread lists
        // devices fifty times. Both must finish without an exception or a lost insert, leaving 50
        // rows.
        Thread service = new Thread(() -> {
            try {
                for (int i = 0; i < 50; i++) assertTrue(DatabaseHandler.getInstance().insertPushEvent(app, event));
            } catch (Throwable t) {
                failures.add(t);
            }
        });
        service.start();
        for (int i = 0; i < 50; i++) {
            assertEquals(2, DatabaseHandler.getInstance().selectDeviceList(app).size());
        }
        service.join();
        assertEquals(new ArrayList<Throwable>(), failures);
        assertEquals(50, eventCount());
    }

    @Test
    public void databaseLocationSavedIsWhereTheDatabaseLives() {
        // The file exists only because setUp's helper created it at the saved location.
        assertTrue(new File(folder.getRoot(), "tm.db").isFile());
    }

    @Test
    public void refreshedTokenIsReadAndLogged() {
        // The token must be handed in before onTokenRefresh, which reads it and logs it under the
        // Firebase tag.
        FirebaseInstanceId.getInstance().receiveToken("token-1");
        Robolectric.setupService(MyFirebaseInstanceIdService.class).onTokenRefresh();
        assertEquals("ABCD Refreshed token: token-1", ShadowLog.getLogsForTag("Firebase").get(0).msg);
    }

    @Test
    public void basicTitleAndText() {
        // With no STR_ fields, the title is the EVENT_TYPE string.
        assertEquals("SENSOR", parse(payload(MAC_ON, "SENSOR")).getNotificationTitle());
        // Without a positive EVENT_TIME_T the text is EVENT_TIME as sent.
        assertEquals("2026-12-15 10:00:00", parse(payload(MAC_ON, "SENSOR")).getNotificationText());

        Map<String, String> data = payload(MAC_ON, "DOOR");
        // An EVENT_TIME_T of 1 is positive, so the text switches to the device form. DOOR is an
        // IOT type, so the channel is labelled IOT. The empty STR_BODY gives way to the built
        // text: NVR(IOT2. Door).
        data.put("EVENT_TIME_T", "1");
        data.put("NAME_DEVICE", "NVR");
        data.put("NAME_CH", "Door");
        data.put("STR_BODY", "");
        PushEventData iotWithoutStrings = parse(data);
        assertEquals("DOOR", iotWithoutStrings.getNotificationTitle());
        assertEquals("NVR(IOT2. Door)", iotWithoutStrings.getNotificationText());

        // Channel 0 drops the bracketed channel part, leaving just the device name.
        data.put("CH", "0");
        assertEquals("NVR", parse(data).getNotificationText());
    }

    @Test
    public void iotTitleAndTextComeFromStrTitleAndStrBody() {
        // THERMOSTAT lies in the IOT range, where non-empty STR_TITLE and STR_BODY replace the
        // title and text.
        Map<String, String> data = payload(MAC_ON, "THERMOSTAT");
        data.put("STR_TITLE", "Living room");
        data.put("STR_BODY", "Too warm");
        PushEventData event = parse(data);
        assertEquals("Living room", event.getNotificationTitle());
        assertEquals("Too warm", event.getNotificationText());

        // Outside the IOT range STR_TITLE and STR_BODY are not used.
        data.put("EVENT_TYPE", "MOTION");
        assertEquals("MOTION", parse(data).getNotificationTitle());
    }

    @Test
    public void recordIsOnlyLowercaseTrueAndUnknownTypesKeepTheirName() {
        Map<String, String> data = payload(MAC_ON, "TEMPERATURE");
        // Only lowercase true counts as recorded, so TRUE stores VAL_RECORD_FALSE. New events are
        // stored with VAL_STATUS_NEW.
        data.put("EVENT_RECORD", "TRUE");
        PushEventData event = parse(data);
        ContentValues values = event.getContentValues();
        assertEquals(PushEventData.VAL_RECORD_FALSE, (int) values.getAsInteger(PushEventData.KEY_RECORD));
        // TEMPERATURE is not a known type: it is stored as VAL_TYPE_UNKNOWN but still shows its
        // own name as the title.
        assertEquals(PushEventData.VAL_TYPE_UNKNOWN, (int) values.getAsInteger(PushEventData.KEY_TYPE));
        assertEquals(PushEventData.VAL_STATUS_NEW, (int) values.getAsInteger(PushEventData.KEY_STATUS));
        assertEquals("TEMPERATURE", event.getNotificationTitle());
    }
}
