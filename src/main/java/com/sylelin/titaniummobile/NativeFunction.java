/*
 * Declares one native method taking a PushData; its library must be loaded before calling.
 */
package com.sylelin.titaniummobile;

public class NativeFunction {


    public static native void onTestNative1(PushData pushData);
}
