/*
 * Sends one request for a serial code. The code is first checked by InputValidator, and
 * INVALID_PARAMETER goes to the callback if it is rejected; otherwise it is encoded as a path
 * segment under /v1/serial_codes, and the reply comes back through a CookedResponseDelegate.
 */
package unnamed;

import jp.dena.sakasho.core.delegate.CookedResponseDelegate;
import jp.dena.sakasho.core.network.SakashoRequest;

/**
 * シリアルコード関連の API
 */
public final class SerialCodeApi {

    public static void fetchSerialCode(String serialCode, ResponseCallback responseCallback) {
        try {
            InputValidator.validate(serialCode);
        } catch (IllegalArgumentException e) {
            ApiErrors.notifyError(responseCallback, ErrorCode.INVALID_PARAMETER, null);
            return;
        }

        final String serialCodeSegment = "/" + PathEncoder.encode(serialCode);
        final String path = "/v1/serial_codes" + serialCodeSegment;
        SakashoRequest request = new SakashoRequest();
        request.path = path;
        request.method = 1;
        request.send(new CookedResponseDelegate(responseCallback));
    }

}
