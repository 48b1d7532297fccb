package unnamed;

import org.json.JSONObject;

/**
 * Base of the advertising settings of a player config; the client names the ad format.
 */
public abstract class AdvertisingConfig implements JsonConvertible {

    public final AdFormat client;

    protected AdvertisingConfig(AdFormat client) {
        this.client = client;
    }

    public abstract AdvertisingConfig copy();

    /**
     * Every client is read as a VAST config, the only format this player has.
     */
    public static AdvertisingConfig fromJson(JSONObject json) {
        return AdConfig.fromJson(json);
    }
}
