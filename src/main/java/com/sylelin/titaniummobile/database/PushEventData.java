/*
 * Turns an incoming Firebase push message into one event record for a local database table and
 * into the title and text of a notification. setDataWithRemoteMessage must be called first: it
 * checks that the required data keys are present, then copies and converts their string values
 * into the private fields. getContentValues reads those fields out as one row keyed by the
 * column-name constants. getNotificationTitle and getNotificationText read the same fields and
 * pick an IoT or a basic wording from the numeric event type. Fields the message never sets keep
 * their initial defaults and are still written to the row.
 */
package com.sylelin.titaniummobile.database;

import android.content.ContentValues;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class PushEventData {

    private static final String TAG = "PushEventData";


    /**
     * TABLE and the KEY_* strings are the table and column names; getContentValues uses each KEY_*
     * except KEY_IDX as a ContentValues key.
     */
    public static final String TABLE = "_event";
    public static final String KEY_IDX = "id";
    public static final String KEY_CHANNEL = "_evt_channel";
    public static final String KEY_DEVICE = "_evt_device";
    public static final String KEY_STATUS = "_evt_status";
    public static final String KEY_DATA = "_evt_data";
    public static final String KEY_TYPE = "_evt_type";
    public static final String KEY_MAC = "_evt_mac";
    public static final String KEY_TIME = "_evt_time";
    public static final String KEY_RECORD = "_evt_record";
    public static final String KEY_DEVICE_NAME = "_evt_device_name";
    public static final String KEY_REGID = "_evt_regid";
    public static final String KEY_RESERVED1 = "_evt_reserve1";
    public static final String KEY_RESERVED2 = "_evt_reserve2";
    public static final String KEY_NAME_DEVICE = "_evt_name_device";
    public static final String KEY_NAME_CH = "_evt_name_ch";
    public static final String KEY_TIME_T = "_evt_time_t";

    /**
     * These codes are what getEventType stores in _evt_type; MOTION has code 0, declared further
     * down.
     */
    public static final int VAL_TYPE_SENSOR = 1;
    public static final int VAL_TYPE_VLOSS = 2;
    public static final int VAL_TYPE_SYSTEM_RESTART = 3;
    public static final int VAL_TYPE_USER_LOGIN = 4;
    public static final int VAL_TYPE_RECORD_TRANSACTION = 5;
    public static final int VAL_TYPE_DISK_ERR = 6;
    public static final int VAL_TYPE_DISK_FULL = 7;
    public static final int VAL_TYPE_SMART_ERROR = 8;


    public static final int VAL_RECORD_FALSE = 0;
    public static final int VAL_RECORD_TRUE = 1;

    public static final int VAL_STATUS_NEW = 0;
    public static final int VAL_STATUS_OLD = 1;


    /**
     * The notification methods test type > 500 and type < 599, so codes 501 to 598 count as IoT
     * and the two bounds themselves do not.
     */
    public static final int VAL_TYPE_IOT_START = 500;	// START TO IOT Device.

    public static final int VAL_TYPE_THERMOSTAT = 501;
    public static final int VAL_TYPE_DOOR = 502;
    public static final int VAL_TYPE_OUT_OF_RANGE = 503;
    public static final int VAL_TYPE_CONTACT = 504;
    public static final int VAL_TYPE_AUDIO = 505;
    public static final int VAL_TYPE_SMOKE = 506;
    public static final int VAL_TYPE_IOT_MOTION = 507;
    public static final int VAL_TYPE_BELL = 508;
    public static final int VAL_TYPE_FIRE_BELL = 509;
    public static final int VAL_TYPE_DOOR_STATE = 510;
    public static final int VAL_TYPE_POWER = 511;
    public static final int VAL_TYPE_NOTI_CLEAR = 512;
    public static final int VAL_TYPE_DEADNODE = 513;
    public static final int VAL_TYPE_NAMEPLATE = 514;

    public static final int VAL_TYPE_IOT_END = 599;		// END TO IOT

    /**
     * getEventType returns this for any unrecognised type string; being outside the IoT range,
     * such events use the basic title and text.
     */
    public static final int VAL_TYPE_UNKNOWN = 65535;

    public static final int VAL_TYPE_MOTION = 0;



    // Server Response Key - STR
    public static final String MSG_KEY_EVENT_TYPE   = "EVENT_TYPE";
    public static final String MSG_KEY_MAC_ADDRESS  = "MAC_ADDRESS";
    public static final String MSG_KEY_EVENT_TIME   = "EVENT_TIME";
    public static final String MSG_KEY_EVENT_RECORD = "EVENT_RECORD";       // R:true, NR:false
    public static final String MSG_KEY_NAME_DEVICE  = "NAME_DEVICE";
    public static final String MSG_KEY_NAME_CH      = "NAME_CH";            // IOT 일 경우 CH 명이 아닌 IOT Device 명
    public static final String MSG_KEY_TIME_T       = "EVENT_TIME_T";
    public static final String MSG_KEY_CH            = "CH";
    public static final String MSG_KEY_MSG           = "MSG";
    public static final String MSG_KEY_STR_TITLE     = "STR_TITLE";          // IOT
    public static final String MSG_KEY_STR_BODY      = "STR_BODY";           // IOT

    /**
     * No code in this class assigns _evt_idx, and getContentValues does not write it; _evt_device,
     * _evt_data, _evt_device_name, _evt_regid and the reserved fields are never set here either,
     * so they go into the row as -1 or an empty string.
     */
    private int _evt_idx = -1;
    private int _evt_channel = -1;
    private int _evt_device = -1;
    private int _evt_status = -1;

    private String _evt_data = "";

    private int _evt_type = -1;

    private String _evt_mac = "";

    private String _evt_time = "";
    private int _evt_record = -1;
    private String _evt_device_name = "";
    private String _evt_regid = "";
    private int _evt_reserved1 = -1;
    private String _evt_reserved2 = "";
    private String _evt_name_device = "";
    private String _evt_name_ch = "";
    /**
     * Zero stands for no EVENT_TIME_T value; getNotificationTextByBasic checks for a value above 0
     * before building device and channel text, and otherwise shows the EVENT_TIME string.
     */
    private int _evt_time_t = 0;

    /**
     * eventTypeString keeps the raw EVENT_TYPE text, which is the basic title; an empty
     * eventStrTitle or eventStrBody makes the IoT methods fall back to the basic wording.
     */
    private String eventTypeString = "";
    private String eventStrTitle = "";
    private String eventStrBody = "";


    /**
     * Returns false, with no field changed, when the data map is null or a required key is
     * missing. Otherwise it fills the fields, always marks the event as new, and returns true.
     */
    public boolean setDataWithRemoteMessage(RemoteMessage message)
    {
        Map<String, String> map = message.getData();

        if (map == null) {
            Log.d(TAG, "setDataWithRemoteMessage::map == null, return false");
            return false;
        }

        if (!isValidRemoteMessageKey(message)) {
            Log.d(TAG, "setDataWithRemoteMessage::!isValidRemoteMessageKey, return false");
            return false;
        }

        // CH must be a decimal integer; a value such as "3a" makes parseInt throw
        // NumberFormatException out of this method before any field is set.
        _evt_channel = Integer.parseInt(map.get(MSG_KEY_CH));
        _evt_status = VAL_STATUS_NEW;
        // The type text is mapped to a numeric code once here and kept unchanged in
        // eventTypeString below, so one message gives both the stored code and the title text.
        _evt_type = getEventType(map.get(MSG_KEY_EVENT_TYPE));
        _evt_mac = map.get(MSG_KEY_MAC_ADDRESS);
        _evt_time = map.get(MSG_KEY_EVENT_TIME);
        _evt_record = getEventRecord(map.get(MSG_KEY_EVENT_RECORD));

        if (map.get(MSG_KEY_NAME_DEVICE) != null)
            _evt_name_device = map.get(MSG_KEY_NAME_DEVICE);
        else
            Log.d(TAG, "setDataWithRemoteMessage::MSG_KEY_NAME_DEVICE(null)");

        if (map.get(MSG_KEY_NAME_CH) != null)
            _evt_name_ch = map.get(MSG_KEY_NAME_CH);
        else
            Log.d(TAG, "setDataWithRemoteMessage::MSG_KEY_NAME_CH(null)");

        // EVENT_TIME_T is optional, but when present it must parse as an int or
        // NumberFormatException is thrown; when absent, _evt_time_t stays at its previous value, 0
        // on a new object.
        if (map.get(MSG_KEY_TIME_T) != null)
            _evt_time_t = Integer.parseInt(map.get(MSG_KEY_TIME_T));
        else
            Log.d(TAG, "setDataWithRemoteMessage::MSG_KEY_TIME_T(null)");

        eventTypeString = map.get(MSG_KEY_EVENT_TYPE);
        if (map.get(MSG_KEY_STR_TITLE) != null)
            eventStrTitle = map.get(MSG_KEY_STR_TITLE);

        if (map.get(MSG_KEY_STR_BODY) != null)
            eventStrBody = map.get(MSG_KEY_STR_BODY);

        return true;
    }

    /**
     * Builds a fresh ContentValues on each call, with fifteen columns and no id column.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put(KEY_CHANNEL, _evt_channel);
        values.put(KEY_DEVICE, _evt_device);
        values.put(KEY_STATUS, _evt_status);
        values.put(KEY_DATA, _evt_data);
        values.put(KEY_TYPE, _evt_type);
        values.put(KEY_MAC, _evt_mac);
        values.put(KEY_TIME, _evt_time);
        values.put(KEY_RECORD, _evt_record);
        values.put(KEY_DEVICE_NAME, _evt_device_name);
        values.put(KEY_REGID, _evt_regid);
        values.put(KEY_RESERVED1, _evt_reserved1);
        values.put(KEY_RESERVED2, _evt_reserved2);
        values.put(KEY_NAME_DEVICE, _evt_name_device);
        values.put(KEY_NAME_CH, _evt_name_ch);
        values.put(KEY_TIME_T, _evt_time_t);

        return values;
    }

    /**
     * For example, type 502 (DOOR) takes the IoT path, while 1 (SENSOR), 0 (MOTION) and 65535
     * (UNKNOWN) take the basic path.
     */
    public String getNotificationTitle() {
        if (_evt_type > VAL_TYPE_IOT_START  &&  _evt_type < VAL_TYPE_IOT_END)
            return getNotificationTitleByIot();
        else
            return getNotificationTitleByBasic();
    }

    private String getNotificationTitleByBasic() {
        return eventTypeString;
    }

    /**
     * An IoT message without STR_TITLE shows its raw type string, for example "DOOR".
     */
    private String getNotificationTitleByIot() {
        if (eventStrTitle.isEmpty())
            return getNotificationTitleByBasic();
        else
            return eventStrTitle;
    }

    public String getNotificationText() {
        if (_evt_type > VAL_TYPE_IOT_START  &&  _evt_type < VAL_TYPE_IOT_END)
            return getNotificationTextByIot();
        else
            return getNotificationTextByBasic();
    }

    /**
     * Example: device name "Front", channel 3, channel name "Gate", type SENSOR and time_t 1000
     * give "Front(CH3. Gate)". A channel of 0 or below gives just "Front".
     */
    public String getNotificationTextByBasic() {
        if (_evt_time_t > 0) {
            StringBuffer sb = new StringBuffer();
            sb.append(_evt_name_device);
            if (_evt_channel > 0) {
                // IoT types reach this point only when STR_BODY was empty; they get the "(IOT"
                // prefix, so DOOR on channel 3 gives "Front(IOT3. Gate)".
                if (_evt_type > VAL_TYPE_IOT_START  &&  _evt_type < VAL_TYPE_IOT_END)
                    sb.append("(IOT");
                else
                    sb.append("(CH");
                sb.append(_evt_channel);
                sb.append(". ");
                sb.append(_evt_name_ch);
                sb.append(")");
            }

            return sb.toString();
        }
        else {
            // Without a positive time_t, the raw EVENT_TIME string from the message is the whole
            // text.
            return _evt_time;
        }
    }

    public String getNotificationTextByIot() {
        if (eventStrBody.isEmpty())
            return getNotificationTextByBasic();
        else
            return eventStrBody;
    }

    public String getEventMac() {
        return _evt_mac;
    }

    // ***************************************************************************************************
    // Private Method
    // ***************************************************************************************************

    private boolean isValidRemoteMessageKey(RemoteMessage message)
    {
        // Checks only that the five required keys MAC_ADDRESS, EVENT_TYPE, EVENT_TIME,
        // EVENT_RECORD and CH exist, in that order, logging the first missing one. It does not
        // check their values.
        Map<String, String> map = message.getData();

        if (!map.containsKey(MSG_KEY_MAC_ADDRESS)) {
            Log.d(TAG, "isValidRemoteMessageKey::!MSG_KEY_MAC_ADDRESS, return false");
            return false;
        }

        if (!map.containsKey(MSG_KEY_EVENT_TYPE)) {
            Log.d(TAG, "isValidRemoteMessageKey::!MSG_KEY_EVENT_TYPE, return false");
            return false;
        }

        if (!map.containsKey(MSG_KEY_EVENT_TIME)) {
            Log.d(TAG, "isValidRemoteMessageKey::!MSG_KEY_EVENT_TIME, return false");
            return false;
        }

        if (!map.containsKey(MSG_KEY_EVENT_RECORD)) {
            Log.d(TAG, "isValidRemoteMessageKey::!MSG_KEY_EVENT_RECORD, return false");
            return false;
        }

        if (!map.containsKey(MSG_KEY_CH)) {
            Log.d(TAG, "isValidRemoteMessageKey::!MSG_KEY_EVENT_CH, return false");
            return false;
        }

        // MSG is optional; its presence does not affect validity
        map.containsKey(MSG_KEY_MSG);

        return true;
    }

    /**
     * Matches are exact and case-sensitive, and some names contain spaces ("OUT OF RANGE", "FIRE
     * BELL", "DOOR STATE"), so "Door State" maps to UNKNOWN. A null string throws
     * NullPointerException because equals is called on it.
     */
    private int getEventType(String eventType) {
        if (eventType.equals("MOTION"))
            return VAL_TYPE_MOTION;
        else if (eventType.equals("SENSOR"))
            return VAL_TYPE_SENSOR;
        else if (eventType.equals("VLOSS"))
            return VAL_TYPE_VLOSS;
        else if (eventType.equals("SYSTEM_RESTART"))
            return VAL_TYPE_SYSTEM_RESTART;
        else if (eventType.equals("USER_LOGIN"))
            return VAL_TYPE_USER_LOGIN;
        else if (eventType.equals("RECORD_TRANSACTION"))
            return VAL_TYPE_RECORD_TRANSACTION;
        else if (eventType.equals("DISK_ERR"))
            return VAL_TYPE_DISK_ERR;
        else if (eventType.equals("DISK_FULL"))
            return VAL_TYPE_DISK_FULL;
        else if (eventType.equals("SMART_ERROR"))
            return VAL_TYPE_SMART_ERROR;

        else if (eventType.equals("THERMOSTAT"))
            return VAL_TYPE_THERMOSTAT;
        else if (eventType.equals("DOOR"))
            return VAL_TYPE_DOOR;
        else if (eventType.equals("OUT OF RANGE"))
            return VAL_TYPE_OUT_OF_RANGE;
        else if (eventType.equals("CONTACT"))
            return VAL_TYPE_CONTACT;
        else if (eventType.equals("AUDIO"))
            return VAL_TYPE_AUDIO;
        else if (eventType.equals("SMOKE"))
            return VAL_TYPE_SMOKE;
        else if (eventType.equals("IOT_MOTION"))
            return VAL_TYPE_IOT_MOTION;
        else if (eventType.equals("BELL"))
            return VAL_TYPE_BELL;
        else if (eventType.equals("FIRE BELL"))
            return VAL_TYPE_FIRE_BELL;
        else if (eventType.equals("DOOR STATE"))
            return VAL_TYPE_DOOR_STATE;
        else if (eventType.equals("POWER"))
            return VAL_TYPE_POWER;
        else if (eventType.equals("NOTI_CLEAR"))
            return VAL_TYPE_NOTI_CLEAR;
        else if (eventType.equals("DEADNODE"))
            return VAL_TYPE_DEADNODE;
        else if (eventType.equals("NAMEPLATE"))
            return VAL_TYPE_NAMEPLATE;
        else
            Log.d(TAG, "getEventType::else, return VAL_TYPE_UNKNOWN");
            return VAL_TYPE_UNKNOWN;
    }

    /**
     * Only the exact lowercase "true" gives 1; "TRUE", "false" or any other text gives 0.
     */
    private int getEventRecord(String recordString) {
        if (recordString.equals("true"))
            return VAL_RECORD_TRUE;
        else
            return VAL_RECORD_FALSE;
    }
}
