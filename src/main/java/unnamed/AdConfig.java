/*
 * Holds the VAST ad settings of a player config and moves them between objects and the player's
 * JSON. fromJson reads the "client", "schedule", "admessage", "skipmessage" and "skiptext" keys,
 * toJson writes the same keys, and copy makes a duplicate whose schedule can be changed apart from
 * this one. Each AdBreak read from the schedule is given the config's own AdFormat.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VAST advertising settings: the ad schedule and the texts shown while an ad plays.
 */
public final class AdConfig extends AdvertisingConfig {

    /**
     * Public and mutable. Callers may replace or edit the list after construction, and copy and
     * toJson read whatever it holds at that moment.
     */
    public List<AdBreak> schedule;
    private String adMessage;
    private String skipMessage;
    private String skipText;

    /**
     * The schedule list is kept as given; null means no scheduled ads.
     */
    public AdConfig(AdFormat format, List<AdBreak> schedule) {
        super(format);
        this.schedule = schedule;
    }

    /**
     * Text shown while an ad plays, e.g. the remaining time label.
     */
    public final void setAdMessage(String adMessage) {
        this.adMessage = adMessage;
    }

    /**
     * Text shown before the ad can be skipped.
     */
    public final void setSkipMessage(String skipMessage) {
        this.skipMessage = skipMessage;
    }

    /**
     * Label of the skip button.
     */
    public final void setSkipText(String skipText) {
        this.skipText = skipText;
    }

    @Override
    public final AdvertisingConfig copy() {
        // Each break is rebuilt through the AdBreak copy constructor, so changing a copy's offset
        // or position leaves the original alone. The AdSource objects are still shared, and their
        // fields are final.
        List<AdBreak> scheduleCopy = null;
        if (schedule != null) {
            scheduleCopy = new ArrayList<>();
            for (AdBreak adBreak : schedule) {
                scheduleCopy.add(new AdBreak(adBreak));
            }
        }
        AdConfig copy = new AdConfig(client, scheduleCopy);
        copy.adMessage = adMessage;
        copy.skipMessage = skipMessage;
        copy.skipText = skipText;
        return copy;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // The client key is written with put, so it is always present. putOpt on the other
            // keys drops null values, so unset texts are left out.
            json.put("client", client.getClient());
            json.putOpt("schedule", JsonUtils.toJsonArray(schedule));
            json.putOpt("admessage", adMessage);
            json.putOpt("skipmessage", skipMessage);
            json.putOpt("skiptext", skipText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static AdConfig fromJson(JSONObject json) {
        // fromClient falls back to VAST for a missing or unknown client, so format is never null
        // here.
        AdFormat format = AdFormat.fromClient(json.optString("client", null));
        List<AdBreak> schedule = null;
        JSONArray array = json.optJSONArray("schedule");
        if (array != null) {
            schedule = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for entries that are not objects, and those are
                // skipped. For example, [{"offset":"pre","tag":"t"}, 5] gives one LINEAR break.
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    schedule.add(AdBreak.fromJson(item, format));
                }
            }
        }
        AdConfig config = new AdConfig(format, schedule);
        // Missing keys leave these texts null, which toJson then omits.
        config.adMessage = json.optString("admessage", null);
        config.skipMessage = json.optString("skipmessage", null);
        config.skipText = json.optString("skiptext", null);
        return config;
    }
}
