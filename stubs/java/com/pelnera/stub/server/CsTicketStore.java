// Stand-in for the SDK's servers (stub SDK server): the customer-service back office's tickets.
package com.pelnera.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tickets per account, in memory. An account gets its copy of the data file's default_tickets the
 * first time it is looked up. Staff messages stay unread until the user marks the ticket read.
 */
public final class CsTicketStore {

    /** type_id of a message written by the user / by the staff */
    public static final int FROM_USER = 1;
    public static final int FROM_STAFF = 2;
    /** message body type: text / picture file name */
    public static final int BODY_TEXT = 1;
    public static final int BODY_PICTURE = 2;

    static final String DATA_FILE = "stubserver/cs_tickets.json";

    static final class Message {
        final int id;
        final int problemId;
        final int typeId;
        final int bodyType;
        final String content;
        final long createTime;
        boolean read;

        Message(int id, int problemId, int typeId, int bodyType, String content, long createTime, boolean read) {
            this.id = id;
            this.problemId = problemId;
            this.typeId = typeId;
            this.bodyType = bodyType;
            this.content = content;
            this.createTime = createTime;
            this.read = read;
        }

        JsonObject toJson() {
            JsonObject body = new JsonObject();
            body.addProperty("t", bodyType);
            body.addProperty("m", content);
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("problem_id", problemId);
            o.addProperty("type_id", typeId);
            o.addProperty("message", Http.GSON.toJson(body));
            o.addProperty("is_read", read ? 1 : 0);
            o.addProperty("create_time", createTime);
            return o;
        }
    }

    static final class Ticket {
        final int id;
        final String problem;
        final String pic1;
        final String pic2;
        final String pic3;
        final long createTime;
        final List<Message> messages = new ArrayList<>();

        Ticket(int id, String problem, String pic1, String pic2, String pic3, long createTime) {
            this.id = id;
            this.problem = problem;
            this.pic1 = pic1;
            this.pic2 = pic2;
            this.pic3 = pic3;
            this.createTime = createTime;
        }

        int unreadCount() {
            int n = 0;
            for (Message m : messages) {
                if (m.typeId == FROM_STAFF && !m.read) {
                    n++;
                }
            }
            return n;
        }

        JsonObject toJson() {
            JsonObject info = new JsonObject();
            info.addProperty("id", id);
            info.addProperty("problem", problem);
            info.addProperty("pic1", pic1);
            info.addProperty("pic2", pic2);
            info.addProperty("pic3", pic3);
            info.addProperty("create_time", createTime);
            JsonArray msgs = new JsonArray();
            for (Message m : messages) {
                msgs.add(m.toJson());
            }
            JsonObject o = new JsonObject();
            o.add("problem_info", info);
            o.addProperty("unread_count", unreadCount());
            o.add("messages", msgs);
            return o;
        }
    }

    private final JsonArray defaultTickets;
    private final Map<String, List<Ticket>> ticketsByAccount = new HashMap<>();
    private int nextTicketId = 1;
    private int nextMessageId = 1;

    CsTicketStore() {
        defaultTickets = loadDefaultTickets();
    }

    private static JsonArray loadDefaultTickets() {
        ClassLoader loader = CsTicketStore.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(DATA_FILE)) {
            if (in == null) {
                throw new IllegalStateException("missing data file " + DATA_FILE);
            }
            JsonElement root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            JsonElement list = root.getAsJsonObject().get("default_tickets");
            return list == null || !list.isJsonArray() ? new JsonArray() : list.getAsJsonArray();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DATA_FILE, e);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** the account's tickets, made from the default template the first time */
    private List<Ticket> ticketsOf(String accountId) {
        List<Ticket> tickets = ticketsByAccount.get(accountId);
        if (tickets != null) {
            return tickets;
        }
        tickets = new ArrayList<>();
        long time = now();
        for (JsonElement e : defaultTickets) {
            JsonObject t = e.getAsJsonObject();
            Ticket ticket = new Ticket(nextTicketId++, str(t, "problem"), str(t, "pic1"), str(t, "pic2"),
                    str(t, "pic3"), time);
            JsonElement msgs = t.get("messages");
            if (msgs != null && msgs.isJsonArray()) {
                for (JsonElement me : msgs.getAsJsonArray()) {
                    JsonObject m = me.getAsJsonObject();
                    int typeId = "staff".equals(str(m, "from")) ? FROM_STAFF : FROM_USER;
                    int bodyType = m.has("t") ? m.get("t").getAsInt() : BODY_TEXT;
                    boolean read = typeId == FROM_USER || (m.has("read") && m.get("read").getAsBoolean());
                    // one second apart, so the order of the file is the order of the chat
                    ticket.messages.add(new Message(nextMessageId++, ticket.id, typeId, bodyType, str(m, "m"),
                            ++time, read));
                }
            }
            tickets.add(ticket);
        }
        ticketsByAccount.put(accountId, tickets);
        return tickets;
    }

    /** the staff messages of all the account's tickets that the user has not read */
    public synchronized int unreadCount(String accountId) {
        int n = 0;
        for (Ticket t : ticketsOf(accountId)) {
            n += t.unreadCount();
        }
        return n;
    }

    /** the account's tickets (oldest first) as the CS API sends them */
    public synchronized JsonArray ticketsJson(String accountId) {
        JsonArray out = new JsonArray();
        for (Ticket t : ticketsOf(accountId)) {
            out.add(t.toJson());
        }
        return out;
    }

    /**
     * Marks the staff messages of the account's ticket read. False when the account has no such ticket.
     */
    public synchronized boolean markRead(String accountId, int problemId) {
        for (Ticket t : ticketsOf(accountId)) {
            if (t.id == problemId) {
                for (Message m : t.messages) {
                    if (m.typeId == FROM_STAFF) {
                        m.read = true;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * A staff text reply (unread) on the account's latest ticket; returns the ticket's id, or -1
     * when the account has no ticket at all.
     */
    public synchronized int addStaffReply(String accountId, String text) {
        List<Ticket> tickets = ticketsOf(accountId);
        if (tickets.isEmpty()) {
            return -1;
        }
        Ticket latest = tickets.get(tickets.size() - 1);
        long time = now();
        if (!latest.messages.isEmpty()) {
            time = Math.max(time, latest.messages.get(latest.messages.size() - 1).createTime + 1);
        }
        latest.messages.add(new Message(nextMessageId++, latest.id, FROM_STAFF, BODY_TEXT, text, time, false));
        return latest.id;
    }
}
