// Stand-in for the cloud-messaging library's instance id. No push server exists here: the id is made on this device,
// and its token (the id itself) is there from the first read and kept in memory.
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

    /** The stored token entry; the first read makes one, as the library has a token from the first start. */
    public synchronized TokenStore.Entry getTokenEntry() {
        if (entry == null)
            storeToken(id);
        return entry;
    }

    synchronized void storeToken(String token) {
        entry = new TokenStore.Entry(token, TokenVersion.current, System.currentTimeMillis());
    }
}
