/*
 * Describes one playlist item and converts it between objects and the player's JSON keys "file",
 * "image", "mediaid", "httpheaders" and "adschedule". fromJson fills a PlaylistItemBuilder with
 * the first four values and builds the item. It then attaches the ad schedule, because the builder
 * has no schedule field. The copy constructor and copyList return items whose headers map and
 * schedule list can be changed without touching the source. toJson writes only the values that are
 * set.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One playlist entry of the player: the media file with its poster image, media id, the HTTP
 * headers sent with its requests and an optional ad schedule of its own.
 */
public final class AdaptationSetConfig implements JsonConvertible {

    public String file;
    public String image;
    public String mediaId;
    public Map<String, String> headers;
    public List<AdBreak> adSchedule;

    /**
     * adSchedule is not set here and stays null until fromJson or a caller assigns it.
     */
    private AdaptationSetConfig(PlaylistItemBuilder builder) {
        file = builder.file;
        image = builder.image;
        mediaId = builder.mediaId;
        headers = builder.headers;
    }

    /**
     * Copy constructor; the headers map and the ad schedule are copied, not shared.
     */
    public AdaptationSetConfig(AdaptationSetConfig item) {
        file = item.file;
        image = item.image;
        mediaId = item.mediaId;
        // Null headers or a null schedule stay null on the copy, so a missing value is not turned
        // into an empty one.
        if (item.headers != null) {
            headers = new HashMap<>(item.headers);
        }
        if (item.adSchedule != null) {
            adSchedule = new ArrayList<>();
            for (AdBreak adBreak : item.adSchedule) {
                adSchedule.add(new AdBreak(adBreak));
            }
        }
    }

    /**
     * A null list gives null.
     */
    public static List<AdaptationSetConfig> copyList(List<AdaptationSetConfig> list) {
        if (list == null) {
            return null;
        }
        // An empty list gives a new empty list, and every entry is deep-copied through the copy
        // constructor.
        List<AdaptationSetConfig> copy = new ArrayList<>();
        for (AdaptationSetConfig item : list) {
            copy.add(new AdaptationSetConfig(item));
        }
        return copy;
    }

    /**
     * Entries that are not JSON objects are skipped.
     */
    public static List<AdaptationSetConfig> listFromJson(JSONArray array) throws JSONException {
        // For example, [{"file":"a.mp4"}, "x"] gives a list of one item, because the string entry
        // is skipped.
        List<AdaptationSetConfig> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                list.add(fromJson(json));
            }
        }
        return list;
    }

    public static AdaptationSetConfig fromJson(JSONObject json) throws JSONException {
        PlaylistItemBuilder builder = new PlaylistItemBuilder();
        builder.file = json.optString("file", null);
        builder.image = json.optString("image", null);
        builder.mediaId = json.optString("mediaid", null);
        JSONObject headersJson = json.optJSONObject("httpheaders");
        if (headersJson != null) {
            builder.headers = new HashMap<>();
            // Every key of the "httpheaders" object becomes a header. A value that getString
            // cannot read makes fromJson throw JSONException, which listFromJson passes on as
            // well.
            Iterator<String> keys = headersJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                builder.headers.put(key, headersJson.getString(key));
            }
        }
        AdaptationSetConfig item = builder.build();
        // Schedule entries always get AdFormat.VAST, whatever the surrounding config uses. Entries
        // that are not objects are dropped.
        JSONArray schedule = json.optJSONArray("adschedule");
        if (schedule != null) {
            item.adSchedule = new ArrayList<>();
            for (int i = 0; i < schedule.length(); i++) {
                JSONObject adBreak = schedule.optJSONObject(i);
                if (adBreak != null) {
                    item.adSchedule.add(AdBreak.fromJson(adBreak, AdFormat.VAST));
                }
            }
        }
        return item;
    }

    /**
     * Unset values are left out.
     */
    @Override
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("file", file);
            json.putOpt("image", image);
            json.putOpt("mediaid", mediaId);
            if (headers != null) {
                // The headers map is wrapped as a nested JSON object, mirroring the "httpheaders"
                // key that fromJson reads.
                json.put("httpheaders", new JSONObject(headers));
            }
            // putOpt drops a null schedule, so the key appears only when a list is set.
            json.putOpt("adschedule", JsonUtils.toJsonArray(adSchedule));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Fields start null; build() takes them as they are, the headers map by reference.
     */
    public static final class PlaylistItemBuilder {
        public String file;
        public String image;
        public String mediaId;
        public Map<String, String> headers;

        public PlaylistItemBuilder() {
        }

        public final AdaptationSetConfig build() {
            return new AdaptationSetConfig(this);
        }
    }
}
