package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory state of the stub service, seeded from the JSON files of the data folder: accounts
 * (users.json), the media library (library.json) and the published app versions
 * (app_version.json). Also holds the access tokens issued by logins and the recorded
 * forgot-password requests. All methods are synchronized on the store.
 */
public class Store {
    static final ObjectMapper MAPPER = new ObjectMapper();

    /** Library kinds and the key holding each item's id. */
    public static final String[][] KINDS = {
        {"genres", "id"}, {"movies", "movie_id"}, {"shows", "show_id"}, {"episodes", "episode_id"},
        {"artists", "id"}, {"albums", "id"}, {"tracks", "id"}, {"playlists", "id"}, {"contents", "id"}
    };

    /** User keys holding root folder ids, and the folder titles. */
    static final String[][] ROOT_FOLDERS = {
        {"movies_cid", "Movies"}, {"tvshows_cid", "TV Shows"}, {"audios_cid", "Music"},
        {"mobile_uploads", "Mobile uploads"}, {"documents_cid", "Documents"}, {"books_cid", "Books"}
    };

    private static final String[] PROFILE_KEYS = {
        "id", "first_name", "last_name", "username", "email", "created_at", "avatar_url",
        "audios_cid", "books_cid", "documents_cid", "mobile_uploads", "movies_cid", "tvshows_cid"
    };

    /** An account: public profile plus credentials and friend ids. */
    public static final class Account {
        final ObjectNode profile;
        final ObjectNode subscription;
        String password;
        String facebookToken;
        final List<Long> friendIds = new ArrayList<>();

        Account(ObjectNode profile, ObjectNode subscription) {
            this.profile = profile;
            this.subscription = subscription;
        }

        public long id() {
            return profile.path("id").asLong();
        }

        public String email() {
            return profile.path("email").asText(null);
        }

        public String username() {
            return profile.path("username").asText(null);
        }

        public String password() {
            return password;
        }

        public String facebookToken() {
            return facebookToken;
        }

        public List<Long> friendIds() {
            return new ArrayList<>(friendIds);
        }

        public String planName() {
            return subscription.path("plan_name").asText(null);
        }

        public long cid(String key) {
            return profile.path(key).asLong();
        }
    }

    /** Tokens handed out by one login. */
    public static final class Session {
        public final long userId;
        public final String accessToken;
        public final String refreshToken;
        public final String authToken;
        public final long createdAt = System.currentTimeMillis();

        Session(long userId, String accessToken, String refreshToken, String authToken) {
            this.userId = userId;
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.authToken = authToken;
        }
    }

    /** One call of the forgot-password endpoint for a known account. */
    public static final class ForgotPasswordRequest {
        public final String email;
        public final long userId;
        public final long time = System.currentTimeMillis();

        ForgotPasswordRequest(String email, long userId) {
            this.email = email;
            this.userId = userId;
        }

        @Override
        public String toString() {
            return email + "#" + userId;
        }
    }

    private final Media media;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final List<ForgotPasswordRequest> forgotRequests = new ArrayList<>();
    private final Map<String, LinkedHashMap<Long, ObjectNode>> library = new LinkedHashMap<>();
    private final ObjectNode defaultSubscription;
    private final ObjectNode appVersion;
    private long nextUserId;
    private long nextContentId;

