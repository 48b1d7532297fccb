package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics settings sent to the web player next to the player config (see
 * PlayerConfig.toJsonWithAnalytics). Unset values are left out.
 */
public final class AnalyticsConfig implements JsonConvertible {

    public String clientId;
    public String sessionId;
    public boolean enabled;

    public AnalyticsConfig(String clientId, String sessionId, boolean enabled) {
        this.clientId = clientId;
        this.sessionId = sessionId;
        this.enabled = enabled;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("enabled", enabled);
            json.putOpt("clientId", clientId);
            json.putOpt("sessionId", sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
