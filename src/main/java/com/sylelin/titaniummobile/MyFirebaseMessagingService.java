/*
 * Turns each incoming Firebase message into a stored push event and a system notification.
 * onMessageReceived logs the message, parses it into PushEventData, checks the event's MAC against
 * the device table through the DatabaseHandler singleton, inserts the event, then posts the
 * notification with notifyOnChannel. A parse failure, or a device that is unregistered or has push
 * disabled, ends processing before anything is stored or shown. On API 23 and later,
 * notifyOnChannel keeps at most NOTI_CENTER_MAX active notifications by cancelling the oldest
 * before posting.
 */
package com.sylelin.titaniummobile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sylelin.titaniummobile.database.DatabaseHandler;
import com.sylelin.titaniummobile.database.DeviceData;
import com.sylelin.titaniummobile.database.PushEventData;
import com.sylelin.titaniummobile.util.Preference;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.qtproject.qt5.android.bindings.QtActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    private static final String TAG = "onMessageReceived";
    /**
     * Resolves to "Notification_ID_0". Once a channel with this ID exists, later changes to
     * importance, lights or vibration in notifyOnChannel do not apply; only name and description
     * update.
     */
    private static final String NOTI_CHANNEL_ID = "Notification_ID_" + 0;
    private static final String NOTI_CHANNEL_NAME = "Notification";
    private static final String NOTI_CHANNEL_DESCRIPTION = "Notification";
    /**
     * At 20 active notifications one is cancelled before the new one is posted, so the count stays
     * at 20; with 19 active nothing is cancelled.
     */
    private static final int NOTI_CENTER_MAX = 20;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        printRemoteMessage(remoteMessage);

        // Preference is read here only for the two log lines below.
        Preference preference = new Preference(this);
        Log.v(TAG, "databasePath(" + preference.getDatabasePath() + ")");
        Log.v(TAG, "databaseName(" + preference.getDatabaseName() + ")");

        PushEventData pushEventInfo = new PushEventData();
        // A false return drops the message without storing it or notifying.
        if(!pushEventInfo.setDataWithRemoteMessage(remoteMessage))
        {
            Log.d(TAG, "onMessageReceived::!setDataWithRemoteMessage, return");
            return;
        }


        // No notification for devices that are not registered in the device table or have push disabled.
        if(!isValidDevice(pushEventInfo))
        {
            Log.d(TAG, "onMessageReceived::!isValidDevice, return");
            return;
        }

        // The event is stored before the notification is posted, so an exception in
        // notifyOnChannel leaves the row in place.
        DatabaseHandler.getInstance().insertPushEvent(this, pushEventInfo);
        notifyOnChannel(this, pushEventInfo.getNotificationTitle(), pushEventInfo.getNotificationText());

        return;


    }

    /**
     * Writes every envelope field, each data pair, and the notification title and body to the
     * debug log; processing does not depend on it.
     */
    private void printRemoteMessage(RemoteMessage remoteMessage)
    {
        String collapseKey = remoteMessage.getCollapseKey();
        String from = remoteMessage.getFrom();
        String messageId = remoteMessage.getMessageId();
        String messageType = remoteMessage.getMessageType();
        long sentTime = remoteMessage.getSentTime();
        String to = remoteMessage.getTo();
        int ttl = remoteMessage.getTtl();

        Log.d(TAG, "remoteMessage.getCollapseKey()=" + collapseKey);
        Log.d(TAG, "remoteMessage.getFrom()       =" + from);
        Log.d(TAG, "remoteMessage.getMessageId()  =" + messageId);
        Log.d(TAG, "remoteMessage.getMessageType()=" + messageType);
        Log.d(TAG, "remoteMessage.getSentTime()   =" + sentTime);
        Log.d(TAG, "remoteMessage.getTo()         =" + to);
        Log.d(TAG, "remoteMessage.getTtl()        =" + ttl);

        Map<String, String> map = remoteMessage.getData();
        if(map != null)
        {
            // The key array is taken once and indexed up to the map size, which match because the
            // map is not changed during the loop.
            Object[] keys = map.keySet().toArray();
            for(int i = 0; i < map.size(); i++)
            {
                Log.d(TAG, "remoteMessage.data.key=" + keys[i].toString() + ", data.value=" + map.get(keys[i]));
            }
        }
        else
        {
            Log.d(TAG, "remoteMessage.getData()=null");
        }

        // Data-only messages carry no notification payload, so this is null for them.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if(notification != null)
        {
            String title = notification.getTitle();
            String body = notification.getBody();
            Log.d(TAG, "remoteMessage.notification.getTitle()=" + title);
            Log.d(TAG, "remoteMessage.notification.getBody() =" + body);
            Log.d(TAG, "remoteMessage.notification....");
            Log.d(TAG, "remoteMessage.notification....");
        }
        else
        {
            Log.d(TAG, "remoteMessage.getNotification()=null");
        }

        return;
    }

    /**
     * Same as notifyOnChannel but without the channel or eviction. It is private and not called
     * in this class.
     */
    private void notify(Context context, String title, String text)
    {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builderNotification;

        Intent intent = new Intent(context, QtActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, which is refreshed each time; each one reopens QtActivity, clearing
        // activities above it.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        builderNotification = new Notification.Builder(context);
        builderNotification.setSmallIcon(R.drawable.logo_352);
        builderNotification.setContentTitle(title);
        builderNotification.setContentText(text);
        builderNotification.setContentIntent(pIntent);
        builderNotification.setAutoCancel(true);
        builderNotification.setSound(soundUri);
        builderNotification.setStyle(new Notification.BigTextStyle().bigText(text));

        // The ID is the current time in milliseconds cast to int, which keeps the low 32 bits; two
        // notifications posted in the same millisecond get one ID, and the second replaces the
        // first.
        notificationManager.notify((int) new Date().getTime(), builderNotification.build());


        return;
    }
    /**
     * Registers the channel on API 26 and later, builds the same notification as notify, evicts
     * the oldest active notification when the limit is reached, then posts with a time-based ID.
     */
    private void notifyOnChannel(Context context, String title, String text)
    {

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);


        // On API 26 and later a notification without a registered channel is not shown, so the
        // channel is registered before each post; registering an existing ID does not create a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(
                    NOTI_CHANNEL_ID, NOTI_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(NOTI_CHANNEL_DESCRIPTION);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 100, 200});
            // Private visibility hides the content on a secure lock screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            notificationManager.createNotificationChannel(channel);
        }


        Notification.Builder builderNotification;

        Intent intent = new Intent(context, QtActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        builderNotification = new Notification.Builder(context);
        builderNotification.setSmallIcon(R.drawable.logo_352);
        builderNotification.setContentTitle(title);
        builderNotification.setContentText(text);
        builderNotification.setContentIntent(pIntent);
        builderNotification.setAutoCancel(true);
        builderNotification.setSound(soundUri);
        builderNotification.setStyle(new Notification.BigTextStyle().bigText(text));

        // setChannelId exists only from API 26, hence the second version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            builderNotification.setChannelId(NOTI_CHANNEL_ID);
        }


        // When the notification center is full, cancel the oldest active notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // getActiveNotifications needs API 23 and lists only this app's posted notifications;
            // below API 23 no eviction happens.
            StatusBarNotification[] notis = notificationManager.getActiveNotifications();


            for(int j = 0; j<notis.length; j++)
            {
                Log.d(TAG, "notis["+j+"]="+notis[j].getId()+", "+notis[j].getPostTime());
            }

            if (notis.length >= NOTI_CENTER_MAX)
            {
                Log.d(TAG, "NOTI_CENTER_MAX");
                // The scan is seeded with the first entry and starts at index 0, so that entry is
                // compared with itself; strict less-than keeps the earliest index among equal post
                // times. Example: post times 500, 300, 300 pick index 1.
                int oldestId = notis[0].getId();
                long oldestPostTime = notis[0].getPostTime();
                for (int j = 0; j < notis.length; ++j) {
                    long postTime = notis[j].getPostTime();
                    if (postTime < oldestPostTime)
                    {
                        Log.d(TAG, postTime+"<"+oldestPostTime);
                        oldestId = notis[j].getId();
                        oldestPostTime = notis[j].getPostTime();
                    }
                    else
                    {
                        Log.d(TAG, postTime+">="+oldestPostTime);
                    }
                }

                Log.d(TAG, "Cancel:id"+oldestId);
                // Cancelling with an ID alone matches notifications posted without a tag, which is
                // how notify posts them here.
                notificationManager.cancel(oldestId);
            }

        }


        notificationManager.notify((int) new Date().getTime(), builderNotification.build());


        return;
    }


    /**
     * Returns true only when the first device row whose MAC equals the event's MAC has push
     * enabled set to 1. A null or empty list, no matching MAC, or a first match with any other
     * value gives false, and later rows with the same MAC are not checked. The event MAC must be
     * non-null, since equals is called on it.
     */
    private boolean isValidDevice(PushEventData pushEventData)
    {
        boolean isValid = false;
        String pushEventMac = pushEventData.getEventMac();
        ArrayList<DeviceData> deviceDatas = DatabaseHandler.getInstance().selectDeviceList(this);
        if(deviceDatas == null)
        {
            Log.d(TAG, "isValidDevice::deviceDatas(null), return");
            return isValid;
        }

        for(int i = 0; i < deviceDatas.size(); i++)
        {
            Log.d(TAG, "isValidDevice::i=" + i);
            DeviceData deviceData = deviceDatas.get(i);
            String deviceMac = deviceData.getmDevMac();
            int devicePushEnable = deviceData.getmDevPushEnable();

            Log.d(TAG, "isValidDevice::pushEventMac=" + pushEventMac);
            Log.d(TAG, "isValidDevice::deviceMac   =" + deviceMac);

            if(!pushEventMac.equals(deviceMac))
            {
                Log.d(TAG, "isValidDevice:: !equals(mac), continue");
                continue;
            }

            Log.d(TAG, "isValidDevice::devicePushEnable=" + devicePushEnable);
            if(devicePushEnable == 1)
            {
                isValid = true;
            }
            else
            {
                Log.d(TAG, "isValidDevice::devicePushEnable != 1, break");
            }
            // Reached only after a MAC match, so the loop ends at the first matching row whatever
            // its push flag.
            break;
        }
        return isValid;
    }
}
