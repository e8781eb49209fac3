/*
 * Stand-in for the game server, which is not rebuilt here. It listens on a loopback port and
 * answers each request with what it received, {"method":...,"path":...,"body":...}, so that a run
 * shows what the code sent.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
    private final HttpServer server;

    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            handle(exchange, exchange.getRequestMethod(), exchange.getRequestURI().toString(), body);
        });
        server.start();
    }

    /** The base URL for the setting sakasho.baseUrl. */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    protected void handle(HttpExchange exchange, String method, String uri, String body) throws IOException {
        try {
            respond(exchange, 200, new JSONObject().put("method", method).put("path", uri).put("body", body).toString());
        } catch (JSONException e) {
            respond(exchange, 500, "{}");
        }
    }

    protected void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
