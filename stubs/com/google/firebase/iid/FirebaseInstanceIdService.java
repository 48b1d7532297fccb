// Stand-in for the cloud-messaging library's instance-id service. No push server exists here: a start of the service
// counts as a token refresh, and a sync only stores the token locally.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the instance token may have changed. */
    public void onTokenRefresh() {
    }

    /** Starts a sync of the token: here it is stored as the current one. */
    public static void startSync(String id) {
        FirebaseInstanceId.getInstance().storeToken(id);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
