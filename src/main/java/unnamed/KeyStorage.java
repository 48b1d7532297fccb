package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the expiry time of each kind of key in the app's preferences.
 */
public final class KeyStorage {

    private static final String PREFS = "player_keys";

    private KeyStorage() {
    }

    public static void storeExpiry(Context context, KeyType type, long expiryTime) {
        prefs(context).edit().putLong(type.name(), expiryTime).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
