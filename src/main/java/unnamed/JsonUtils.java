package unnamed;

import org.json.JSONObject;

public final class JsonUtils {

    /**
     * Returns null where the key is missing or its value is null.
     */
    public static String getString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }
}
