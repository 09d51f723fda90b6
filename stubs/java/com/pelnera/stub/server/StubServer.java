// Stand-in for the SDK's servers: account, other, pay, config and collect-resource servers plus the
// static pages, in one small in-memory HTTP server on 127.0.0.1 (the customer-service part, cs/ and
// oss/, is mounted on http() by CsService).
package com.pelnera.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stub SDK server. Base URL "http://127.0.0.1:&lt;port&gt;/"; the init params' base URLs point at
 * its sub-paths account/, other/, pay/, config/ (also SDK_COLLECT_RES_CONST_BASE_URL), static/.
 * Every SDK endpoint is a POST (form fields; query parameters work too) answering the envelope
 * {"code":int,"msg":String,"data":...}: 0 success, 1 refused (msg says why), 10001 bad parameters,
 * 10004 user/token invalid, 40008 pay check needs a birthday.
 * <p>
 * Endpoints (path: params -> data):
 * <pre>
 * config/sdk/configs       game_name, game_channel_id -> [{"k","v"[,"update_time"]}...]
 * config/sdk/collect_res   game_channel_id, uid -> {"is_audit":0|1,"game_channel_id","uid"[,"urls":{"login","register","pay"}]}
 *   (both also under account/: with is_audit 1 the SDK uses the login URL as its config base)
 * account/login/email      email, psw(md5) -> user
 * account/login/guest      device_id -> user
 * account/login/token      token -> user
 * account/login/google     id_token ("gid."+base64url{"sub","email","aud"}), client_id -> user
 * account/login/facebook   access_token ("fb."+base64url{"id","name","app"}) -> user
 * account/user/info        token -> user
 * account/bind/guest/new   token, email, psw -> {"email"}  (link mailed)
 * account/bind/guest/exist token, email -> {"email"}  (link mailed to that account)
 * account/bind/third/new   token, email, psw -> {"email"}  (link mailed)
 * account/agreement/user, account/agreement/privacy   GET: HTML pages
 * other/register           email, psw -> {"email"}  (activation link mailed)
 * other/register/resend    email -> {"email"}
 * other/psw/reset          email, psw -> {"email"}  (reset link mailed)
 * other/delete/time_check  email, pelnera_id -> {}
 * other/delete/mail        token, email -> {"email"}  (6-digit code mailed)
 * other/delete/third_mail  token, pelnera_id, email -> {"email"}  (code mailed to the contact email)
 * other/delete/confirm     token, code -> {}
 * other/mail/confirm       GET key: opens a mailed link, answers an HTML page
 * pay/check                token, product_id, language -> {"product_id"}
 * pay/birthday             token, birthday (yyyy-MM-dd) -> {"birthday"}
 * pay/order/create         token, product_id, google_order_id, purchase_token, purchase_original_json,
 *                          plat_user_id, price_currency_code, price_amount -> {"order_id"}
 * pay/order/consume        token, plat_user_id, order_id, purchase_token, product_id -> "order id"
 * static/&lt;file&gt;            GET: files of stubserver/static/ (class path)
 * </pre>
 * user = {"token","open_id","account_name","email","pelnera_id","account_type","email_bound"}.
 */
public final class StubServer {

    public static final String DEFAULT_GOOGLE_CLIENT_ID = "stub-google-client-id";

