package unnamed;

import android.util.Log;

/**
 * Log level of the upload library (App sets DEBUG). Below DEBUG only errors are logged.
 */
public final class LogConfig {

    public enum Level {
        ERROR,
        DEBUG
    }

    private static volatile Level level = Level.ERROR;

    private LogConfig() {
    }

    public static void setLevel(Level newLevel) {
        level = newLevel;
    }

    public static void debug(String tag, String message) {
        if (level == Level.DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
