package com.sylelin.jni;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

class JniClass {
    // One lock for all calls, so a later call can release what an earlier one acquired.
    private static WifiManager.MulticastLock ml = null;

    public JniClass() {
        Log.v("xoghzone", "JniClass");
    }
    /**
     * Acquires a reference-counted multicast lock when filter is true and no lock is held,
     * otherwise releases it if held. A null context only logs and returns.
     */
    static void setMulticastFilter(Context context, boolean filter) {

        Log.v("xoghzone", "setMulticastFilter()");

        if(context == null) {
            Log.v("xoghzone", "[error] context is null!!!");
            return;
        }

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            if (ml == null) ml = wm.createMulticastLock("multicastLock");
            if (!ml.isHeld() && filter) {
                Log.v("xoghzone", "[sucess] wifi locked!");
                ml.setReferenceCounted(true);
                ml.acquire();
            } else if (ml.isHeld()) {
                Log.v("xoghzone", "[success] wifi unlocked!");
                ml.release();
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
