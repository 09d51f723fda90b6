// Stand-in for the SDK's servers (stub SDK server): request parameters, replies, and the envelope
// {"code":int,"msg":String,"data":...} of every SDK endpoint (code 0 = done; a refusal has no "data").
package com.pelnera.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Http {

    static final int FAIL = 1;
    static final int USER_INVALID = 10004;
    static final int NEED_BIRTHDAY = 40008;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Http() {
    }

    static JsonObject ok(JsonElement data) {
        JsonObject o = fail(0, "done");
        o.add("data", data);
        return o;
    }

    static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** The query's parameters and the form body's. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static void json(HttpExchange ex, JsonElement body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void html(HttpExchange ex, String title, String text) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", ("<html><body><h3>" + title + "</h3><p>" + text
                + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** A file of the class path, 404 when there is none. */
    static void resource(HttpExchange ex, String name) throws IOException {
        try (var in = Http.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null || name.contains("..")) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, name.endsWith(".png") ? "image/png" : "text/html; charset=utf-8", in.readAllBytes());
            }
        }
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
