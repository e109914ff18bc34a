package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Search of the replacement API: the autocomplete endpoints for movies, shows and music, and the
 * query / cast filters the movie and show lists apply. Every answer is computed from the
 * {@link Store} and the request.
 */
final class SearchApi {
    private final Store store;

    SearchApi(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.auth("GET", "/api/autocomplete/movies", req -> videos(req, "movies"))
              .auth("GET", "/api/autocomplete/shows", req -> videos(req, "shows"))
              .auth("GET", "/api/autocomplete/music", this::music);
    }

    /**
     * Whether a list item passes the search filters of the request: {@code query} (a JSON
     * {@code {"should":[{"name":q,"wildcard":true},…]}} whose texts are looked for in the name)
     * and {@code cast_ids}.
     */
    static boolean matches(Request req, ObjectNode item) {
        String query = req.query("query");
        if (query != null) {
            boolean any = false;
            JsonNode should;
            try {
                should = Store.MAPPER.readTree(query).path("should");
            } catch (java.io.IOException e) {
                return false;
            }
            for (JsonNode clause : should) {
                for (Iterator<Map.Entry<String, JsonNode>> it = clause.fields(); it.hasNext(); ) {
                    JsonNode value = it.next().getValue();
                    any |= value.isTextual() && contains(item.path("name").asText(), value.asText());
                }
            }
            if (!any) {
                return false;
            }
        }
        List<String> cast = req.queryList("cast_ids");
        if (!cast.isEmpty()) {
            for (JsonNode person : item.path("cast")) {
                if (cast.contains(person.path("cast_id").asText())) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private static boolean contains(String text, String part) {
        return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    /** GET /api/autocomplete/movies|shows: matching items (and show episodes), cast, genres and friends. */
    private Response videos(Request req, String kind) {
        long me = req.userId();
        String q = req.query("query") == null ? "" : req.query("query");
        int size = req.queryInt("size", 3);
        Set<Long> visible = visibleOwners(me);
        ObjectNode out = Store.MAPPER.createObjectNode();
        ArrayNode items = out.putArray(kind);
        ArrayNode cast = out.putArray("cast");
        Set<String> castSeen = new HashSet<>();
        Set<Long> showIds = new HashSet<>();
        for (ObjectNode item : store.all(kind)) {
            if (!visible.contains(item.path("user_id").asLong())) {
                continue;
            }
            showIds.add(item.path("show_id").asLong());
            if (contains(item.path("name").asText(), q) && items.size() < size) {
                items.add(item.deepCopy().put("is_owned", item.path("user_id").asLong() == me));
            }
            for (JsonNode person : item.path("cast")) {
                if (contains(person.path("name").asText(), q) && castSeen.add(person.path("cast_id").asText()) && cast.size() < size) {
                    cast.add(person.deepCopy());
                }
            }
        }
        if (kind.equals("shows")) {
            ArrayNode episodes = out.putArray("episodes");
            for (ObjectNode episode : store.all("episodes")) {
                if (showIds.contains(episode.path("show_id").asLong()) && contains(episode.path("name").asText(), q) && episodes.size() < size) {
                    episodes.add(episode.deepCopy());
                }
            }
        }
        genres(out.putArray("genres"), store.all(kind), visible, q, size);
        ArrayNode friends = out.putArray("friends");
        for (Store.Account friend : store.friendsOf(me)) {
            ObjectNode user = store.userJson(friend.id(), false);
            int count = 0;
            for (ObjectNode item : store.all(kind)) {
                count += item.path("user_id").asLong() == friend.id() ? 1 : 0;
            }
            if (count > 0 && (contains(user.path("username").asText(), q) || contains(user.path("first_name").asText(), q))) {
                friends.addObject().put("count", count).set("user", user);
            }
        }
        return Response.ok(out);
    }

    /** GET /api/autocomplete/music: matching albums, artists, playlists and songs of the Store. */
    private Response music(Request req) {
        String q = req.query("query") == null ? "" : req.query("query");
        int size = req.queryInt("size", 3);
        ObjectNode out = Store.MAPPER.createObjectNode();
        named(out.putArray("albums"), store.all("albums"), q, size);
        named(out.putArray("artists"), store.all("artists"), q, size);
        named(out.putArray("playlists"), store.all("playlists"), q, size);
        named(out.putArray("songs"), store.all("tracks"), q, size);
        out.putArray("cast");
        genres(out.putArray("genres"), store.all("albums"), null, q, size);
        out.putArray("friends");
        return Response.ok(out);
    }

    /** The genres whose name matches, with genre_id and the count of their (visible) items. */
    private void genres(ArrayNode out, List<ObjectNode> items, Set<Long> visible, String q, int size) {
        for (ObjectNode genre : store.all("genres")) {
            int count = 0;
            for (ObjectNode item : items) {
                boolean seen = visible == null || visible.contains(item.path("user_id").asLong());
                for (JsonNode id : item.path("genre_ids")) {
                    count += seen && id.asLong() == genre.path("id").asLong() ? 1 : 0;
                }
            }
            if (count > 0 && contains(genre.path("name").asText(), q) && out.size() < size) {
                out.add(genre.deepCopy().put("genre_id", genre.path("id").asLong()).put("count", count));
            }
        }
    }

    private static void named(ArrayNode out, List<ObjectNode> items, String q, int size) {
        for (ObjectNode item : items) {
            if (contains(item.path("name").asText(), q) && out.size() < size) {
                out.add(item.deepCopy());
            }
        }
    }

    private Set<Long> visibleOwners(long me) {
        Set<Long> owners = new HashSet<>();
        owners.add(me);
        for (Store.Account friend : store.friendsOf(me)) {
            owners.add(friend.id());
        }
        return owners;
    }
}