    private final HttpServer http;
    private final ExecutorService executor;
    private final String baseUrl;
    private final Outbox outbox = new Outbox();
    private final Store store = new Store(this);
    private final Configs configs = Configs.load("stubserver/configs.json");
    private final Map<Integer, Boolean> auditByChannel = new HashMap<>();
    private final CsService cs = new CsService(this);
    private volatile String googleClientId = DEFAULT_GOOGLE_CLIENT_ID;
    private volatile String facebookAppId;
    private volatile String auditLoginUrl;
    private volatile String auditRegisterUrl;
    private volatile String auditPayUrl;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/config/", guard(this::config));
        http.createContext("/account/", guard(this::account));
        http.createContext("/other/", guard(this::other));
        http.createContext("/pay/", guard(this::pay));
        http.createContext("/static/", guard(this::staticFile));
        cs.install();
    }

    /**
     * Starts a server on 127.0.0.1.
     *
     * @param port the port, 0 for a free one
     */
    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot start on port " + port, e);
        }
    }

    /** "http://127.0.0.1:&lt;port&gt;/" */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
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

    /** accounts, orders and their host-side helpers */
    public Store store() {
        return store;
    }

    // ------------------------------------------------------------------ host settings

    /**
     * Sets (adds or replaces) a config entry of a game's channel; a new game or channel becomes
     * served. value: Number, Boolean, String, or anything Gson turns into JSON (e.g. a JsonArray).
     */
    public void setConfig(String game, int channelId, String key, Object value) {
        configs.set(game, channelId, key, toJson(value), null);
    }

    /** same, with the entry's "update_time" (notice, user_agreement) */
    public void setConfig(String game, int channelId, String key, Object value, long updateTime) {
        configs.set(game, channelId, key, toJson(value), updateTime);
    }

    public void removeConfig(String game, int channelId, String key) {
        configs.remove(game, channelId, key);
    }

    /** stops serving a channel of a game (its configs request is then refused) */
    public void removeChannel(String game, int channelId) {
        configs.removeChannel(game, channelId);
    }

    /** the entries the configs endpoint answers now, null if the game/channel is not served */
    public JsonArray configs(String game, int channelId) {
        return configs.answer(game, channelId, baseUrl);
    }

    private static JsonElement toJson(Object value) {
        return value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value);
    }

    /** the server client id Google id tokens must carry as "aud" */
    public void setGoogleClientId(String clientId) {
        googleClientId = clientId;
    }

    public String googleClientId() {
        return googleClientId;
    }

    /** the app id Facebook tokens must carry as "app"; null (default) accepts any */
    public void setFacebookAppId(String appId) {
        facebookAppId = appId;
    }

    /** is_audit of a channel's collect resources (default off) */
    public void setAudit(int channelId, boolean audit) {
        synchronized (auditByChannel) {
            auditByChannel.put(channelId, audit);
        }
    }

    /**
     * The base URLs an audit answer gives (null = this server's account/, other/, pay/).
     */
    public void setAuditUrls(String loginUrl, String registerUrl, String payUrl) {
        auditLoginUrl = loginUrl;
        auditRegisterUrl = registerUrl;
        auditPayUrl = payUrl;
    }

    /** makes an email account directly; see Store.createEmailAccount */
    public String createEmailAccount(String email, String plainPassword, boolean verified) {
        return store.createEmailAccount(email, plainPassword, verified);
    }

    public List<Store.Order> orders() {
        return store.orders();
    }

    /**
     * Opens a link (e.g. a mail's) with an HTTP GET, as the player's browser would.
     *
     * @return the answered page
     */
    public String openLink(String link) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
            c.setRequestMethod("GET");
            int status = c.getResponseCode();
            try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                return in == null ? "" : new String(Http.readAll(in), StandardCharsets.UTF_8);
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot open " + link, e);
        }
    }

    // ------------------------------------------------------------------ routing

    private interface Route {
        void handle(HttpExchange ex, String path) throws IOException;
    }

    /** strips the context prefix; answers 500 with the envelope on an unexpected failure */
    private HttpHandler guard(Route route) {
        return ex -> {
            try {
                String ctx = ex.getHttpContext().getPath();
                String path = ex.getRequestURI().getPath().substring(ctx.length());
                while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
                route.handle(ex, path);
            } catch (Exception e) {
                e.printStackTrace();
                byte[] body = Http.GSON.toJson(Http.fail(Http.FAIL, "server error: " + e)).getBytes(StandardCharsets.UTF_8);
                Http.send(ex, 500, "application/json; charset=utf-8", body);
            }
        };
    }

    private static void notFound(HttpExchange ex) throws IOException {
        Http.html(ex, 404, Http.page("Not found", ex.getRequestURI().getPath()));
    }

    private void config(HttpExchange ex, String path) throws IOException {
        if (!configRoutes(ex, path)) notFound(ex);
    }

    private boolean configRoutes(HttpExchange ex, String path) throws IOException {
        switch (path) {
            case "sdk/configs": {
                Map<String, String> p = Http.params(ex);
                Integer channel = intOrNull(p.get("game_channel_id"));
                if (p.get("game_name") == null || p.get("game_name").isEmpty() || channel == null) {
                    Http.json(ex, Http.fail(Http.BAD_PARAMS, "game_name and game_channel_id are required"));
                    return true;
                }
                JsonArray data = configs.answer(p.get("game_name"), channel, baseUrl);
                Http.json(ex, data == null
                        ? Http.fail(Http.FAIL, "unknown game or channel: " + p.get("game_name") + " / " + channel)
                        : Http.ok(data));
                return true;
            }
            case "sdk/collect_res": {
                Map<String, String> p = Http.params(ex);
                Integer channel = intOrNull(p.get("game_channel_id"));
                if (channel == null) {
                    Http.json(ex, Http.fail(Http.BAD_PARAMS, "game_channel_id is required"));
                    return true;
                }
                boolean audit;
                synchronized (auditByChannel) {
                    audit = Boolean.TRUE.equals(auditByChannel.get(channel));
                }
                JsonObject data = new JsonObject();
                data.addProperty("is_audit", audit ? 1 : 0);
                data.addProperty("game_channel_id", channel);
                data.addProperty("uid", p.getOrDefault("uid", ""));
                if (audit) {
                    JsonObject urls = new JsonObject();
                    urls.addProperty("login", auditLoginUrl != null ? auditLoginUrl : baseUrl + "account/");
                    urls.addProperty("register", auditRegisterUrl != null ? auditRegisterUrl : baseUrl + "other/");
                    urls.addProperty("pay", auditPayUrl != null ? auditPayUrl : baseUrl + "pay/");
                    data.add("urls", urls);
                }
                Http.json(ex, Http.ok(data));
                return true;
            }
            default:
                return false;
        }
    }

    private static Integer intOrNull(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void account(HttpExchange ex, String path) throws IOException {
        switch (path) {
            case "agreement/user":
                resource(ex, "stubserver/pages/agreement_user.html");
                return;
            case "agreement/privacy":
                resource(ex, "stubserver/pages/agreement_privacy.html");
                return;
            default:
                break;
        }
        if (configRoutes(ex, path)) return;
        Map<String, String> p = Http.params(ex);
        JsonObject answer;
        switch (path) {
            case "login/email":
                answer = store.loginByEmail(p.get("email"), p.get("psw"));
                break;
            case "login/guest":
                answer = store.loginByGuest(p.get("device_id"));
                break;
            case "login/token":
            case "user/info":
                answer = store.userInfo(p.get("token"));
                break;
            case "login/google":
                answer = store.loginByGoogle(p.get("id_token"), googleClientId);
                break;
            case "login/facebook":
                answer = store.loginByFacebook(p.get("access_token"), facebookAppId);
                break;
            case "bind/guest/new":
                answer = store.guestBindNew(p.get("token"), p.get("email"), p.get("psw"));
                break;
            case "bind/guest/exist":
                answer = store.guestBindExist(p.get("token"), p.get("email"));
                break;
            case "bind/third/new":
                answer = store.thirdBindNew(p.get("token"), p.get("email"), p.get("psw"));
                break;
            default:
                notFound(ex);
                return;
        }
        Http.json(ex, answer);
    }

    private void other(HttpExchange ex, String path) throws IOException {
        Map<String, String> p = Http.params(ex);
        JsonObject answer;
        switch (path) {
            case "mail/confirm":
                Http.html(ex, 200, store.openLink(p.get("key")));
                return;
            case "register":
                answer = store.register(p.get("email"), p.get("psw"));
                break;
            case "register/resend":
                answer = store.resendActivation(p.get("email"));
                break;
            case "psw/reset":
                answer = store.resetPassword(p.get("email"), p.get("psw"));
                break;
            case "delete/time_check":
                answer = store.deleteTimeCheck(p.get("email"), p.get("pelnera_id"));
                break;
            case "delete/mail":
                answer = store.deleteMail(p.get("token"), p.get("email"));
                break;
            case "delete/third_mail":
                answer = store.thirdDeleteMail(p.get("token"), p.get("pelnera_id"), p.get("email"));
                break;
            case "delete/confirm":
                answer = store.deleteConfirm(p.get("token"), p.get("code"));
                break;
            default:
                notFound(ex);
                return;
        }
        Http.json(ex, answer);
    }

    private void pay(HttpExchange ex, String path) throws IOException {
        Map<String, String> p = Http.params(ex);
        JsonObject answer;
        switch (path) {
            case "check":
                answer = store.payCheck(p.get("token"), p.get("product_id"), p.get("language"));
                break;
            case "birthday":
                answer = store.payBirthday(p.get("token"), p.get("birthday"));
                break;
            case "order/create":
                answer = store.createOrder(p);
                break;
            case "order/consume":
                answer = store.consumeOrder(p);
                break;
            default:
                notFound(ex);
                return;
        }
        Http.json(ex, answer);
    }

    private void staticFile(HttpExchange ex, String path) throws IOException {
        if (path.isEmpty() || path.contains("..")) {
            notFound(ex);
            return;
        }
        resource(ex, "stubserver/static/" + path);
    }

    private void resource(HttpExchange ex, String name) throws IOException {
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                notFound(ex);
                return;
            }
            Http.send(ex, 200, Http.contentType(name), Http.readAll(in));
        }
    }

    /**
     * Starts the server and prints its base URL: {@code StubServer [port]} (no port = a free one).
     */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 0;
        StubServer server = start(port);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }
}
