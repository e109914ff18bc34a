package stubs.server;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Photos area of the stub service: the photo stream (the photos and personal videos of the user's
 * and the friends' mobile-upload folders, newest first, paged around a pivot and grouped by month)
 * and the generic single-content answer used by the viewer, the downloads and the players.
 */
public class PhotosApi {
    private static final int MAX_SIZE = 100;

    private final Store store;

    public PhotosApi(Store store) {
        this.store = store;
    }

    public void register(Router router) {
        router.auth("GET", "/api/photostream", this::photostream)
              .auth("GET", "/api/contents/{id}", this::content);
    }

    /** GET /api/contents/{id}: {"content": Content with its owner and what it was recognized as} if the caller may see it. */
    private Response content(Request req) {
        ObjectNode c = store.get("contents", req.pathLong("id"));
        if (c == null || !visible(c, req.userId())) {
            return Response.error(404, "not_found", "No content " + req.pathParam("id"));
        }
        ObjectNode out = Store.MAPPER.createObjectNode();
        out.set("content", withOwner(new VideoApi(store).contentJson(store.userView(req.userId(), "contents", c))));
        return Response.ok(out);
    }

    /**
     * GET /api/photostream?size=N|-N[&pivot_value=v|&pivot_date=d][&with_facets=true][&friends=[..]]
     * [&own=false][&order=asc|desc]. A positive size gives the N items after the pivot in stream
     * order, a negative one the N items before it; a pivot date starts the page at the first item
     * older than that date.
     */
    private Response photostream(Request req) {
        List<ObjectNode> stream = stream(req);
        boolean asc = "asc".equalsIgnoreCase(req.query("order"));
        int size = req.queryInt("size", 30);
        int count = Math.min(MAX_SIZE, Math.abs(size));
        String pivotValue = req.query("pivot_value");
        String pivotDate = req.query("pivot_date");
        int from;
        int to;
        if (pivotValue != null || pivotDate != null) {
            long pivot;
            try {
                pivot = pivotValue != null ? Long.parseLong(pivotValue.trim()) : epochSeconds(pivotDate.trim());
            } catch (NumberFormatException | DateTimeParseException e) {
                return Response.error(422, "validation_failed", "Bad pivot " + (pivotValue != null ? pivotValue : pivotDate));
            }
            // first index strictly after the pivot in stream order (a date pivot is itself exclusive too)
            int after = 0;
            while (after < stream.size() && !isAfter(sortValue(stream.get(after)), pivot, asc)) {
                after++;
            }
            if (size < 0) {
                int before = after;
                while (before > 0 && sortValue(stream.get(before - 1)) == pivot && pivotValue != null) {
                    before--;
                }
                to = before;
                from = Math.max(0, to - count);
            } else {
                from = after;
                to = Math.min(stream.size(), from + count);
            }
        } else {
            from = 0;
            to = Math.min(stream.size(), count);
        }

        ObjectNode out = Store.MAPPER.createObjectNode();
        ArrayNode results = out.putArray("results");
        Map<String, ArrayNode> months = new LinkedHashMap<>();
        for (ObjectNode c : stream.subList(from, to)) {
            months.computeIfAbsent(month(c), m -> Store.MAPPER.createArrayNode()).add(withOwner(c));
        }
        for (Map.Entry<String, ArrayNode> m : months.entrySet()) {
            ObjectNode r = results.addObject();
            r.put("date", m.getKey());
            r.put("count_partial", m.getValue().size());
            r.set("contents", m.getValue());
        }
        if ("true".equalsIgnoreCase(req.query("with_facets"))) {
            Map<String, Integer> all = new LinkedHashMap<>();
            for (ObjectNode c : stream) {
                all.merge(month(c), 1, Integer::sum);
            }
            ArrayNode dates = out.putObject("facets").putArray("all_dates");
            for (Map.Entry<String, Integer> m : all.entrySet()) {
                dates.addObject().put("term", m.getKey()).put("count", m.getValue());
            }
        }
        return Response.ok(out);
    }

    /** The caller's stream after the owner filters, sorted by sort value (newest first unless asc). */
    private List<ObjectNode> stream(Request req) {
        long me = req.userId();
        List<Long> owners = new ArrayList<>();
        List<String> friends = req.queryList("friends");
        if (!friends.isEmpty()) {
            for (String f : friends) {
                try {
                    owners.add(Long.parseLong(f));
                } catch (NumberFormatException e) {
                    // not an id: matches no one
                }
            }
        } else {
            if (!"false".equalsIgnoreCase(req.query("own"))) {
                owners.add(me);
            }
            for (Store.Account f : store.friendsOf(me)) {
                owners.add(f.id());
            }
        }
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode c : store.all("contents")) {
            long owner = c.path("user_id").asLong();
            if (owners.contains(owner) && inStream(c) && visible(c, me)) {
                out.add(c);
            }
        }
        Comparator<ObjectNode> order = Comparator.comparingLong(PhotosApi::sortValue)
                .thenComparingLong(c -> c.path("id").asLong());
        out.sort("asc".equalsIgnoreCase(req.query("order")) ? order : order.reversed());
        return out;
    }

    /** A photo, or a video with no movie or episode link, under its owner's mobile-upload folder. */
    private boolean inStream(ObjectNode c) {
        String type = c.path("type").asText();
        boolean personal = "ImageContent".equals(type) || ("VideoContent".equals(type) && !c.hasNonNull("media_type"));
        Store.Account owner = store.account(c.path("user_id").asLong());
        if (!personal || owner == null) {
            return false;
        }
        long uploads = owner.cid("mobile_uploads");
        long parent = c.path("parent_id").asLong();
        for (int depth = 0; parent > 0 && depth < 32; depth++) {
            if (parent == uploads) {
                return true;
            }
            ObjectNode folder = store.get("contents", parent);
            parent = folder == null ? 0 : folder.path("parent_id").asLong();
        }
        return false;
    }

    /** Own contents, and friends' contents that are not private. */
    private boolean visible(ObjectNode c, long userId) {
        long owner = c.path("user_id").asLong();
        if (owner == userId) {
            return true;
        }
        Store.Account a = store.account(userId);
        return a != null && a.friendIds().contains(owner) && !"private".equals(c.path("permission_type").asText("private"));
    }

    private ObjectNode withOwner(ObjectNode c) {
        ObjectNode copy = c.deepCopy();
        ObjectNode owner = store.userJson(c.path("user_id").asLong(), false);
        if (owner != null) {
            copy.set("user", owner);
        }
        return copy;
    }

    private static boolean isAfter(long value, long pivot, boolean asc) {
        return asc ? value > pivot : value < pivot;
    }

    static long sortValue(ObjectNode c) {
        return c.path("cron_sort_value").asLong();
    }

    /** The first day of the item's month, as the facet term "YYYY-MM-01T00:00:00Z" (also the result date). */
    private static String month(ObjectNode c) {
        return Instant.ofEpochSecond(sortValue(c)).atOffset(ZoneOffset.UTC).toLocalDate().withDayOfMonth(1) + "T00:00:00Z";
    }

    private static long epochSeconds(String date) {
        if (date.length() <= 10) {
            return LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        }
        return Instant.parse(date).getEpochSecond();
    }
}
