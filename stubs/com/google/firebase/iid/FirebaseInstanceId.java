// Stand-in for Firebase Cloud Messaging's instance id, which can't run here. The instance gets
// its id and creation time when first asked for; its token stays null until the server side
// (here whoever plays the push service, through receiveToken) has given it one.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId sInstance;

    private final String mId = UUID.randomUUID().toString();
    private final long mCreationTime = System.currentTimeMillis();
    private String mToken;

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public String getId() {
        return mId;
    }

    public long getCreationTime() {
        return mCreationTime;
    }

    /**
     * Unlike Firebase, whose getToken starts fetching a token when none exists, this stub only
     * returns what receiveToken stored, and null before that.
     */
    public synchronized String getToken() {
        return mToken;
    }

    /** The server side: gives this instance its token. */
    public synchronized void receiveToken(String token) {
        mToken = token;
    }
}
