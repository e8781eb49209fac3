/*
 * Stand-in for the Sakasho game-server SDK, which cannot be had here. Members called by the
 * project only.
 */
package jp.dena.sakasho.core.delegate;

import unnamed.ByteUtils;
import unnamed.ErrorFactory;
import unnamed.Header;
import unnamed.ResponseCallback;

/**
 * Hands a 2xx answer to onSuccess, and any other answer to onError with the error code that its
 * body carries. A failed connection reaches onError with status 0.
 */
public class CookedResponseDelegate {
    private final ResponseCallback callback;

    public CookedResponseDelegate(ResponseCallback callback) {
        this.callback = callback;
    }

    public void onResponse(int status, Header[] headers, byte[] body) {
        if (status / 100 == 2) {
            callback.onSuccess(status, headers, body);
        } else {
            callback.onError(status, ErrorFactory.create(null, body), body);
        }
    }

    public void onFailure(Exception e) {
        callback.onError(0, null, ByteUtils.toBytes(String.valueOf(e)));
    }
}
