/*
 * Supplies device identity for push registration. It reads the Wi-Fi MAC address, using the
 * network interface list on Android 6.0 (API 23) and later and WifiManager on older versions. It
 * also returns the current Firebase token and logs the Firebase instance details.
 */
package com.sylelin.titaniummobile.qt;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sylelin.titaniummobile.NativeFunction;
import com.sylelin.titaniummobile.PushData;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

public class QtPushUtil {

    private static final String TAG = "QtPushUtil";

    public String getWifiMac(Activity parentActivity) {
        String wifiMac;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.v(TAG, "Build.VERSION_CODES.M=true");
            wifiMac = getWifiMacFromInterface(parentActivity);
        }
        else {
            Log.v(TAG, "Build.VERSION_CODES.M=false");
            wifiMac = getWifiMacFromWifiManager(parentActivity);
        }
        return wifiMac;
    }

    /**
     * Both branches make the same getMacAddress call; the Wi-Fi enabled flag only changes what is
     * logged.
     */
    private String getWifiMacFromWifiManager(Activity parentActivity) {
        String macAddress;
        WifiManager wifiManager = (WifiManager) parentActivity.getSystemService(Context.WIFI_SERVICE);

        if (wifiManager.isWifiEnabled()) {
            Log.v(TAG, "isWifiEnabled = true");
            macAddress = wifiManager.getConnectionInfo().getMacAddress();
            Log.v(TAG, "getMacAddress=" + macAddress);
        }
        else {
            Log.v(TAG, "isWifiEnabled = false");
            macAddress = wifiManager.getConnectionInfo().getMacAddress();
            Log.v(TAG, "getMacAddress=" + macAddress);
        }

        return macAddress;
    }

    /**
     * Returns the MAC of the interface named wlan0 in any letter case, an empty string if it has
     * no hardware address, and null if there is no such interface or listing the interfaces throws
     * SocketException.
     */
    private String getWifiMacFromInterface(Activity parentActivity) {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Formatting a byte with %02X prints its unsigned value, so -1 becomes "FF".
                    // Each byte adds two upper-case hex digits and a colon, so six bytes give 17
                    // characters once the last colon is removed.
                    mac.append(String.format("%02X", b)+":");
                }

                if (mac.length() > 0) {
                    // The length check covers an empty address array, which returns "".
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public String getFcmToken() {
        // A null token, meaning none is available yet, is returned as an empty string so that
        // callers always receive a String.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        if (refreshedToken == null)
            refreshedToken = "";

        return refreshedToken;
    }

    public void printFirebaseInfo() {
        FirebaseInstanceId instance = FirebaseInstanceId.getInstance();
        String id = instance.getId();
        long creationTime = instance.getCreationTime();
        String token = instance.getToken();

        Log.v(TAG, "id          =" + id);
        Log.v(TAG, "creationTime=" + creationTime);
        Log.v(TAG, "token       =" + token);
    }

    public void testNative1() {
        NativeFunction.onTestNative1(new PushData());
    }
}
