/*
 * Plain holder of package-private fields, the type passed to onTestNative1.
 */
package com.sylelin.titaniummobile;

public class PushData {


    int mChannel;
    int mEvtRecord;

    String mMacAddr;
    String mEvtType;
    String mEvtTime;
}
