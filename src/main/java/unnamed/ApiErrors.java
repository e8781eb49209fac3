package unnamed;

/**
 * Errors found on this side end in the callback's onError with status 0, the error's code, and
 * the message as the body where one is given.
 */
public final class ApiErrors {

    public static void notifyError(ResponseCallback callback, ErrorCode errorCode, String message) {
        callback.onError(0, errorCode.code, message == null ? null : ByteUtils.toBytes(message));
    }

    public static void notifyErrorMessage(ResponseCallback callback, String message) {
        notifyError(callback, ErrorCode.INTERNAL_ERROR, message);
    }

    public static void report(ResponseCallback callback, ErrorCode errorCode, String message) {
        notifyError(callback, errorCode, message);
    }
}
