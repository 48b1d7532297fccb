package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * Holds the push token with the app version it was made for.
 */
public class TokenStore {

    public static class Entry {
        private static final long MAX_AGE = TimeUnit.DAYS.toMillis(7);
        public final String token;
        public final String version;
        public final long timestamp;

        public Entry(String token, String version, long timestamp) {
            this.token = token;
            this.version = version;
            this.timestamp = timestamp;
        }

        /** A token is stale when it was made for another app version or is older than a week. */
        public boolean isStale(String currentVersion) {
            return !version.equals(currentVersion) || System.currentTimeMillis() > timestamp + MAX_AGE;
        }
    }
}
