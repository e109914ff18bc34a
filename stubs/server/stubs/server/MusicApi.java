package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * The music API: album, artist, playlist and track lists (paged, filtered by sort_by, order,
 * genre_ids, friend_ids and query, with genre and friend facets on request), their details, an album's
 * tracks, an artist's albums, a playlist's items, the unrecognized audio files and the close of a
 * friend's stream. A user sees the tracks of their own library and of their friends'; albums,
 * artists and playlists show through those tracks.
 */
public class MusicApi {
    private static final JsonNodeFactory JSON = JsonNodeFactory.instance;

    private final Store store;
    private final PlaybackApi playbacks;

    MusicApi(Store store, PlaybackApi playbacks) {
        this.store = store;
        this.playbacks = playbacks;
    }

    public static void register(Router router, Store store, PlaybackApi playbacks) {
        MusicApi api = new MusicApi(store, playbacks);
        router.auth("GET", "/api/albums", api::albums)
              .auth("GET", "/api/albums/{id}", api::album)
              .auth("GET", "/api/albums/{id}/tracks", api::albumTracks)
              .auth("GET", "/api/artists", api::artists)
              .auth("GET", "/api/artists/{id}", api::artist)
              .auth("GET", "/api/artists/{id}/albums", api::artistAlbums)
              .auth("GET", "/api/playlists", api::playlists)
              .auth("GET", "/api/playlists/{id}/items", api::playlistItems)
              .auth("GET", "/api/tracks", api::tracks)
              .auth("GET", "/api/tracks/cover_missing", api::unrecognized)
              .auth("GET", "/api/tracks/{id}", api::track)
              .auth("PUT", "/api/playbacks/{id}", api::closePlayback);
    }

    // ---- what a user sees ---------------------------------------------------------------------

    private Set<Long> owners(long userId) {
        Set<Long> ids = new LinkedHashSet<>();
        ids.add(userId);
        for (Store.Account a : store.friendsOf(userId)) {
            ids.add(a.id());
        }
        return ids;
    }

