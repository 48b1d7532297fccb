/*
 * Handles a refresh of the Firebase instance-ID token. It reads the stored token entry and starts
 * a sync for the instance id when that entry is missing or stale for TokenVersion.current. It then
 * saves any non-empty token under FCM_TOKEN and sets SENT_FCM_TOKEN_TO_SERVER to false.
 */
package org.cyvoza.vidanama.fcm;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.cyvoza.vidanama.utils.MySharedPreferences;
import org.cyvoza.vidanama.utils.PrefHandlerSec;

import unnamed.TokenStore;
import unnamed.TokenVersion;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    public MyFirebaseInstanceIDService() {

    }

    @Override
    public final void onTokenRefresh() {
        super.onTokenRefresh();

        FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
        TokenStore.Entry mPair = firebaseInstanceId.getTokenEntry();
        String token = null;

        // No stored token, or it is stale: start a new sync
        if (mPair == null || mPair.isStale(TokenVersion.current)) {
            FirebaseInstanceIdService.startSync(firebaseInstanceId.getId());
        }

        if (mPair != null) {
            token = mPair.token;
        }

        // A null entry leaves the token null, so neither preference changes. A stale entry's token
        // is still saved, even though a sync was started.
        if (!TextUtils.isEmpty(token)) {
            PrefHandlerSec.getInstance().setPreference("FCM_TOKEN", token);
            MySharedPreferences.getInstance().setPreference("SENT_FCM_TOKEN_TO_SERVER", false);
        }
    }
}
