/*
 * Acquires or releases a Wi-Fi multicast lock held in one static field shared by every call,
 * choosing by the filter flag and the lock's current state; the remaining methods only log, and
 * fromNumber ignores its argument and returns a fixed string.
 */
package com.sylelin.jni;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

class JniClass {
    // One lock for all calls, so a later call can release what an earlier one acquired.
    private static WifiManager.MulticastLock multicastLock = null;

    public JniClass() {
        Log.v("xoghzone", "JniClass");
    }
    static void setMulticastFilter(Context context, boolean filter) {

        Log.v("xoghzone", "setMulticastFilter()");

        if(context == null) {
            Log.v("xoghzone", "[error] context is null!!!");
            return;
        }

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            if (multicastLock == null) multicastLock = wm.createMulticastLock("multicastLock");
            // Only an unheld lock with filter true is acquired; any call that finds it held
            // releases it, so two calls with true acquire and then release.
            if (!multicastLock.isHeld() && filter) {
                Log.v("xoghzone", "[sucess] wifi locked!");
                multicastLock.setReferenceCounted(true);
                multicastLock.acquire();
            } else if (multicastLock.isHeld()) {
                Log.v("xoghzone", "[success] wifi unlocked!");
                multicastLock.release();
            }
        }
    }

    static void test() {
        Log.v("xoghzone", "test1234");
    }
    static String fromNumber(int number) {
        Log.v("xoghzone", "abcd");
        return "abc";
    }
}
