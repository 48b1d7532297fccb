/*
 * Wraps one received push: payload fields are read once from the JSON at construction, and both
 * flags are kept as given.
 */
package unnamed;

import org.json.JSONObject;

/**
 * A received push: its payload and whether the app was in front when it came.
 */
public class OSNotificationReceivedResult {
    public final Payload payload;
    public final boolean restoring;
    public final boolean isAppInFocus;

    public OSNotificationReceivedResult(JSONObject json, boolean restoring, boolean isAppInFocus) {
        this.payload = new Payload(json);
        this.restoring = restoring;
        this.isAppInFocus = isAppInFocus;
    }

    public static class Payload {
        public final JSONObject data;
        public final String title;
        public final String message;
        public final String imageUrl;
        public final String actionUrl;

        /**
         * Missing keys give null, and data is null when "data" is absent or not an object.
         */
        Payload(JSONObject json) {
            data = json.optJSONObject("data");
            title = json.optString("title", null);
            message = json.optString("message", null);
            imageUrl = json.optString("imageUrl", null);
            actionUrl = json.optString("actionUrl", null);
        }
    }
}
