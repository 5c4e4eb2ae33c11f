/*
 * Handles Firebase instance ID token refreshes by reading the current token through
 * FirebaseInstanceId and writing it to the debug log; this class does not store the token or send
 * it anywhere.
 */
package com.sylelin.titaniummobile;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
    private static final String TAG = "Firebase";

    public MyFirebaseInstanceIdService() {
        super();
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // getToken can return null while no token is available yet; string concatenation then logs
        // the text null.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "ABCD Refreshed token: " + refreshedToken);
        Log.d(TAG, "ABCD Refreshed token: " + refreshedToken);
        Log.d(TAG, "ABCD Refreshed token: " + refreshedToken);
        Log.d(TAG, "ABCD Refreshed token: " + refreshedToken);
        Log.d(TAG, "ABCD Refreshed token: " + refreshedToken);
        Log.d(TAG, "ABCD Refreshed token: " + refreshedToken);
        Log.d(TAG, "ABCD Refreshed token: " + refreshedToken);
        Log.d(TAG, "ABCD Refreshed token: " + refreshedToken);
        Log.d(TAG, "ABCD Refreshed token: " + refreshedToken);
    }
}
