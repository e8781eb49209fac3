/*
 * Holds a request's outcome as its status code, headers and body, all fixed at construction.
 */
package unnamed;

/**
 * 通信結果
 */
public final class Response {
    public final int status;
    public final Header[] headers;
    public final byte[] body;

    public Response(int status, Header[] headers, byte[] body) {
        this.status = status;
        this.headers = headers;
        this.body = body;
    }
}
