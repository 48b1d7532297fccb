package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One scheduled ad: its offset ("pre", "post" or a time), its source and whether it interrupts
 * the content (LINEAR, the default) or is shown over it (NONLINEAR).
 */
public final class AdBreak implements JsonConvertible {

    public String offset;
    public AdSource source;
    public AdPosition position = AdPosition.LINEAR;

    public AdBreak(String offset, AdSource source) {
        this.offset = offset;
        this.source = source;
    }

    public AdBreak(AdBreak adBreak) {
        this(adBreak.offset, adBreak.source);
        position = adBreak.position;
    }

    public final String getTag() {
        return source != null ? source.tag : null;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("offset", offset);
            json.putOpt("tag", getTag());
            json.put("type", position.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static AdBreak fromJson(JSONObject json, AdFormat format) {
        AdBreak adBreak = new AdBreak(json.optString("offset", "pre"),
                new AdSource(format, json.optString("tag", null)));
        adBreak.position = AdPosition.fromType(json.optString("type", null));
        return adBreak;
    }
}
