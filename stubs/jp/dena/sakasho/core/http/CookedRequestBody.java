/*
 * Stand-in for the Sakasho game-server SDK, which cannot be had here. Members called by the
 * project only.
 */
package jp.dena.sakasho.core.http;

/**
 * A JSON request body.
 */
public class CookedRequestBody {
    public final String json;

    public CookedRequestBody(String json) {
        this.json = json;
    }
}
