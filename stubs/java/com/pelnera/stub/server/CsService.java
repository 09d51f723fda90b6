// Stand-in for the SDK's servers (stub SDK server): the customer-service server (/cs/) and the OSS
// picture host (/oss/) that CSLib and its chat screen use.
package com.pelnera.stub.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * CS API (form fields token, game_channel_id, game_name, lang; the user is the token's account):
 * <ul>
 * <li>problem/unread: data {"unread_count": n}, unread staff messages of all the user's tickets</li>
 * <li>problem/list: data [{"problem_info": {id, problem, pic1, pic2, pic3, create_time},
 * "unread_count": n, "messages": [{id, problem_id, type_id, message, is_read, create_time}]}]</li>
 * <li>problem/read (problem_id): marks that ticket's staff messages read; data {"problem_id", "unread_count"}</li>
 * </ul>
 * An unknown token gets code 10004. /oss/&lt;path&gt; serves the files under stubserver/oss/
 * (css/sdk/ user pictures, css/backend/ staff pictures).
 */
public class CsService {

    static final String OSS_ROOT = "stubserver/oss/";

    private final StubServer server;
    private final CsTicketStore store = new CsTicketStore();

    public CsService(StubServer server) {
        this.server = server;
    }

    public void install() {
        server.http().createContext("/cs/", this::handleCs);
        server.http().createContext("/oss/", this::handleOss);
    }

    /**
     * The back office answers the user: a staff text message, unread, on the account's latest ticket
     * (the account gets its default tickets first if it has none yet). Returns the ticket's id, -1 if
     * the account has no ticket.
     */
    public int addStaffReply(String accountId, String text) {
        if (accountId == null || accountId.isEmpty()) {
            throw new IllegalArgumentException("accountId is empty");
        }
        return store.addStaffReply(accountId, text == null ? "" : text);
    }

    /** unread staff messages of all the account's tickets */
    public int unreadCount(String accountId) {
        return store.unreadCount(accountId);
    }

    private void handleCs(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/cs/".length());
            Map<String, String> params = Http.params(ex);
            String accountId = server.accountIdForToken(params.get("token"));
            switch (path) {
                case "problem/unread":
                case "problem/list":
                case "problem/read":
                    break;
                default:
                    Http.send(ex, 404, "application/json; charset=utf-8",
                            Http.GSON.toJson(Http.fail(404, "no such api: /cs/" + path))
                                    .getBytes(StandardCharsets.UTF_8));
                    return;
            }
            if (accountId == null) {
                Http.json(ex, Http.fail(Http.USER_INVALID, "user invalid, please log in again"));
                return;
            }
            switch (path) {
                case "problem/unread": {
                    JsonObject data = new JsonObject();
                    data.addProperty("unread_count", store.unreadCount(accountId));
                    Http.json(ex, Http.ok(data));
                    break;
                }
                case "problem/list":
                    Http.json(ex, Http.ok(store.ticketsJson(accountId)));
                    break;
                default: {
                    String idStr = params.get("problem_id");
                    int problemId;
                    try {
                        problemId = Integer.parseInt(idStr == null ? "" : idStr.trim());
                    } catch (NumberFormatException e) {
                        Http.json(ex, Http.fail(Http.BAD_PARAMS, "problem_id must be a number"));
                        return;
                    }
                    if (!store.markRead(accountId, problemId)) {
                        Http.json(ex, Http.fail(Http.BAD_PARAMS, "no such problem: " + problemId));
                        return;
                    }
                    JsonObject data = new JsonObject();
                    data.addProperty("problem_id", problemId);
                    data.addProperty("unread_count", 0);
                    Http.json(ex, Http.ok(data));
                    break;
                }
            }
        } catch (RuntimeException e) {
            Http.json(ex, Http.fail(Http.FAIL, "server error: " + e));
        }
    }

    private void handleOss(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/oss/".length());
        if (path.isEmpty() || path.startsWith("/") || path.contains("..") || path.contains("\\")) {
            Http.send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes;
        try (InputStream in = CsService.class.getClassLoader().getResourceAsStream(OSS_ROOT + path)) {
            if (in == null) {
                Http.send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            bytes = Http.readAll(in);
        }
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Type", Http.contentType(path));
            ex.sendResponseHeaders(200, -1);
            ex.close();
            return;
        }
        Http.send(ex, 200, Http.contentType(path), bytes);
    }
}
