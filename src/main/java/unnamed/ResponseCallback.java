package unnamed;

/**
 * 通信結果を受け取るコールバック
 */
public interface ResponseCallback {

    void onSuccess(int status, Header[] headers, byte[] body);

    /**
     * @param errorCode The error code that the server's answer carries, or an ErrorCode code.
     */
    void onError(int status, String errorCode, byte[] body);

    int getPriority();
}
