package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Plain stand-in of the push-notification facade App starts. There is no push server here: init
 * issues a device-local user id (kept in the service's own preferences, the same on every start)
 * and hands it to the registered user-id listener.
 */
public final class PushService {

    public enum DisplayType {
        DEFAULT
    }

    /**
     * Settings collected between startInit and init.
     */
    public static final class Builder {
        final Context context;
        public DisplayType displayType = DisplayType.DEFAULT;
        public boolean enabled;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }
    }

    /**
     * Told the device's push user id once init has issued one.
     */
    public interface UserIdListener {
        void onUserId(String userId);
    }

    private static UserIdListener userIdListener;

    private PushService() {
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /**
     * The id is handed over on the main thread after the current work, as a push library answers,
     * so a listener set right after init gets it.
     */
    public static synchronized void init(Builder builder) {
        SharedPreferences preferences = builder.context.getSharedPreferences("push_service", Context.MODE_PRIVATE);
        final String userId;
        if (preferences.contains("user_id")) {
            userId = preferences.getString("user_id", null);
        } else {
            userId = UUID.randomUUID().toString();
            preferences.edit().putString("user_id", userId).apply();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (userIdListener != null) userIdListener.onUserId(userId);
            }
        });
    }

    public static synchronized void setUserIdListener(UserIdListener listener) {
        userIdListener = listener;
    }
}
