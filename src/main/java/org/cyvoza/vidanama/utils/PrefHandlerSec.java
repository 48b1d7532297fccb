package org.cyvoza.vidanama.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.cyvoza.vidanama.App;

/**
 * The second settings store, kept apart from MySharedPreferences in its own private file: the
 * access token, push ids and the upload/download queues. App.onCreate creates it with
 * initializeInstance() once App.appContext is set.
 */
public class PrefHandlerSec {

    private static final String PREFS_NAME = "vidanama_secure_preferences";

    private static PrefHandlerSec instance;

    private final SharedPreferences preferences;

    private PrefHandlerSec(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void initializeInstance() {
        if (instance == null) {
            if (App.appContext == null) {
                throw new IllegalStateException("App.appContext is not set yet");
            }
            instance = new PrefHandlerSec(App.appContext);
        }
    }

    public static synchronized PrefHandlerSec getInstance() {
        if (instance == null) {
            throw new IllegalStateException(PrefHandlerSec.class.getSimpleName()
                    + " is not initialized, call initializeInstance() first");
        }
        return instance;
    }

    public void setPreference(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * Whether the key is stored; the second argument only tells the value's type and is not
     * used.
     */
    public boolean getcontains(String key, String type) {
        return preferences.contains(key);
    }

    public void RemovingSinglePreference(String key) {
        preferences.edit().remove(key).apply();
    }
}