    public Store(Path dataDir, Media media) throws IOException {
        this.media = media;
        JsonNode users = MAPPER.readTree(dataDir.resolve("users.json").toFile());
        JsonNode lib = MAPPER.readTree(dataDir.resolve("library.json").toFile());
        Path versions = dataDir.resolve("app_version.json");
        appVersion = Files.exists(versions) ? (ObjectNode) MAPPER.readTree(versions.toFile()) : MAPPER.createObjectNode();
        if (!appVersion.has("api")) {
            appVersion.putObject("api").put("status", "online");
        }
        defaultSubscription = users.has("default_subscription")
                ? (ObjectNode) users.get("default_subscription") : MAPPER.createObjectNode().put("plan_name", "Free");

        for (String[] kind : KINDS) {
            LinkedHashMap<Long, ObjectNode> items = new LinkedHashMap<>();
            for (JsonNode n : lib.path(kind[0])) {
                ObjectNode item = (ObjectNode) absolutize(n.deepCopy());
                items.put(item.path(kind[1]).asLong(), item);
            }
            library.put(kind[0], items);
        }
        media.durations(id -> get("contents", id) == null ? 0 : get("contents", id).path("duration").asDouble(0));
        for (JsonNode u : users.path("users")) {
            ObjectNode profile = MAPPER.createObjectNode();
            for (String key : PROFILE_KEYS) {
                if (u.has(key)) {
                    profile.set(key, absolutize(u.get(key).deepCopy()));
                }
            }
            ObjectNode sub = u.has("subscription") ? (ObjectNode) u.get("subscription").deepCopy() : defaultSubscription.deepCopy();
            Account a = new Account(profile, sub);
            a.password = u.path("password").asText(null);
            a.facebookToken = u.path("facebook_token").asText(null);
            for (JsonNode f : u.path("friend_ids")) {
                a.friendIds.add(f.asLong());
            }
            accounts.put(a.id(), a);
        }
        nextUserId = 1;
        for (Long id : accounts.keySet()) {
            nextUserId = Math.max(nextUserId, id + 1);
        }
        nextContentId = 1;
        for (Long id : library.get("contents").keySet()) {
            nextContentId = Math.max(nextContentId, id + 1);
        }
        for (Account a : accounts.values()) {
            nextContentId = Math.max(nextContentId, maxCid(a) + 1);
        }
        for (Account a : accounts.values()) {
            ensureRootFolders(a);
        }
        for (String[] kind : KINDS) {
            for (ObjectNode item : library.get(kind[0]).values()) {
                prepare(kind[0], item);
            }
        }
    }

    private static long maxCid(Account a) {
        long max = 0;
        for (String[] r : ROOT_FOLDERS) {
            max = Math.max(max, a.cid(r[0]));
        }
        return max;
    }

    /** Turns every string starting with "/media/" into an absolute URL of this server. */
    private JsonNode absolutize(JsonNode node) {
        if (node.isTextual() && node.asText().startsWith("/media/")) {
            return TextNode.valueOf(media.url(node.asText()));
        }
        if (node.isObject()) {
            Iterator<Map.Entry<String, JsonNode>> it = node.fields();
            while (it.hasNext()) {
                Map.Entry<String, JsonNode> e = it.next();
                e.setValue(absolutize(e.getValue()));
            }
        } else if (node.isArray()) {
            ArrayNode arr = (ArrayNode) node;
            for (int i = 0; i < arr.size(); i++) {
                arr.set(i, absolutize(arr.get(i)));
            }
        }
        return node;
    }

    /** Creates the missing root folders of an account (and allocates missing folder ids). */
    private void ensureRootFolders(Account a) {
        LinkedHashMap<Long, ObjectNode> contents = library.get("contents");
        for (String[] r : ROOT_FOLDERS) {
            long cid = a.cid(r[0]);
            if (cid <= 0) {
                cid = nextContentId++;
                a.profile.put(r[0], cid);
            }
            if (!contents.containsKey(cid)) {
                ObjectNode folder = MAPPER.createObjectNode();
                folder.put("id", cid);
                folder.put("type", "CollectionContent");
                folder.put("title", r[1]);
                folder.put("parent_id", 0);
                folder.put("user_id", a.id());
                folder.put("root", r[0]);
                folder.put("created_at", a.profile.path("created_at").asText(now()));
                contents.put(cid, folder);
            }
        }
    }

    /** Fills the derived fields: thumb lists, HLS variants, sort keys and content defaults. */
    private void prepare(String kind, ObjectNode n) {
        switch (kind) {
            case "movies":
            case "shows":
                if (n.has("cover") && !n.has("covers")) {
                    n.set("covers", media.thumbs(n.get("cover").asText(), "poster"));
                }
                if (n.has("backdrop") && !n.has("backdrops")) {
                    n.set("backdrops", media.thumbs(n.get("backdrop").asText(), "backdrop"));
                }
                break;
            case "episodes":
                if (n.has("cover") && !n.has("thumbnails")) {
                    n.set("thumbnails", media.thumbs(n.get("cover").asText(), "backdrop"));
                }
                break;
            case "artists":
            case "albums":
                if (n.has("cover") && !n.has("covers")) {
                    n.set("covers", media.thumbs(n.get("cover").asText(), "square"));
                }
                break;
            case "contents":
                prepareContent(n);
                break;
            default:
                break;
        }
    }