    private List<ObjectNode> visibleTracks(long userId) {
        Set<Long> owners = owners(userId);
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode t : store.all("tracks")) {
            if (owners.contains(t.path("user_id").asLong())) {
                out.add(t);
            }
        }
        return out;
    }

    private List<ObjectNode> tracksWhere(long userId, String key, long id) {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode t : visibleTracks(userId)) {
            if (t.path(key).asLong() == id) {
                out.add(t);
            }
        }
        return out;
    }

    private static Set<Long> ownersOf(List<ObjectNode> tracks) {
        Set<Long> ids = new LinkedHashSet<>();
        for (ObjectNode t : tracks) {
            ids.add(t.path("user_id").asLong());
        }
        return ids;
    }

    private Set<Long> genresOf(List<ObjectNode> tracks) {
        Set<Long> ids = new LinkedHashSet<>();
        for (ObjectNode t : tracks) {
            ObjectNode album = store.get("albums", t.path("album_id").asLong());
            for (JsonNode g : album == null ? JSON.arrayNode() : album.path("genre_ids")) {
                ids.add(g.asLong());
            }
        }
        return ids;
    }

    private List<ObjectNode> playlistTracks(long userId, ObjectNode playlist) {
        List<ObjectNode> out = new ArrayList<>();
        Set<Long> owners = owners(userId);
        for (JsonNode id : playlist.path("item_ids")) {
            ObjectNode t = store.get("tracks", id.asLong());
            if (t != null && owners.contains(t.path("user_id").asLong())) {
                out.add(t);
            }
        }
        return out;
    }

    /** A listed item with the tracks it shows through. */
    private static final class Item {
        final ObjectNode node;
        final List<ObjectNode> tracks;

        Item(ObjectNode node, List<ObjectNode> tracks) {
            this.node = node;
            this.tracks = tracks;
        }
    }

    private List<Item> albumItems(long userId, long artistId) {
        List<Item> out = new ArrayList<>();
        for (ObjectNode a : store.all("albums")) {
            List<ObjectNode> tracks = tracksWhere(userId, "album_id", a.path("id").asLong());
            if (!tracks.isEmpty() && (artistId <= 0 || a.path("artist_id").asLong() == artistId)) {
                out.add(new Item(a, tracks));
            }
        }
        return out;
    }

    private List<Item> artistItems(long userId) {
        List<Item> out = new ArrayList<>();
        for (ObjectNode a : store.all("artists")) {
            List<ObjectNode> tracks = tracksWhere(userId, "artist_id", a.path("id").asLong());
            if (!tracks.isEmpty()) {
                out.add(new Item(a, tracks));
            }
        }
        return out;
    }

    private List<Item> playlistItemsOf(long userId, String type) {
        Set<Long> owners = owners(userId);
        List<Item> out = new ArrayList<>();
        for (ObjectNode p : store.all("playlists")) {
            if (owners.contains(p.path("user_id").asLong()) && type.equals(p.path("type").asText("track"))) {
                out.add(new Item(p, "track".equals(type) ? playlistTracks(userId, p) : new ArrayList<ObjectNode>()));
            }
        }
        return out;
    }

    private List<Item> trackItems(long userId) {
        List<Item> out = new ArrayList<>();
        for (ObjectNode t : visibleTracks(userId)) {
            List<ObjectNode> one = new ArrayList<>();
            one.add(t);
            out.add(new Item(t, one));
        }
        return out;
    }

    // ---- lists --------------------------------------------------------------------------------

    /**
     * Filters (genre_ids, friend_ids, query), sorts (sort_by, order) and pages (page/per_page or
     * offset/number) the items; adds the genre and friend facets of the unfiltered items when
     * with_facets=true.
     */
    private ObjectNode list(Request req, List<Item> items, String key, Function<Item, ObjectNode> json) {
        List<String> genres = req.queryList("genre_ids");
        List<String> friends = req.queryList("friend_ids");
        List<Item> kept = new ArrayList<>();
        for (Item item : items) {
            if (!genres.isEmpty() && !intersects(genresOf(item.tracks), genres)) {
                continue;
            }
            if (!friends.isEmpty() && !intersects(ownersOf(item.tracks), friends) || !SearchApi.matches(req, item.node)) {
                continue;
            }
            kept.add(item);
        }
        kept.sort(order(req.query("sort_by")));
        if ("desc".equalsIgnoreCase(req.query("order"))) {
            java.util.Collections.reverse(kept);
        }
        ObjectNode out = JSON.objectNode();
        ArrayNode list = out.putArray(key);
        for (Item item : page(req, kept)) {
            list.add(json.apply(item));
        }
        if ("true".equals(req.query("with_facets"))) {
            facets(req.userId(), items, out);
        }
        return out;
    }

    private static boolean intersects(Set<Long> ids, List<String> wanted) {
        for (String w : wanted) {
            try {
                if (ids.contains(Long.parseLong(w))) {
                    return true;
                }
            } catch (NumberFormatException e) {
                // not an id
            }
        }
        return false;
    }

    private Comparator<Item> order(String sortBy) {
        Comparator<Item> byName = Comparator.comparing(i -> i.node.path("name").asText("").toLowerCase());
        if ("release_date".equals(sortBy)) {
            return Comparator.comparing((Item i) -> i.node.path("release_date").asText("")).thenComparing(byName);
        }
        if ("new_content".equals(sortBy) || "created_at".equals(sortBy)) {
            return Comparator.comparing((Item i) -> added(i.tracks)).thenComparing(byName);
        }
        if ("title".equals(sortBy) || "name".equals(sortBy)) {
            return byName;
        }
        return (a, b) -> 0;
    }

    /** When the newest file of the tracks was added. */
    private String added(List<ObjectNode> tracks) {
        String last = "";
        for (ObjectNode t : tracks) {
            for (JsonNode c : t.path("content_ids")) {
                ObjectNode content = store.get("contents", c.asLong());
                String at = content == null ? "" : content.path("created_at").asText("");
                last = at.compareTo(last) > 0 ? at : last;
            }
        }
        return last;
    }

    private static <T> List<T> page(Request req, List<T> items) {
        int from;
        int size;
        if (req.query("offset") != null || req.query("number") != null) {
            from = Math.max(0, req.queryInt("offset", 0));
            size = req.queryInt("number", 25);
        } else {
            size = req.queryInt("per_page", 25);
            from = Math.max(0, req.queryInt("page", 1) - 1) * size;
        }
        return from >= items.size() ? new ArrayList<T>() : items.subList(from, Math.min(items.size(), from + Math.max(0, size)));
    }

    /** genres: [{id, name, count}] over the items; friends: the other owners, as users. */
    private void facets(long userId, List<Item> items, ObjectNode out) {
        ArrayNode genres = out.putArray("genres");
        for (ObjectNode g : store.all("genres")) {
            int count = 0;
            for (Item item : items) {
                count += genresOf(item.tracks).contains(g.path("id").asLong()) ? 1 : 0;
            }
            if (count > 0) {
                genres.addObject().put("id", g.path("id").asLong()).put("name", g.path("name").asText()).put("count", count);
            }
        }
        Set<Long> owners = new LinkedHashSet<>();
        for (Item item : items) {
            owners.addAll(ownersOf(item.tracks));
        }
        owners.remove(userId);
        ArrayNode friends = out.putArray("friends");
        for (Long id : owners) {
            friends.add(store.userJson(id, false));
        }
    }

    private Response albums(Request req) {
        return Response.ok(list(req, albumItems(req.userId(), 0), "albums", i -> albumJson(req.userId(), i.node, i.tracks)));
    }

    private Response artists(Request req) {
        return Response.ok(list(req, artistItems(req.userId()), "artists", i -> artistJson(req.userId(), i.node, i.tracks)));
    }

    private Response playlists(Request req) {
        String type = req.query("type") == null ? "track" : req.query("type");
        return Response.ok(list(req, playlistItemsOf(req.userId(), type), "playlists", i -> playlistJson(req.userId(), i.node, i.tracks)));
    }

    private Response tracks(Request req) {
        ObjectNode out = list(req, trackItems(req.userId()), "tracks", i -> trackJson(req.userId(), i.node, true));
        out.put("track_count", visibleTracks(req.userId()).size());
        return Response.ok(out);
    }

    /** The user's and friends' audio files that no track was recognised for. */
    private Response unrecognized(Request req) {
        Set<Long> owners = owners(req.userId());
        List<ObjectNode> files = new ArrayList<>();
        for (ObjectNode c : store.all("contents")) {
            if ("AudioContent".equals(c.path("type").asText()) && !c.hasNonNull("media_type")
                    && owners.contains(c.path("user_id").asLong())
                    && (c.path("user_id").asLong() == req.userId() || !"private".equals(c.path("permission_type").asText()))) {
                files.add(c);
            }
        }
        files.sort(Comparator.comparing((ObjectNode c) -> c.path("created_at").asText()).reversed());
        ObjectNode out = JSON.objectNode();
        ArrayNode list = out.putArray("contents");
        for (ObjectNode c : page(req, files)) {
            list.add(c.deepCopy());
        }
        Set<Long> others = new LinkedHashSet<>();
        for (ObjectNode c : files) {
            others.add(c.path("user_id").asLong());
        }
        others.remove(req.userId());
        ArrayNode friends = out.putArray("friends");
        for (Long id : others) {
            friends.add(store.userJson(id, false));
        }
        out.putArray("genres");
        return Response.ok(out);
    }

    // ---- details ------------------------------------------------------------------------------

    private Response album(Request req) {
        ObjectNode album = store.get("albums", req.pathLong("id"));
        List<ObjectNode> tracks = tracksWhere(req.userId(), "album_id", req.pathLong("id"));
        if (album == null || tracks.isEmpty()) {
            return Response.error(404, "not_found", "No album " + req.pathParam("id"));
        }
        return Response.ok(albumJson(req.userId(), album, tracks));
    }

    Response albumTracks(Request req) {
        List<ObjectNode> tracks = tracksWhere(req.userId(), "album_id", req.pathLong("id"));
        if (store.get("albums", req.pathLong("id")) == null || tracks.isEmpty()) {
            return Response.error(404, "not_found", "No album " + req.pathParam("id"));
        }
        tracks.sort(Comparator.comparingInt((ObjectNode t) -> t.path("disc").asInt()).thenComparingInt(t -> t.path("position").asInt()));
        ObjectNode out = JSON.objectNode();
        out.put("track_count", tracks.size());
        ArrayNode list = out.putArray("tracks");
        for (ObjectNode t : page(req, tracks)) {
            list.add(trackJson(req.userId(), t, true));
        }
        return Response.ok(out);
    }

    private Response artist(Request req) {
        ObjectNode artist = store.get("artists", req.pathLong("id"));
        List<ObjectNode> tracks = tracksWhere(req.userId(), "artist_id", req.pathLong("id"));
        if (artist == null || tracks.isEmpty()) {
            return Response.error(404, "not_found", "No artist " + req.pathParam("id"));
        }
        ObjectNode out = artistJson(req.userId(), artist, tracks);
        ArrayNode albums = out.putArray("albums");
        for (Item album : albumItems(req.userId(), req.pathLong("id"))) {
            albums.add(albumJson(req.userId(), album.node, album.tracks));
        }
        return Response.ok(out);
    }

    private Response artistAlbums(Request req) {
        if (store.get("artists", req.pathLong("id")) == null) {
            return Response.error(404, "not_found", "No artist " + req.pathParam("id"));
        }
        return Response.ok(list(req, albumItems(req.userId(), req.pathLong("id")), "albums", i -> albumJson(req.userId(), i.node, i.tracks)));
    }

    Response playlistItems(Request req) {
        ObjectNode playlist = store.get("playlists", req.pathLong("id"));
        if (playlist == null || !owners(req.userId()).contains(playlist.path("user_id").asLong())) {
            return Response.error(404, "not_found", "No playlist " + req.pathParam("id"));
        }
        ObjectNode out = JSON.objectNode();
        ArrayNode list = out.putArray("items");
        String type = playlist.path("type").asText("track");
        if (req.query("type") != null && !req.query("type").equals(type)) {
            return Response.ok(out);
        }
        List<ObjectNode> items = new ArrayList<>();
        if ("track".equals(type)) {
            items = playlistTracks(req.userId(), playlist);
        } else {
            for (JsonNode id : playlist.path("item_ids")) {
                ObjectNode item = store.get("movie".equals(type) ? "movies" : "shows", id.asLong());
                if (item != null) {
                    items.add(item);
                }
            }
        }
        for (ObjectNode item : page(req, items)) {
            list.add("track".equals(type) ? trackJson(req.userId(), item, true) : item.deepCopy());
        }
        return Response.ok(out);
    }

    private Response track(Request req) {
        ObjectNode t = store.get("tracks", req.pathLong("id"));
        if (t == null || !owners(req.userId()).contains(t.path("user_id").asLong())) {
            return Response.error(404, "not_found", "No track " + req.pathParam("id"));
        }
        return Response.ok(trackJson(req.userId(), t, true));
    }

    /** PUT /api/playbacks/{content id}, form playback_action=CLOSE: ends the user's open playback. */
    private Response closePlayback(Request req) {
        String action = req.param("playback_action");
        if (!"CLOSE".equalsIgnoreCase(action)) {
            return Response.error(422, "validation_failed", "playback_action must be CLOSE");
        }
        int closed = playbacks.close(req.userId(), req.pathLong("id"));
        if (closed == 0) {
            return Response.error(404, "not_found", "No open playback of content " + req.pathParam("id"));
        }
        ObjectNode out = JSON.objectNode();
        out.put("content_id", req.pathLong("id"));
        out.put("closed", closed);
        return Response.ok(out);
    }

    // ---- JSON ---------------------------------------------------------------------------------

    private ObjectNode artistJson(long userId, ObjectNode artist, List<ObjectNode> tracks) {
        ObjectNode n = JSON.objectNode();
        for (String key : new String[]{"id", "name", "description", "cover", "covers"}) {
            if (artist.has(key)) {
                n.set(key, artist.get(key).deepCopy());
            }
        }
        if (tracks != null) {
            Set<Long> albums = new LinkedHashSet<>();
            for (ObjectNode t : tracks) {
                albums.add(t.path("album_id").asLong());
            }
            n.put("track_count", tracks.size());
            n.put("album_count", albums.size());
            n.put("is_owned", ownersOf(tracks).contains(userId));
        }
        return n;
    }

    private ObjectNode albumJson(long userId, ObjectNode album, List<ObjectNode> tracks) {
        ObjectNode n = JSON.objectNode();
        for (String key : new String[]{"id", "name", "release_date", "cover", "covers", "artist_id", "is_liked"}) {
            if (album.has(key)) {
                n.set(key, album.get(key).deepCopy());
            }
        }
        ObjectNode artist = store.get("artists", album.path("artist_id").asLong());
        if (artist != null) {
            n.set("artist", artistJson(userId, artist, null));
        }
        if (tracks != null) {
            Set<Long> owners = ownersOf(tracks);
            n.put("track_count", tracks.size());
            n.put("is_owned", owners.contains(userId));
            owners.remove(userId);
            ArrayNode friends = n.putArray("friend_owner_ids");
            for (Long id : owners) {
                friends.add(id);
            }
        }
        return n;
    }

    private ObjectNode playlistJson(long userId, ObjectNode playlist, List<ObjectNode> tracks) {
        ObjectNode n = JSON.objectNode();
        n.put("id", playlist.path("id").asLong());
        n.put("name", playlist.path("name").asText());
        n.put("is_liked", playlist.path("is_liked").asBoolean());
        n.put("is_owned", playlist.path("user_id").asLong() == userId);
        n.putArray("owner_ids").add(playlist.path("user_id").asLong());
        n.put("item_count", "track".equals(playlist.path("type").asText("track")) ? tracks.size() : playlist.path("item_ids").size());
        long duration = 0;
        Set<String> covers = new LinkedHashSet<>();
        for (ObjectNode t : tracks) {
            duration += t.path("duration").asLong();
            ObjectNode album = store.get("albums", t.path("album_id").asLong());
            if (album != null && album.has("cover") && covers.size() < 4) {
                covers.add(album.get("cover").asText());
            }
        }
        n.put("duration", duration);
        ArrayNode list = n.putArray("covers");
        for (String c : covers) {
            list.add(c);
        }
        return n;
    }

    /** A track with its album, artist and audio files. */
    private ObjectNode trackJson(long userId, ObjectNode t, boolean withContents) {
        ObjectNode n = JSON.objectNode();
        for (String key : new String[]{"id", "name", "duration", "position", "disc", "is_liked", "artist_id", "album_id"}) {
            if (t.has(key)) {
                n.set(key, t.get(key).deepCopy());
            }
        }
        n.put("is_owned", t.path("user_id").asLong() == userId);
        ObjectNode album = store.get("albums", t.path("album_id").asLong());
        if (album != null) {
            if (album.has("cover")) {
                n.put("cover", album.get("cover").asText());
            }
            n.set("album", albumJson(userId, album, null));
        }
        ObjectNode artist = store.get("artists", t.path("artist_id").asLong());
        if (artist != null) {
            n.set("artist", artistJson(userId, artist, null));
        }
        if (withContents) {
            ArrayNode contents = n.putArray("contents");
            for (JsonNode id : t.path("content_ids")) {
                ObjectNode c = store.get("contents", id.asLong());
                if (c != null) {
                    contents.add(c.deepCopy());
                }
            }
        }
        return n;
    }
}
