/*
 * Answers the replacement API's movie, show and library requests from the Store, with filters,
 * sorts, paging and per-user like, watched and continue-watching state.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The movie and TV-show lists of the replacement API with their filters, sorts, facets and
 * unrecognized files, the like / watched / continue-watching updates, and the library folders.
 * Every answer is computed from the {@link Store} and the request.
 */
final class VideoApi {
    private final Store store;

    VideoApi(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.auth("GET", "/api/movies/cover_missing", req -> unrecognized(req, "movies_cid"))
              .auth("GET", "/api/movies", req -> list(req, "movies"))
              .auth("PUT", "/api/movies/{id}", req -> put(req, "movies"))
              .auth("GET", "/api/shows/cover_missing", req -> unrecognized(req, "tvshows_cid"))
              .auth("GET", "/api/shows", req -> list(req, "shows"))
              .auth("PUT", "/api/shows/{id}", req -> put(req, "shows"))
              .auth("GET", "/api/library", this::library);
    }

    /**
     * GET /api/movies or /api/shows: the items of the user and the friends, filtered by genre_ids,
     * friend_ids, own, watched and currently_playing, sorted by sort_by and order (continue
     * watching first when currently_playing_first), one page of page and per_page, with the genre
     * and friend facets when with_facets=true.
     */
    private Response list(Request req, String kind) {
        long me = req.userId();
        List<Long> genres = longs(req.queryList("genre_ids"));
        List<Long> owners = longs(req.queryList("friend_ids"));
        boolean own = !"false".equals(req.query("own"));
        Set<Long> visible = visibleOwners(me);
        List<ObjectNode> items = new ArrayList<>();
        for (ObjectNode seeded : store.all(kind)) {
            ObjectNode item = store.userView(me, kind, seeded);
            long owner = item.path("user_id").asLong();
            boolean ownerWanted = owners.isEmpty() ? (own || owner != me) : owners.contains(owner);
            if (!visible.contains(owner) || !ownerWanted
                    || !genres.isEmpty() && !anyIn(item.path("genre_ids"), genres)
                    || "false".equals(req.query("watched")) && watched(kind, item, me)
                    || "true".equals(req.query("currently_playing")) && !currentlyPlaying(kind, item)
                    || !SearchApi.matches(req, item)) {
                continue;
            }
            items.add(item);
        }
        Comparator<ObjectNode> order = sort(kind, req.query("sort_by"));
        if ("desc".equals(req.query("order"))) {
            order = order.reversed();
        }
        if ("true".equals(req.query("currently_playing_first"))) {
            order = Comparator.<ObjectNode, Boolean>comparing(i -> !currentlyPlaying(kind, i)).thenComparing(order);
        }
        items.sort(order);
        ObjectNode out = Store.MAPPER.createObjectNode();
        ArrayNode page = out.putArray(kind);
        for (ObjectNode item : page(req, items)) {
            page.add(itemJson(kind, item, me));
        }
        if ("true".equals(req.query("with_facets"))) {
            facets(out, kind, me, visible);
        }
        return Response.ok(out);
    }

    private Set<Long> visibleOwners(long me) {
        Set<Long> owners = new HashSet<>();
        owners.add(me);
        for (Store.Account friend : store.friendsOf(me)) {
            owners.add(friend.id());
        }
        return owners;
    }

    /** The item with its genres, owner flag and continue-watching state. */
    private ObjectNode itemJson(String kind, ObjectNode item, long me) {
        ObjectNode out = item.deepCopy();
        ArrayNode genres = out.putArray("genres");
        for (JsonNode id : item.path("genre_ids")) {
            ObjectNode genre = store.get("genres", id.asLong());
            if (genre != null) {
                genres.add(genre.deepCopy());
            }
        }
        out.put("is_owned", item.path("user_id").asLong() == me);
        out.put("currently_playing", currentlyPlaying(kind, item));
        return out;
    }

