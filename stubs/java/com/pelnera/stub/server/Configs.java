// Stand-in for the SDK's servers (stub SDK server): the config server's data.
package com.pelnera.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK configs per game name and channel id, loaded from the data file
 * stubserver/configs.json (class path):
 * <pre>
 * {"games": {"&lt;game name&gt;": {
 *     "configs":  [ {"k": key, "v": value[, "update_time": long]}, ... ],   shared by all channels
 *     "channels": {"&lt;channel id&gt;": [ entries that replace the shared ones with the same k ], ...}
 * }}}
 * </pre>
 * Only the listed channels of a listed game are served. "${base}" inside a string value becomes
 * the server's base URL when answered. The host changes entries at run time with set/remove.
 */
final class Configs {

    /** game -> channel -> key -> entry (null value = removed) */
    private final Map<String, Map<Integer, Map<String, JsonObject>>> games = new LinkedHashMap<>();

    static Configs load(String resource) {
        Configs c = new Configs();
        try (InputStream in = Configs.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("config data file not found on the class path: " + resource);
            }
            JsonObject root = Http.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            for (Map.Entry<String, JsonElement> game : root.getAsJsonObject("games").entrySet()) {
                JsonObject g = game.getValue().getAsJsonObject();
                JsonArray shared = g.has("configs") ? g.getAsJsonArray("configs") : new JsonArray();
                for (Map.Entry<String, JsonElement> ch : g.getAsJsonObject("channels").entrySet()) {
                    Map<String, JsonObject> entries = c.channel(game.getKey(), Integer.parseInt(ch.getKey().trim()));
                    for (JsonElement e : shared) {
                        entries.put(e.getAsJsonObject().get("k").getAsString(), e.getAsJsonObject().deepCopy());
                    }
                    for (JsonElement e : ch.getValue().getAsJsonArray()) {
                        entries.put(e.getAsJsonObject().get("k").getAsString(), e.getAsJsonObject().deepCopy());
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
        return c;
    }

    private Map<String, JsonObject> channel(String game, int channelId) {
        return games.computeIfAbsent(game, k -> new LinkedHashMap<>())
                .computeIfAbsent(channelId, k -> new LinkedHashMap<>());
    }

    /** the entries of a served game and channel, base URL filled in; null if not served */
    synchronized JsonArray answer(String game, int channelId, String baseUrl) {
        Map<Integer, Map<String, JsonObject>> g = game == null ? null : games.get(game);
        Map<String, JsonObject> entries = g == null ? null : g.get(channelId);
        if (entries == null) {
            return null;
        }
        JsonArray out = new JsonArray();
        for (JsonObject e : entries.values()) {
            out.add(fill(e.deepCopy(), baseUrl));
        }
        return out;
    }

    private static JsonElement fill(JsonElement e, String baseUrl) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(e.getAsString().replace("${base}", baseUrl));
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(fill(x, baseUrl));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) o.add(x.getKey(), fill(x.getValue(), baseUrl));
            return o;
        }
        return e;
    }

    /** sets (adds or replaces) one entry; a new game or channel becomes served */
    synchronized void set(String game, int channelId, String key, JsonElement value, Long updateTime) {
        JsonObject e = new JsonObject();
        e.addProperty("k", key);
        e.add("v", value);
        if (updateTime != null) {
            e.addProperty("update_time", updateTime);
        }
        channel(game, channelId).put(key, e);
    }

    synchronized void remove(String game, int channelId, String key) {
        Map<Integer, Map<String, JsonObject>> g = games.get(game);
        if (g != null && g.get(channelId) != null) {
            g.get(channelId).remove(key);
        }
    }

    /** stops serving a channel of a game */
    synchronized void removeChannel(String game, int channelId) {
        Map<Integer, Map<String, JsonObject>> g = games.get(game);
        if (g != null) {
            g.remove(channelId);
        }
    }
}
