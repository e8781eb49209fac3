package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorFactory {

    /**
     * The error code of a server's error answer: the one onError was given, else the error_code
     * that its body carries, else null.
     */
    public static String create(String errorCode, byte[] body) {
        if (errorCode != null || body == null) {
            return errorCode;
        }
        try {
            return JsonUtils.getString(new JSONObject(ByteUtils.toText(body)), "error_code");
        } catch (JSONException e) {
            return null;
        }
    }
}
