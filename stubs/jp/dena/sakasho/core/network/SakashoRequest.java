/*
 * Stand-in for the Sakasho game-server SDK, which cannot be had here. Members called by the
 * project only.
 */
package jp.dena.sakasho.core.network;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.dena.sakasho.core.SakashoSystem;
import jp.dena.sakasho.core.delegate.CookedResponseDelegate;
import jp.dena.sakasho.core.http.CookedRequestBody;
import unnamed.Header;

/**
 * One request to the game server at the base URL that the system property sakasho.baseUrl gives
 * (default http://localhost:8080). Method codes: 0 GET, 1 POST, 2 PUT, 3 DELETE.
 */
public class SakashoRequest {
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    public String path;
    public int method;
    public CookedRequestBody body;

    /** Sends the request off the caller's thread. */
    public void send(final CookedResponseDelegate delegate) {
        final String url = System.getProperty("sakasho.baseUrl", "http://localhost:8080") + path;
        SakashoSystem.runAsync(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(METHODS[method]);
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.json.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                byte[] bytes = in == null ? new byte[0] : in.readAllBytes();
                List<Header> headers = new ArrayList<>();
                for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                    if (field.getKey() == null) {
                        continue; // the status line
                    }
                    for (String value : field.getValue()) {
                        headers.add(new Header(field.getKey(), value));
                    }
                }
                delegate.onResponse(status, headers.toArray(new Header[0]), bytes);
            } catch (Exception e) {
                delegate.onFailure(e);
            }
        });
    }
}
