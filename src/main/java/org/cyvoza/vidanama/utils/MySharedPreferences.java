package org.cyvoza.vidanama.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's main settings store: one private SharedPreferences file, reached through a
 * singleton that App.onCreate creates with initializeInstance(Context).
 */
public class MySharedPreferences {

    private static final String PREFS_NAME = "vidanama_preferences";

    private static MySharedPreferences instance;

    private final SharedPreferences preferences;

    private MySharedPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void initializeInstance(Context context) {
        if (instance == null) {
            instance = new MySharedPreferences(context);
        }
    }

    public static synchronized MySharedPreferences getInstance() {
        if (instance == null) {
            throw new IllegalStateException(MySharedPreferences.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) first");
        }
        return instance;
    }

    public void setPreference(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void setPreference(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void setPreference(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * Numbers are always stored as long (setPreference(String, long)); this form reads one
     * back narrowed to int.
     */
    public int getLong(String key, int defValue) {
        return (int) preferences.getLong(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    /**
     * Whether the key is stored; the second argument only tells the value's type and is not
     * used.
     */
    public boolean getcontains(String key, String type) {
        return preferences.contains(key);
    }

    public boolean getcontains(String key, boolean type) {
        return preferences.contains(key);
    }

    public void RemovingSinglePreference(String key) {
        preferences.edit().remove(key).apply();
    }
}
