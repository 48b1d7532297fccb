package unnamed;

import org.json.JSONObject;

/**
 * A player setting that can be written as the JSON object the web player reads.
 */
public interface JsonConvertible {

    JSONObject toJson();
}
