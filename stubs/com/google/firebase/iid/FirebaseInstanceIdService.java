// Stand-in for Firebase Cloud Messaging's token service, which can't run here: a Service that
// the push service calls when the instance's token is created or rotated.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