    private void prepareContent(ObjectNode n) {
        String created = n.path("created_at").asText(now());
        n.put("created_at", created);
        if (!n.has("updated_at")) {
            n.put("updated_at", created);
        }
        if (!n.has("cron_sort_date")) {
            n.put("cron_sort_date", created);
        }
        if (!n.has("cron_sort_value")) {
            n.put("cron_sort_value", epochSeconds(n.get("cron_sort_date").asText()));
        }
        if (!n.has("permission_type")) {
            n.put("permission_type", "private");
        }
        if (!n.has("allow_download_setting")) {
            n.put("allow_download_setting", n.path("download").path("allow_download").asBoolean(true));
        }
        n.put("can_change_permission", true);
        String type = n.path("type").asText("CollectionContent");
        if (n.has("thumb") && !n.has("thumbnails")) {
            ArrayNode thumbs = media.thumbs(n.get("thumb").asText(), "backdrop");
            n.set("thumbnails", thumbs);
            if ("ImageContent".equals(type)) {
                n.set("download_thumbnails", thumbs.deepCopy());
            }
            if ("VideoContent".equals(type)) {
                n.set("covers", thumbs.deepCopy());
            }
        }
        if ("VideoContent".equals(type) && n.path("hls").asBoolean() && !n.has("hls_playlist")) {
            ArrayNode variants = MAPPER.createArrayNode();
            int[][] sizes = {{1280, 720}, {854, 480}, {640, 360}};
            int height = n.path("height").asInt(720);
            long bytes = n.path("video_bytes_size").asLong(0);
            for (int[] s : sizes) {
                if (s[1] > height && variants.size() > 0) {
                    continue;
                }
                ObjectNode v = variants.addObject();
                v.put("m3u8", media.url("/media/hls/c" + n.path("id").asLong() + "-" + s[1] + "p.m3u8"));
                v.put("profile_name", s[1] + "p");
                v.put("width", s[0]);
                v.put("height", s[1]);
                v.put("bytes_size", bytes * s[1] / Math.max(height, 1));
                v.put("ts_count", Media.SEGMENTS);
            }
            n.set("hls_playlist", variants);
        }
    }

