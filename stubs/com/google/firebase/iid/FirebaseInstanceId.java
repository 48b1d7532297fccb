// Stand-in for the cloud-messaging library's instance id. No push server exists here: the id is made on this device
// and the token kept in memory.
package com.google.firebase.iid;

import java.util.UUID;

import unnamed.TokenStore;
import unnamed.TokenVersion;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String id = UUID.randomUUID().toString();
    private TokenStore.Entry entry;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null)
            instance = new FirebaseInstanceId();
        return instance;
    }

    public String getId() {
        return id;
    }

    /** The stored token entry, or null when no token was synced yet. */
    public synchronized TokenStore.Entry getTokenEntry() {
        return entry;
    }

    synchronized void storeToken(String token) {
        entry = new TokenStore.Entry(token, TokenVersion.current, System.currentTimeMillis());
    }
}
