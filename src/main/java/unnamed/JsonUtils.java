package unnamed;

import java.util.List;

import org.json.JSONArray;

/**
 * JSON helpers for the player settings.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * Writes each entry with its own toJson, in list order. A null list gives null, so putOpt
     * leaves the key out.
     */
    public static JSONArray toJsonArray(List<? extends JsonConvertible> list) {
        if (list == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (JsonConvertible item : list) {
            array.put(item.toJson());
        }
        return array;
    }
}
