package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the Faye push server: Bayeux {@code /meta/handshake}, {@code /meta/subscribe},
 * {@code /meta/connect} (long-polling) and {@code /meta/disconnect} as JSON arrays posted to
 * {@code /faye}. A client subscribed to {@code .../playbacks/<token>} receives
 * {@code {"action":"stop"}} there once a later playback of the same user has stopped that one.
 */
public class FayeApi {
    /** How long a connect waits for a message before answering empty. */
    static final long CONNECT_TIMEOUT_MS = 10000;

    /** One handshaken client: its channels and the stops already sent to it. */
    private static final class Client {
        final Set<String> channels = new HashSet<>();
        final Set<String> delivered = new HashSet<>();
    }

    private final PlaybackApi playbacks;
    private final Map<String, Client> clients = new LinkedHashMap<>();

    private FayeApi(PlaybackApi playbacks) {
        this.playbacks = playbacks;
    }

    public static void register(Router router, PlaybackApi playbacks) {
        router.open("POST", "/faye", new FayeApi(playbacks)::bayeux);
    }

    private Response bayeux(Request req) throws InterruptedException {
        JsonNode body = req.json();
        if (body == null) {
            return Response.error(400, "bad_request", "Bayeux messages are posted as JSON");
        }
        ArrayNode out = JsonNodeFactory.instance.arrayNode();
        for (JsonNode message : body.isArray() ? body : JsonNodeFactory.instance.arrayNode().add(body)) {
            String channel = message.path("channel").asText();
            ObjectNode reply = out.addObject().put("channel", channel);
            if (message.has("id")) {
                reply.set("id", message.get("id"));
            }
            if ("/meta/handshake".equals(channel)) {
                String id = UUID.randomUUID().toString();
                synchronized (clients) {
                    clients.put(id, new Client());
                }
                reply.put("successful", true).put("version", "1.0").put("clientId", id);
                reply.putArray("supportedConnectionTypes").add("long-polling");
                continue;
            }
            String id = message.path("clientId").asText();
            Client client;
            synchronized (clients) {
                client = clients.get(id);
            }
            reply.put("clientId", id);
            if (client == null) {
                reply.put("successful", false).put("error", "401:" + id + ":Unknown client");
                reply.putObject("advice").put("reconnect", "handshake");
            } else if ("/meta/subscribe".equals(channel)) {
                String subscription = message.path("subscription").asText();
                synchronized (clients) {
                    client.channels.add(subscription);
                }
                reply.put("successful", true).put("subscription", subscription);
            } else if ("/meta/connect".equals(channel)) {
                reply.put("successful", true);
                reply.putObject("advice").put("reconnect", "retry").put("interval", 0).put("timeout", CONNECT_TIMEOUT_MS);
                long end = System.currentTimeMillis() + CONNECT_TIMEOUT_MS;
                while (!publishStops(client, out) && System.currentTimeMillis() < end) {
                    playbacks.awaitChange(Math.min(200, end - System.currentTimeMillis()));
                }
            } else if ("/meta/disconnect".equals(channel)) {
                synchronized (clients) {
                    clients.remove(id);
                }
                reply.put("successful", true);
            } else {
                // A message on any other channel, a plain publish included, gets an unsuccessful
                // 403 reply in this stub, unlike a Faye server, which by default accepts a
                // client's publish and forwards it to that channel's subscribers.
                reply.put("successful", false).put("error", "403:" + channel + ":Publishing is not allowed");
            }
        }
        return Response.ok(out);
    }

    /** Adds a stop for each of the client's playback channels whose playback was stopped; true if any. */
    private boolean publishStops(Client client, ArrayNode out) {
        boolean any = false;
        synchronized (clients) {
            for (String channel : client.channels) {
                PlaybackApi.Playback p = playbacks.find(channel.substring(channel.lastIndexOf('/') + 1));
                if (channel.contains("/playbacks/") && p != null && p.stopped && client.delivered.add(channel)) {
                    out.addObject().put("channel", channel).putObject("data").put("action", "stop").put("token", p.token);
                    any = true;
                }
            }
        }
        return any;
    }
}
