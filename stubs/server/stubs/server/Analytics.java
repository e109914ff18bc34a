package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Receiver for the analytics SDK (mixpanel-android 4.x): {@code /track} and {@code /engage} take
 * a form field {@code data} holding a base64 JSON array (or object); {@code /decide} is polled for
 * in-app messages. Received records are kept in memory for tests.
 */
public class Analytics {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final List<JsonNode> events = new ArrayList<>();
    private final List<JsonNode> people = new ArrayList<>();
    private int decideCalls;

    /** POST|GET /track: stores each event, answers "1" (or "0" when data is unreadable). */
    public Response track(Request req) {
        List<JsonNode> batch = decode(req.param("data"));
        if (batch == null) {
            return Response.text(400, "0");
        }
        synchronized (this) {
            events.addAll(batch);
            notifyAll();
        }
        return Response.text(200, "1");
    }

    /** POST|GET /engage: stores each people update, answers "1". */
    public Response engage(Request req) {
        List<JsonNode> batch = decode(req.param("data"));
        if (batch == null) {
            return Response.text(400, "0");
        }
        synchronized (this) {
            people.addAll(batch);
            notifyAll();
        }
        return Response.text(200, "1");
    }

    /** GET /decide: no surveys, notifications or bindings. */
    public Response decide(Request req) {
        synchronized (this) {
            decideCalls++;
        }
        return Response.json(200, MAPPER.createObjectNode());
    }

    static List<JsonNode> decode(String data) {
        if (data == null || data.trim().isEmpty()) {
            return null;
        }
        String s = data.trim().replace(' ', '+');
        byte[] raw;
        try {
            raw = s.indexOf('-') >= 0 || s.indexOf('_') >= 0
                    ? Base64.getUrlDecoder().decode(s) : Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            raw = s.getBytes(StandardCharsets.UTF_8);
        }
        try {
            JsonNode node = MAPPER.readTree(raw);
            List<JsonNode> out = new ArrayList<>();
            if (node == null) {
                return null;
            }
            if (node.isArray()) {
                for (JsonNode n : node) {
                    out.add(n);
                }
            } else if (node.isObject()) {
                out.add(node);
            } else {
                return null;
            }
            return out;
        } catch (IOException e) {
            return null;
        }
    }

    /** Every tracked event, {"event": name, "properties": {...}}, in arrival order. */
    public synchronized List<JsonNode> events() {
        return new ArrayList<>(events);
    }

    /** The names of the tracked events, in arrival order. */
    public synchronized List<String> eventNames() {
        List<String> names = new ArrayList<>();
        for (JsonNode e : events) {
            names.add(e.path("event").asText(null));
        }
        return names;
    }

    /** People updates ({"$distinct_id", "$set", ...}) in arrival order. */
    public synchronized List<JsonNode> peopleUpdates() {
        return new ArrayList<>(people);
    }

    public synchronized int decideCalls() {
        return decideCalls;
    }

    /**
     * Waits up to {@code timeoutMs} for an event with that name; returns it or null.
     */
    public synchronized JsonNode awaitEvent(String name, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (JsonNode e : events) {
                if (name.equals(e.path("event").asText(null))) {
                    return e;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    public synchronized void clear() {
        events.clear();
        people.clear();
        decideCalls = 0;
    }
}
