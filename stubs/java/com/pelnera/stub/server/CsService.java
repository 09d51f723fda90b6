// Stand-in for the SDK's servers (stub SDK server): the customer-service server (cs/) with its tickets.
package com.pelnera.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls (form fields token, game_channel_id, game_name, lang; the user is the token's account):
 * problem/unread: {"unread_count": n}; problem/list: [{"problem_info": {id, problem, pic1..3, create_time},
 * "unread_count": n, "messages": [{id, problem_id, type_id, message, is_read, create_time}]}];
 * problem/read (problem_id): marks the staff messages of that ticket read.
 * An account gets its copy of default_tickets of stubserver/cs_tickets.json the first time it asks.
 * type_id 1 = the user's message, 2 = the staff's; staff messages stay unread until marked read.
 */
public class CsService {

    private final StubServer server;
    /** account -> its tickets, as the API sends them */
    private final Map<String, JsonArray> tickets = new HashMap<>();
    private int nextId = 1;

    CsService(StubServer server) {
        this.server = server;
    }

    void handle(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        String account = server.accountIdForToken(p.get("token"));
        if (account == null) {
            Http.json(ex, Http.fail(Http.USER_INVALID, "user invalid"));
            return;
        }
        JsonObject data = new JsonObject();
        synchronized (this) {
            JsonArray list = ticketsOf(account);
            if (path.equals("problem/list")) {
                Http.json(ex, Http.ok(list.deepCopy()));
                return;
            }
            int unread = 0;
            for (JsonElement t : list) {
                JsonObject ticket = t.getAsJsonObject();
                if (path.equals("problem/read")
                        && ticket.getAsJsonObject("problem_info").get("id").getAsString().equals(p.get("problem_id"))) {
                    for (JsonElement m : ticket.getAsJsonArray("messages")) {
                        m.getAsJsonObject().addProperty("is_read", 1);
                    }
                }
                unread += count(ticket);
            }
            data.addProperty("unread_count", unread);
        }
        Http.json(ex, Http.ok(data));
    }

    /** The back office answers: an unread staff text on the account's latest ticket. */
    public synchronized void addStaffReply(String accountId, String text) {
        JsonArray list = ticketsOf(accountId);
        JsonObject ticket = list.get(list.size() - 1).getAsJsonObject();
        ticket.getAsJsonArray("messages").add(message(ticket, 2, "{\"t\":1,\"m\":" + Http.GSON.toJson(text) + "}", 0));
        count(ticket);
    }

    /** sets and answers the ticket's count of unread staff messages */
    private static int count(JsonObject ticket) {
        int n = 0;
        for (JsonElement m : ticket.getAsJsonArray("messages")) {
            n += m.getAsJsonObject().get("is_read").getAsInt() == 0 ? 1 : 0;
        }
        ticket.addProperty("unread_count", n);
        return n;
    }

    private JsonObject message(JsonObject ticket, int typeId, String message, int read) {
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId++);
        m.addProperty("problem_id", ticket.getAsJsonObject("problem_info").get("id").getAsInt());
        m.addProperty("type_id", typeId);
        m.addProperty("message", message);
        m.addProperty("is_read", read);
        // later than the one before, so the order of the list is the order of the chat
        m.addProperty("create_time", System.currentTimeMillis() / 1000 + nextId);
        return m;
    }

    /** the account's tickets, copied from the data file the first time */
    private JsonArray ticketsOf(String accountId) {
        return tickets.computeIfAbsent(accountId, k -> {
            JsonArray out = new JsonArray();
            JsonArray defaults = JsonParser.parseReader(new InputStreamReader(CsService.class.getClassLoader()
                    .getResourceAsStream("stubserver/cs_tickets.json"), StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement d : defaults) {
                JsonObject t = d.getAsJsonObject();
                JsonObject info = t.getAsJsonObject("problem_info");
                info.addProperty("id", nextId++);
                info.addProperty("create_time", System.currentTimeMillis() / 1000);
                JsonArray written = t.remove("messages").getAsJsonArray();
                t.add("messages", new JsonArray());
                for (JsonElement w : written) {
                    JsonObject m = w.getAsJsonObject();
                    boolean staff = m.get("from").getAsString().equals("staff");
                    t.getAsJsonArray("messages").add(message(t, staff ? 2 : 1,
                            "{\"t\":" + m.get("t") + ",\"m\":" + m.get("m") + "}", staff ? 0 : 1));
                }
                count(t);
                out.add(t);
            }
            return out;
        });
    }
}
