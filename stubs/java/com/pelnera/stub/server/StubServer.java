// Stand-in for the SDK's servers: account, other, pay, config and collect-resource servers and their
// pages, in one small in-memory HTTP server on 127.0.0.1 (CsService adds the customer-service server).
package com.pelnera.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Base URL "http://127.0.0.1:&lt;port&gt;/"; the init params point the SDK at account/, other/, pay/,
 * config/, static/, cs/ and oss/. The SDK's calls are POSTs of form fields (query parameters work too)
 * answered in the envelope of Http. The configs come from stubserver/configs.json (class path):
 * {"games": {game: {"configs": [entries of every channel], "channels": {id: [entries of that channel]}}}},
 * an entry {"k", "v"[, "update_time"]}; "${base}" in a value is the base URL.
 */
public final class StubServer {

    public static final String DEFAULT_GOOGLE_CLIENT_ID = "stub-google-client-id";

    private final HttpServer http;
    private final String baseUrl;
    private final Outbox outbox = new Outbox();
    private final Store store = new Store(this);
    private final CsService cs = new CsService(this);
    /** game -> channel -> key -> entry */
    private final Map<String, Map<Integer, Map<String, JsonObject>>> configs = new HashMap<>();
    private final Set<Integer> auditChannels = new HashSet<>();
    private volatile String[] auditUrls;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        auditUrls = new String[]{baseUrl + "account/", baseUrl + "other/", baseUrl + "pay/"};
        for (String context : new String[]{"/config/", "/account/", "/other/", "/pay/", "/static/", "/cs/"}) {
            http.createContext(context, ex -> {
                try {
                    route(ex, context, ex.getRequestURI().getPath().substring(context.length()));
                } catch (Exception e) {
                    e.printStackTrace();
                    Http.send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                }
            });
        }
        http.createContext("/oss/", ex -> Http.resource(ex, "stubserver" + ex.getRequestURI().getPath()));
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream("stubserver/configs.json")) {
            JsonObject games = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("games");
            for (Map.Entry<String, JsonElement> game : games.entrySet()) {
                JsonObject g = game.getValue().getAsJsonObject();
                for (Map.Entry<String, JsonElement> ch : g.getAsJsonObject("channels").entrySet()) {
                    JsonArray entries = g.getAsJsonArray("configs").deepCopy();
                    entries.addAll(ch.getValue().getAsJsonArray());
                    for (JsonElement e : entries) {
                        channel(game.getKey(), Integer.parseInt(ch.getKey()))
                                .put(e.getAsJsonObject().get("k").getAsString(), e.getAsJsonObject());
                    }
                }
            }
        }
    }

    /** Starts a server on 127.0.0.1, on the port (0: a free one). */
    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "http://127.0.0.1:&lt;port&gt;/" */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    public Outbox outbox() {
        return outbox;
    }

    /** the open id of the account a token belongs to, null if the token is unknown */
    public String accountIdForToken(String token) {
        return store.accountIdForToken(token);
    }

    public HttpServer http() {
        return http;
    }

    /** the customer-service part: tickets and staff replies */
    public CsService cs() {
        return cs;
    }

    /** accounts, orders */
    public Store store() {
        return store;
    }

    // ------------------------------------------------------------------ operator's settings

    private Map<String, JsonObject> channel(String game, int channelId) {
        return configs.computeIfAbsent(game, k -> new HashMap<>()).computeIfAbsent(channelId, k -> new LinkedHashMap<>());
    }

    /** Sets a config entry of a game's channel; value: a number, boolean, string or JsonElement. */
    public synchronized void setConfig(String game, int channelId, String key, Object value) {
        JsonObject e = new JsonObject();
        e.addProperty("k", key);
        e.add("v", value instanceof JsonElement ? (JsonElement) value : Http.GSON.toJsonTree(value));
        channel(game, channelId).put(key, e);
    }

    /** the same, with the entry's "update_time" (notice, user_agreement) */
    public synchronized void setConfig(String game, int channelId, String key, Object value, long updateTime) {
        setConfig(game, channelId, key, value);
        channel(game, channelId).get(key).addProperty("update_time", updateTime);
    }

    public synchronized void removeConfig(String game, int channelId, String key) {
        channel(game, channelId).remove(key);
    }

    /** stops serving a channel of a game */
    public synchronized void removeChannel(String game, int channelId) {
        configs.get(game).remove(channelId);
    }

    /** is_audit of a channel's collect resources */
    public synchronized void setAudit(int channelId, boolean audit) {
        if (audit) {
            auditChannels.add(channelId);
        } else {
            auditChannels.remove(channelId);
        }
    }

    /** the base URLs an audit answer gives (default: this server's account/, other/, pay/) */
    public void setAuditUrls(String loginUrl, String registerUrl, String payUrl) {
        auditUrls = new String[]{loginUrl, registerUrl, payUrl};
    }

    /** Makes an email account directly, as if registered (activated when verified); answers its open id. */
    public String createEmailAccount(String email, String plainPassword, boolean verified) {
        return store.createEmailAccount(email, plainPassword, verified);
    }

    public List<Store.Order> orders() {
        return store.orders();
    }

    // ------------------------------------------------------------------ routing

    private void route(HttpExchange ex, String context, String path) throws IOException {
        Map<String, String> p = Http.params(ex);
        if (context.equals("/static/")) {
            Http.resource(ex, "stubserver/static/" + path);
        } else if (path.startsWith("agreement/")) {
            Http.resource(ex, "stubserver/pages/agreement_" + path.substring("agreement/".length()) + ".html");
        } else if (path.equals("mail/confirm")) {
            Http.html(ex, "Mail link", store.openLink(p.get("key")));
        } else if (context.equals("/cs/")) {
            cs.handle(ex, path, p);
        } else {
            Http.json(ex, answer(path, p));
        }
    }

    private synchronized JsonObject configs(String game, int channelId) {
        Map<String, JsonObject> entries = configs.getOrDefault(game, Map.of()).get(channelId);
        return entries == null ? Http.fail(Http.FAIL, "unknown game or channel")
                : Http.ok(JsonParser.parseString(Http.GSON.toJson(entries.values()).replace("${base}", baseUrl)));
    }

    /** The answer of an SDK call (path below its server's base URL). */
    private JsonObject answer(String path, Map<String, String> p) {
        String token = p.get("token");
        switch (path) {
            case "sdk/configs":
                return configs(p.get("game_name"), Integer.parseInt(p.get("game_channel_id")));
            case "sdk/collect_res": {
                int channel = Integer.parseInt(p.get("game_channel_id"));
                JsonObject data = new JsonObject();
                data.addProperty("is_audit", auditChannels.contains(channel) ? 1 : 0);
                data.addProperty("game_channel_id", channel);
                data.addProperty("uid", p.get("uid"));
                if (auditChannels.contains(channel)) {
                    JsonObject urls = new JsonObject();
                    urls.addProperty("login", auditUrls[0]);
                    urls.addProperty("register", auditUrls[1]);
                    urls.addProperty("pay", auditUrls[2]);
                    data.add("urls", urls);
                }
                return Http.ok(data);
            }
            case "login/email":
                return store.loginByEmail(p.get("email"), p.get("psw"));
            case "login/guest":
                return store.loginByGuest(p.get("device_id"));
            case "login/token":
            case "user/info":
                return store.userInfo(token);
            case "login/google":
                return store.loginByGoogle(p.get("id_token"));
            case "login/facebook":
                return store.loginByFacebook(p.get("access_token"));
            case "bind/guest/new":
                return store.guestBindNew(token, p.get("email"), p.get("psw"));
            case "bind/guest/exist":
                return store.guestBindExist(token, p.get("email"));
            case "bind/third/new":
                return store.thirdBindNew(token, p.get("email"), p.get("psw"));
            case "register":
                return store.register(p.get("email"), p.get("psw"));
            case "register/resend":
                return store.resendActivation(p.get("email"));
            case "psw/reset":
                return store.resetPassword(p.get("email"), p.get("psw"));
            case "delete/time_check":
                return store.deleteTimeCheck(p.get("pelnera_id"));
            case "delete/mail":
            case "delete/third_mail":
                return store.deleteMail(token, p.get("email"));
            case "delete/confirm":
                return store.deleteConfirm(token, p.get("code"));
            case "check":
                return store.payCheck(token, p.get("product_id"), p.get("language"));
            case "birthday":
                return store.payBirthday(token, p.get("birthday"));
            case "order/create":
                return store.createOrder(p);
            case "order/consume":
                return store.consumeOrder(p);
            default:
                return Http.fail(Http.FAIL, "no such call: " + path);
        }
    }

    /** Starts the server alone and prints its base URL: {@code StubServer [port]} (no port: a free one). */
    public static void main(String[] args) throws InterruptedException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
        Thread.currentThread().join();
    }
}
