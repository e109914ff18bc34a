package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Playback grants: {@code GET /api/contents/{id}/playback} opens a playback of a content the caller
 * may read (their own, or a friend's that is not private) and answers its stream URL under
 * {@code /media} with a token; {@link #close} ends it. Open playbacks are kept in memory.
 */
public class PlaybackApi {
    /** Lifetime of a playback URL. */
    static final long EXPIRES_SECONDS = 3600;

    /** One granted playback. */
    public static final class Playback {
        public final String token;
        public final long contentId;
        public final long userId;
        public final String uri;
        public final String expires;
        public boolean closed;
        /** Set when a later playback of the same user replaced this one; Faye then publishes a stop. */
        public boolean stopped;

        Playback(String token, long contentId, long userId, String uri, String expires) {
            this.token = token;
            this.contentId = contentId;
            this.userId = userId;
            this.uri = uri;
            this.expires = expires;
        }
    }

    private final Store store;
    private final Map<String, Playback> playbacks = new LinkedHashMap<>();

    PlaybackApi(Store store) {
        this.store = store;
    }

    /** Registers the playback route and returns the registry of open playbacks. */
    public static PlaybackApi register(Router router, Store store) {
        PlaybackApi api = new PlaybackApi(store);
        router.auth("GET", "/api/contents/{id}/playback", api::playback)
              .auth("PUT", "/api/contents/{id}", api::putContent);
        return api;
    }

    /** Whether the user may read the content: owner, or a friend of the owner unless private. */
    boolean readable(long userId, JsonNode content) {
        long owner = content.path("user_id").asLong();
        if (owner == userId) {
            return true;
        }
        boolean friend = false;
        for (Store.Account a : store.friendsOf(userId)) {
            friend |= a.id() == owner;
        }
        return friend && !"private".equals(content.path("permission_type").asText("private"));
    }

    private Response playback(Request req) {
        ObjectNode content = store.get("contents", req.pathLong("id"));
        if (content == null || !readable(req.userId(), content)) {
            return Response.error(404, "not_found", "No content " + req.pathParam("id"));
        }
        String uri = content.path("hls_playlist").path(0).path("m3u8").asText(null);
        if (uri == null) {
            uri = content.path("download").path("uri").asText(null);
        }
        String token = UUID.randomUUID().toString();
        String expires = Instant.now().plus(EXPIRES_SECONDS, ChronoUnit.SECONDS).truncatedTo(ChronoUnit.SECONDS).toString();
        // A content without a media file gets a grant with no URI.
        Playback p = new Playback(token, content.path("id").asLong(), req.userId(),
                uri == null ? null : uri + (uri.contains("?") ? "&" : "?") + "token=" + token, expires);
        synchronized (playbacks) {
            if (p.uri == null) {
                p.closed = true;
            }
            // One stream per user: the user's playbacks still open are stopped by this one.
            for (Playback older : playbacks.values()) {
                older.stopped |= older.userId == p.userId && !older.closed && !p.closed;
            }
            playbacks.put(token, p);
            playbacks.notifyAll();
        }
        ObjectNode out = JsonNodeFactory.instance.objectNode();
        ObjectNode n = out.putObject("playback");
        n.put("playback_uri", p.uri);
        n.put("token", p.token);
        n.put("expires", p.expires);
        return Response.ok(out);
    }

    /**
     * PUT /api/contents/{id}: stores the caller's bookmark ({@code paused_at}, in seconds) and, with
     * {@code playback_action=CLOSE}, closes their playbacks of the content.
     */
    private Response putContent(Request req) {
        ObjectNode content = store.get("contents", req.pathLong("id"));
        if (content == null || !readable(req.userId(), content)) {
            return Response.error(404, "not_found", "No content " + req.pathParam("id"));
        }
        if (req.param("paused_at") != null) {
            IntNode pausedAt = IntNode.valueOf((int) Double.parseDouble(req.param("paused_at")));
            store.setUserState(req.userId(), "contents", content, "paused_at", pausedAt);
            // The movie or episode of the file resumes there too.
            String[] link = "episode".equals(content.path("media_type").asText()) ? new String[]{"episodes", "episode_id"} : new String[]{"movies", "movie_id"};
            ObjectNode item = store.get(link[0], content.path(link[1]).asLong());
            if (item != null) {
                store.setUserState(req.userId(), link[0], item, "paused_at", pausedAt);
            }
        }
        if ("CLOSE".equals(req.param("playback_action"))) {
            close(req.userId(), content.path("id").asLong());
        }
        ObjectNode out = JsonNodeFactory.instance.objectNode();
        out.set("content", store.userView(req.userId(), "contents", content));
        return Response.ok(out);
    }

    /** The playback of that token, or null. */
    Playback find(String token) {
        synchronized (playbacks) {
            return playbacks.get(token);
        }
    }

    /** Waits on the playbacks until a new one is granted or the time is up. */
    void awaitChange(long millis) throws InterruptedException {
        synchronized (playbacks) {
            playbacks.wait(millis);
        }
    }

    /** Closes the user's open playbacks of a content; returns how many were open. */
    int close(long userId, long contentId) {
        int n = 0;
        synchronized (playbacks) {
            for (Playback p : playbacks.values()) {
                if (p.userId == userId && p.contentId == contentId && !p.closed) {
                    p.closed = true;
                    n++;
                }
            }
        }
        return n;
    }

    /** Every playback granted so far, in order. */
    public List<Playback> playbacks() {
        synchronized (playbacks) {
            return new ArrayList<>(playbacks.values());
        }
    }
}