    static long epochSeconds(String date) {
        if (date == null || date.isEmpty()) {
            return 0;
        }
        try {
            if (date.length() <= 10) {
                return LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
            }
            return Instant.parse(date).getEpochSecond();
        } catch (DateTimeParseException e) {
            return 0;
        }
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    // ---- accounts -------------------------------------------------------------------------

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    public synchronized Account account(long id) {
        return accounts.get(id);
    }

    public synchronized Account findByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (email.trim().equalsIgnoreCase(a.email())) {
                return a;
            }
        }
        return null;
    }

    /** The account whose email or username is {@code identity} and whose password matches. */
    public synchronized Account authenticate(String identity, String password) {
        if (identity == null || password == null) {
            return null;
        }
        for (Account a : accounts.values()) {
            boolean named = identity.trim().equalsIgnoreCase(a.email()) || identity.trim().equals(a.username());
            if (named && a.password != null && a.password.equals(password)) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account findByFacebookToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (token.equals(a.facebookToken)) {
                return a;
            }
        }
        return null;
    }

    /**
     * Creates an account with the default plan and empty root folders, or returns null when the
     * email is taken.
     */
    public synchronized Account createAccount(String email, String password, String firstName, String lastName,
                                              String facebookToken) {
        if (findByEmail(email) != null) {
            return null;
        }
        long id = nextUserId++;
        ObjectNode profile = MAPPER.createObjectNode();
        profile.put("id", id);
        profile.put("first_name", firstName);
        profile.put("last_name", lastName);
        profile.put("username", uniqueUsername(email.substring(0, email.indexOf('@'))));
        profile.put("email", email.trim());
        profile.put("created_at", now());
        profile.put("avatar_url", media.url("/media/images/avatar-" + id + ".png"));
        Account a = new Account(profile, defaultSubscription.deepCopy());
        a.password = password;
        a.facebookToken = facebookToken;
        accounts.put(id, a);
        ensureRootFolders(a);
        for (String[] r : ROOT_FOLDERS) {
            prepareContent(library.get("contents").get(a.cid(r[0])));
        }
        return a;
    }

    private String uniqueUsername(String base) {
        String name = base.replaceAll("[^A-Za-z0-9_.-]", "");
        if (name.isEmpty()) {
            name = "user";
        }
        String candidate = name;
        int n = 2;
        while (true) {
            boolean taken = false;
            for (Account a : accounts.values()) {
                if (candidate.equalsIgnoreCase(a.username())) {
                    taken = true;
                    break;
                }
            }
            if (!taken) {
                return candidate;
            }
            candidate = name + n++;
        }
    }

    /** Makes two accounts friends of each other. */
    public synchronized void addFriendship(long a, long b) {
        Account x = accounts.get(a);
        Account y = accounts.get(b);
        if (x == null || y == null || a == b) {
            throw new IllegalArgumentException("unknown users " + a + ", " + b);
        }
        if (!x.friendIds.contains(b)) {
            x.friendIds.add(b);
        }
        if (!y.friendIds.contains(a)) {
            y.friendIds.add(a);
        }
    }

    public synchronized List<Account> friendsOf(long userId) {
        List<Account> out = new ArrayList<>();
        Account a = accounts.get(userId);
        if (a != null) {
            for (Long f : a.friendIds) {
                Account friend = accounts.get(f);
                if (friend != null) {
                    out.add(friend);
                }
            }
        }
        return out;
    }

    /**
     * The User JSON: profile fields, the unrecognized_* flags computed from the library and,
     * when asked, the subscription with storage figures computed from the owned files.
     */
    public synchronized ObjectNode userJson(long userId, boolean withSubscription) {
        Account a = accounts.get(userId);
        if (a == null) {
            return null;
        }
        ObjectNode u = a.profile.deepCopy();
        boolean movies = false;
        boolean episodes = false;
        boolean tracks = false;
        long used = 0;
        for (ObjectNode c : library.get("contents").values()) {
            if (c.path("user_id").asLong() != userId) {
                continue;
            }
            used += c.path("download").path("bytes_size").asLong(0);
            boolean unlinked = !c.hasNonNull("media_type");
            long parent = c.path("parent_id").asLong();
            String type = c.path("type").asText();
            movies |= unlinked && "VideoContent".equals(type) && parent == a.cid("movies_cid");
            episodes |= unlinked && "VideoContent".equals(type) && parent == a.cid("tvshows_cid");
            tracks |= unlinked && "AudioContent".equals(type) && parent == a.cid("audios_cid");
        }
        u.put("unrecognized_movies", movies);
        u.put("unrecognized_episodes", episodes);
        u.put("unrecognized_tracks", tracks);
        if (withSubscription) {
            ObjectNode s = a.subscription.deepCopy();
            double gb = 1024.0 * 1024 * 1024;
            long storage = (long) (s.path("storage_gb").asDouble(0) * gb);
            s.put("storage", storage);
            s.put("storage_used", used);
            s.put("storage_available", Math.max(0, storage - used));
            s.put("storage_used_gb", Math.round(used / gb * 100) / 100.0);
            s.put("storage_available_gb", Math.round(Math.max(0, storage - used) / gb * 100) / 100.0);
            u.set("subscription", s);
        }
        return u;
    }

    // ---- tokens ---------------------------------------------------------------------------

    /** Issues a fresh random access, refresh and auth token for a login. */
    public synchronized Session openSession(long userId) {
        Session s = new Session(userId, randomToken(24), randomToken(24), randomToken(16));
        sessions.put(s.accessToken, s);
        return s;
    }

    /** The user id an access token belongs to, or 0. */
    public synchronized long userForToken(String accessToken) {
        Session s = accessToken == null ? null : sessions.get(accessToken);
        return s == null ? 0 : s.userId;
    }

    public synchronized Session session(String accessToken) {
        return sessions.get(accessToken);
    }

    /** Drops every token of a user (e.g. to test the app's reaction to 401). */
    public synchronized void revokeTokens(long userId) {
        sessions.values().removeIf(s -> s.userId == userId);
    }

    public synchronized List<Session> sessions() {
        return new ArrayList<>(sessions.values());
    }

    // ---- forgot password ------------------------------------------------------------------

    /** Records a reset request for a known email; returns null for an unknown one. */
    public synchronized ForgotPasswordRequest recordForgotPassword(String email) {
        Account a = findByEmail(email);
        if (a == null) {
            return null;
        }
        ForgotPasswordRequest r = new ForgotPasswordRequest(a.email(), a.id());
        forgotRequests.add(r);
        return r;
    }

    public synchronized List<ForgotPasswordRequest> forgotPasswordRequests() {
        return new ArrayList<>(forgotRequests);
    }

    // ---- app version ----------------------------------------------------------------------

    public synchronized ObjectNode appVersion() {
        return appVersion.deepCopy();
    }

    /** Sets api.status ("online" or anything else for maintenance). */
    public synchronized void setApiStatus(String status) {
        ((ObjectNode) appVersion.get("api")).put("status", status);
    }

    /** Sets the last and forced version strings of an app block ("sn" or "shutter"). */
    public synchronized void setAppVersions(String app, String lastVersion, String forcedVersion) {
        ObjectNode android = appVersion.has("android") ? (ObjectNode) appVersion.get("android") : appVersion.putObject("android");
        ObjectNode block = android.putObject(app);
        block.put("last_version", lastVersion);
        block.put("forced_version", forcedVersion);
    }

    // ---- library --------------------------------------------------------------------------

    /** Every item of a kind ("movies", "shows", "episodes", "contents", ...), as live nodes. */
    public synchronized List<ObjectNode> all(String kind) {
        LinkedHashMap<Long, ObjectNode> items = library.get(kind);
        if (items == null) {
            throw new IllegalArgumentException("unknown kind " + kind);
        }
        return new ArrayList<>(items.values());
    }

    /** One item by id, or null. */
    public synchronized ObjectNode get(String kind, long id) {
        LinkedHashMap<Long, ObjectNode> items = library.get(kind);
        return items == null ? null : items.get(id);
    }

    /** Contents whose parent_id is the given folder. */
    public synchronized List<ObjectNode> children(long folderId) {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode c : library.get("contents").values()) {
            if (c.path("parent_id").asLong() == folderId) {
                out.add(c);
            }
        }
        return out;
    }

    // ---- each user's own state of library items -----------------------------------------

    private final Map<String, ObjectNode> userStates = new LinkedHashMap<>();

    /**
     * A copy of a library item as a user sees it: the seeded fields, with the user's own
     * is_liked, watched, paused_at and continue_watching as their updates set them.
     */
    public synchronized ObjectNode userView(long userId, String kind, ObjectNode item) {
        ObjectNode out = item.deepCopy();
        ObjectNode state = userStates.get(stateKey(userId, kind, item));
        if (state != null) {
            out.setAll(state);
        }
        return out;
    }

    /** Sets one of the user's own fields of an item. */
    public synchronized void setUserState(long userId, String kind, ObjectNode item, String field, JsonNode value) {
        userStates.computeIfAbsent(stateKey(userId, kind, item), k -> MAPPER.createObjectNode()).set(field, value);
    }

    private static String stateKey(long userId, String kind, ObjectNode item) {
        for (String[] k : KINDS) {
            if (k[0].equals(kind)) {
                return userId + "/" + kind + "/" + item.path(k[1]).asLong();
            }
        }
        throw new IllegalArgumentException("unknown kind " + kind);
    }

    public Media media() {
        return media;
    }
}
