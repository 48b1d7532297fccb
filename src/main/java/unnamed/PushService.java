package unnamed;

import android.content.Context;

/**
 * Plain stand-in of the push-notification facade App starts: it keeps the settings App gives it
 * and the user-id listener, but there is no push server here, so no user id is ever issued and
 * the listener is never called.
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
     * Told the device's push user id once the push server has issued one.
     */
    public interface UserIdListener {
        void onUserId(String userId);
    }

    private static Builder settings;
    private static UserIdListener userIdListener;

    private PushService() {
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static synchronized void init(Builder builder) {
        settings = builder;
    }

    public static synchronized void setUserIdListener(UserIdListener listener) {
        userIdListener = listener;
    }
}
