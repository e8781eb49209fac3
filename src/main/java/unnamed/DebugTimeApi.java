/*
 * Three static calls that adjust, read and remove the player's debug time, all against the same
 * path, each answering through a CookedResponseDelegate that wraps the caller's callback. Only the
 * update sends a body; the other two set just the path and method code before sending.
 */
package unnamed;

import jp.dena.sakasho.core.delegate.CookedResponseDelegate;
import jp.dena.sakasho.core.http.CookedRequestBody;
import jp.dena.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * プレイヤーのデバッグ時間を操作する API
 */
public final class DebugTimeApi {

    /**
     * @param adjustSec Adjustment, seconds.
     */
    public static void updateDebugTime(int adjustSec, ResponseCallback responseCallback) {
        String path = "/v1/player_debug_time";
        JSONObject body = new JSONObject();
        try {
            body.put("adjust_sec", adjustSec);
        } catch (JSONException e) {
            // If the JSON cannot be built, the callback gets an error message and no request is
            // sent.
            ApiErrors.notifyErrorMessage(responseCallback, "Can't make JSON.");
            return;
        }
        SakashoRequest request = new SakashoRequest();
        request.path = path;
        request.method = 2;
        // The body is the serialized object, e.g. {"adjust_sec":-3600} for adjustSec = -3600.
        request.body = new CookedRequestBody(body.toString());
        request.send(new CookedResponseDelegate(responseCallback));
    }

    public static void fetchDebugTime(ResponseCallback responseCallback) {
        String path = "/v1/player_debug_time";
        SakashoRequest request = new SakashoRequest();
        request.path = path;
        request.method = 0;
        request.send(new CookedResponseDelegate(responseCallback));
    }

    public static void deleteDebugTime(ResponseCallback responseCallback) {
        String path = "/v1/player_debug_time";
        SakashoRequest request = new SakashoRequest();
        request.path = path;
        request.method = 3;
        request.send(new CookedResponseDelegate(responseCallback));
    }

}