    /** The genres of the user's and friends' items with their counts, and the friends owning some. */
    private void facets(ObjectNode out, String kind, long me, Set<Long> visible) {
        Map<Long, Integer> counts = new LinkedHashMap<>();
        Set<Long> owners = new HashSet<>();
        for (ObjectNode item : store.all(kind)) {
            long owner = item.path("user_id").asLong();
            if (visible.contains(owner)) {
                owners.add(owner);
                for (JsonNode id : item.path("genre_ids")) {
                    counts.merge(id.asLong(), 1, Integer::sum);
                }
            }
        }
        ArrayNode genres = out.putArray("genres");
        for (Map.Entry<Long, Integer> e : counts.entrySet()) {
            ObjectNode genre = store.get("genres", e.getKey());
            if (genre != null) {
                genres.add(genre.deepCopy().put("count", e.getValue()));
            }
        }
        ArrayNode friends = out.putArray("friends");
        for (Store.Account friend : store.friendsOf(me)) {
            if (owners.contains(friend.id())) {
                friends.addObject().set("user", store.userJson(friend.id(), false));
            }
        }
    }

    private Comparator<ObjectNode> sort(String kind, String sortBy) {
        if ("title".equals(sortBy)) {
            return Comparator.comparing(i -> i.path("name").asText().toLowerCase());
        }
        if ("release_date".equals(sortBy)) {
            return Comparator.comparing(i -> i.path("movies".equals(kind) ? "release_date" : "first_aired").asText());
        }
        return Comparator.comparing(i -> addedAt(kind, i));
    }

    /** When the newest file of a movie or show reached the library. */
    private String addedAt(String kind, ObjectNode item) {
        String key = "movies".equals(kind) ? "movie_id" : "show_id";
        String newest = "";
        for (ObjectNode c : store.all("contents")) {
            if (c.path(key).asLong() == item.path(key).asLong() && c.path("created_at").asText().compareTo(newest) > 0) {
                newest = c.path("created_at").asText();
            }
        }
        return newest;
    }

    /** A movie is watched when the user marked it so; a show when every episode is. */
    private boolean watched(String kind, ObjectNode item, long me) {
        if ("movies".equals(kind)) {
            return item.path("watched").asBoolean();
        }
        for (ObjectNode episode : store.all("episodes")) {
            if (episode.path("show_id").asLong() == item.path("show_id").asLong()
                    && !store.userView(me, "episodes", episode).path("watched").asBoolean()) {
                return false;
            }
        }
        return true;
    }

    /** Started and not finished, unless the user removed it from continue watching. */
    private boolean currentlyPlaying(String kind, ObjectNode item) {
        boolean started = item.path("paused_at").asInt() > 0 && !("movies".equals(kind) && item.path("watched").asBoolean());
        return item.path("continue_watching").asBoolean(started);
    }

    /**
     * PUT /api/movies/{id} or /api/shows/{id}: form (or query) like, watched and
     * currently_playing=false, which removes the item from the user's continue watching.
     */
    private Response put(Request req, String kind) {
        ObjectNode item = store.get(kind, req.pathLong("id"));
        if (item == null) {
            return Response.error(404, "not_found", "No such item " + req.pathParam("id"));
        }
        long me = req.userId();
        synchronized (store) {
            String like = req.param("like");
            if (like != null && Boolean.parseBoolean(like) != store.userView(me, kind, item).path("is_liked").asBoolean()) {
                store.setUserState(me, kind, item, "is_liked", BooleanNode.valueOf(Boolean.parseBoolean(like)));
                item.put("like_count", item.path("like_count").asInt() + (Boolean.parseBoolean(like) ? 1 : -1));
            }
            if (req.param("watched") != null) {
                store.setUserState(me, kind, item, "watched", BooleanNode.valueOf(Boolean.parseBoolean(req.param("watched"))));
            }
            if (req.param("currently_playing") != null) {
                store.setUserState(me, kind, item, "continue_watching", BooleanNode.valueOf(Boolean.parseBoolean(req.param("currently_playing"))));
            }
        }
        return Response.ok(itemJson(kind, store.userView(me, kind, item), me));
    }

