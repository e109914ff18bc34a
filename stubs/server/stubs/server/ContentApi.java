package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The detail pages of the replacement API: a movie, a show with its seasons, one season's
 * episodes, the watched update of an episode, and the files (own and friends') a movie or
 * episode can be played from. Every answer is computed from the {@link Store} and the request.
 */
final class ContentApi {
    private final Store store;
    private final VideoApi video;

    ContentApi(Store store) {
        this.store = store;
        this.video = new VideoApi(store);
    }

    void register(Router router) {
        router.auth("GET", "/api/movies/{id}/sources", req -> sources(req, "movie_id"))
              .auth("GET", "/api/movies/{id}", this::movie)
              .auth("GET", "/api/shows/{id}/seasons/{n}", this::season)
              .auth("GET", "/api/shows/{id}", this::show)
              .auth("GET", "/api/episodes/{id}/sources", req -> sources(req, "episode_id"))
              .auth("PUT", "/api/episodes/{id}", this::putEpisode);
    }

    /** GET /api/movies/{id}: the bare movie with its genres, owner flag and visible files. */
    private Response movie(Request req) {
        ObjectNode movie = store.get("movies", req.pathLong("id"));
        if (movie == null) {
            return Response.error(404, "not_found", "No such movie " + req.pathParam("id"));
        }
        ObjectNode out = withGenres("movies", movie, req.userId());
        out.putArray("contents").addAll(files(req.userId(), "movie_id", movie.path("movie_id").asLong()));
        return Response.ok(out);
    }

    /** GET /api/shows/{id}[?seasons=[n]]: {"show": the show with its seasons, numbers and counts}. */
    private Response show(Request req) {
        ObjectNode show = store.get("shows", req.pathLong("id"));
        if (show == null) {
            return Response.error(404, "not_found", "No such show " + req.pathParam("id"));
        }
        long showId = show.path("show_id").asLong();
        ObjectNode out = withGenres("shows", show, req.userId());
        Set<Integer> numbers = new TreeSet<>();
        for (ObjectNode episode : episodes(showId, -1)) {
            numbers.add(episode.path("season_number").asInt());
        }
        String wanted = req.query("seasons");
        ArrayNode seasons = out.putArray("seasons");
        ArrayNode seasonNumbers = out.putArray("season_numbers");
        ObjectNode counts = out.putObject("episode_counts");
        int episodeCount = 0;
        for (int n : numbers) {
            List<ObjectNode> episodes = episodes(showId, n);
            seasonNumbers.add(n);
            counts.put(String.valueOf(n), episodes.size());
            episodeCount += episodes.size();
            if (wanted == null || wanted.replaceAll("[\\[\\] ]", "").equals(String.valueOf(n))) {
                seasons.add(seasonJson(req.userId(), showId, n));
            }
        }
        out.put("episodes_count", episodeCount);
        ObjectNode body = Store.MAPPER.createObjectNode();
        body.set("show", out);
        return Response.ok(body);
    }

    /** GET /api/shows/{id}/seasons/{n}: the bare season with its episodes. */
    private Response season(Request req) {
        long showId = req.pathLong("id");
        int n = (int) req.pathLong("n");
        if (store.get("shows", showId) == null || episodes(showId, n).isEmpty()) {
            return Response.error(404, "not_found", "No such season " + req.pathParam("n"));
        }
        return Response.ok(seasonJson(req.userId(), showId, n));
    }

    /** PUT /api/episodes/{id}: form (or query) watched. */
    private Response putEpisode(Request req) {
        ObjectNode episode = store.get("episodes", req.pathLong("id"));
        if (episode == null) {
            return Response.error(404, "not_found", "No such episode " + req.pathParam("id"));
        }
        if (req.param("watched") != null) {
            store.setUserState(req.userId(), "episodes", episode, "watched", BooleanNode.valueOf(Boolean.parseBoolean(req.param("watched"))));
        }
        return Response.ok(store.userView(req.userId(), "episodes", episode));
    }

    /** GET /api/movies/{id}/sources or /api/episodes/{id}/sources: {"contents": the visible files}. */
    private Response sources(Request req, String key) {
        ObjectNode out = Store.MAPPER.createObjectNode();
        out.putArray("contents").addAll(files(req.userId(), key, req.pathLong("id")));
        return Response.ok(out);
    }

    private ObjectNode seasonJson(long me, long showId, int n) {
        ObjectNode season = Store.MAPPER.createObjectNode();
        season.put("season_number", n);
        List<ObjectNode> episodes = episodes(showId, n);
        ArrayNode list = season.putArray("episodes");
        boolean available = false;
        for (ObjectNode episode : episodes) {
            ObjectNode e = store.userView(me, "episodes", episode);
            ArrayNode contents = files(me, "episode_id", episode.path("episode_id").asLong());
            available |= contents.size() > 0;
            e.putArray("contents").addAll(contents);
            list.add(e);
        }
        season.put("is_available", available);
        return season;
    }

    private List<ObjectNode> episodes(long showId, int season) {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode episode : store.all("episodes")) {
            if (episode.path("show_id").asLong() == showId && (season < 0 || episode.path("season_number").asInt() == season)) {
                out.add(episode);
            }
        }
        out.sort((a, b) -> Integer.compare(a.path("episode_number").asInt(), b.path("episode_number").asInt()));
        return out;
    }

    /** The files of the user and the friends linked to that movie or episode, with their owner. */
    private ArrayNode files(long me, String key, long id) {
        Set<Long> owners = new TreeSet<>();
        owners.add(me);
        for (Store.Account friend : store.friendsOf(me)) {
            owners.add(friend.id());
        }
        ArrayNode out = Store.MAPPER.createArrayNode();
        for (ObjectNode c : store.all("contents")) {
            long owner = c.path("user_id").asLong();
            if (c.path(key).asLong() == id && owners.contains(owner)) {
                ObjectNode file = video.contentJson(store.userView(me, "contents", c));
                file.put("is_owned", owner == me);
                file.set("user", store.userJson(owner, false));
                out.add(file);
            }
        }
        return out;
    }

    private ObjectNode withGenres(String kind, ObjectNode item, long me) {
        ObjectNode out = store.userView(me, kind, item);
        ArrayNode genres = out.putArray("genres");
        for (JsonNode id : item.path("genre_ids")) {
            ObjectNode genre = store.get("genres", id.asLong());
            if (genre != null) {
                genres.add(genre.deepCopy());
            }
        }
        out.put("is_owned", item.path("user_id").asLong() == me);
        return out;
    }
}
