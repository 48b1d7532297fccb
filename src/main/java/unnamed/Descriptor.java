package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One media source of a playlist item: the URL of its stream or file.
 */
public final class Descriptor {

    public final String url;

    public Descriptor(String url) {
        this.url = url;
    }

    /**
     * Reads {"file": url}; throws when "file" is missing.
     */
    public static Descriptor fromJson(JSONObject json) throws JSONException {
        return new Descriptor(json.getString("file"));
    }
}