    /**
     * GET /api/movies/cover_missing or /api/shows/cover_missing: the user's video files under the
     * movies or TV-shows root folder that are linked to no movie or episode.
     */
    private Response unrecognized(Request req, String rootKey) {
        List<ObjectNode> files = new ArrayList<>();
        collect(store.account(req.userId()).cid(rootKey), files);
        files.removeIf(c -> !"VideoContent".equals(c.path("type").asText()) || c.hasNonNull("media_type"));
        ObjectNode out = Store.MAPPER.createObjectNode();
        out.putArray("contents").addAll(copies(page(req, files)));
        return Response.ok(out);
    }

    private void collect(long folder, List<ObjectNode> out) {
        for (ObjectNode c : store.children(folder)) {
            out.add(c);
            if ("CollectionContent".equals(c.path("type").asText())) {
                collect(c.path("id").asLong(), out);
            }
        }
    }

    /**
     * GET /api/library?parent_id: the contents of one of the user's folders, of the given types,
     * sorted by sort_by (title or created_at) and order, one page.
     */
    private Response library(Request req) {
        long parent = Long.parseLong(req.query("parent_id") == null ? "0" : req.query("parent_id"));
        List<String> types = req.queryList("types");
        List<ObjectNode> contents = store.children(parent);
        contents.removeIf(c -> c.path("user_id").asLong() != req.userId()
                || !types.isEmpty() && !types.contains(c.path("type").asText()));
        Comparator<ObjectNode> order = Comparator.comparing(
                c -> "created_at".equals(req.query("sort_by")) ? c.path("created_at").asText() : c.path("title").asText().toLowerCase());
        contents.sort("desc".equals(req.query("order")) ? order.reversed() : order);
        ObjectNode out = Store.MAPPER.createObjectNode();
        ArrayNode library = out.putArray("library");
        for (ObjectNode c : page(req, contents)) {
            library.add(contentJson(c));
        }
        return Response.ok(out);
    }

    /** A library file with the movie, or the show and episode, it was recognized as. */
    ObjectNode contentJson(ObjectNode content) {
        ObjectNode out = content.deepCopy();
        String type = content.path("media_type").asText();
        if ("movie".equals(type) || "episode".equals(type)) {
            ObjectNode metadata = out.putObject("media_metadata");
            String[][] links = "movie".equals(type) ? new String[][]{{"movie", "movies", "movie_id"}}
                    : new String[][]{{"show", "shows", "show_id"}, {"episode", "episodes", "episode_id"}};
            for (String[] link : links) {
                ObjectNode item = store.get(link[1], content.path(link[2]).asLong());
                if (item != null) {
                    metadata.set(link[0], item.deepCopy());
                }
            }
        }
        return out;
    }

    private static List<ObjectNode> page(Request req, List<ObjectNode> items) {
        int perPage = req.queryInt("per_page", 25);
        int from = Math.max(0, (req.queryInt("page", 1) - 1) * perPage);
        return items.subList(Math.min(from, items.size()), Math.min(from + perPage, items.size()));
    }

    private static List<JsonNode> copies(List<ObjectNode> items) {
        List<JsonNode> out = new ArrayList<>();
        for (ObjectNode item : items) {
            out.add(item.deepCopy());
        }
        return out;
    }

    private static List<Long> longs(List<String> values) {
        List<Long> out = new ArrayList<>();
        for (String v : values) {
            out.add(Long.parseLong(v.trim()));
        }
        return out;
    }

    private static boolean anyIn(JsonNode ids, List<Long> wanted) {
        for (JsonNode id : ids) {
            if (wanted.contains(id.asLong())) {
                return true;
            }
        }
        return false;
    }
}
