package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

/**
 * Local replacement of the app's web service, listening on 127.0.0.1. State lives in memory and is
 * seeded from the JSON files of {@code stubs/data}. Serves the account API under {@code /api},
 * placeholder media under {@code /media} and the analytics SDK's {@code /track}, {@code /engage}
 * and {@code /decide}. New endpoints are added to the route table in {@link #routes(Path)}.
 */
public class ApiServer {
    public static final int DEFAULT_PORT = 8089;
    public static final String HOST = "127.0.0.1";
    /** System property naming the data folder; defaults to stubs/data found from the working dir. */
    public static final String DATA_DIR_PROPERTY = "stubs.data.dir";

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    static final int MIN_PASSWORD = 6;

    private final ObjectMapper mapper = new ObjectMapper();
    private final Store store;
    private final Analytics analytics = new Analytics();
    private final Router router;
    private final HttpEngine engine;
    private final List<String> requestLog = Collections.synchronizedList(new ArrayList<String>());
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final CountDownLatch stopped = new CountDownLatch(1);

    private ApiServer(int port, Path dataDir) throws IOException {
        // Binding first gives the real port (port 0 picks a free one) for the absolute media URLs.
        final ApiServer self = this;
        engine = new HttpEngine(HOST, port, request -> self.handle(request));
        try {
            store = new Store(dataDir, new Media("http://" + HOST + ":" + engine.port()));
        } catch (IOException | RuntimeException e) {
            engine.stop();
            throw e;
        }
        router = new Router(store::userForToken);
        routes(dataDir);
    }

    /** Starts a server on the port (0 = any free port) with the data of {@link #defaultDataDir()}. */
    public static ApiServer start(int port) throws IOException {
        return start(port, defaultDataDir());
    }

    public static ApiServer start(int port, Path dataDir) throws IOException {
        if (!Files.isRegularFile(dataDir.resolve("users.json"))) {
            throw new IOException("No users.json in " + dataDir.toAbsolutePath()
                    + "; run from the project folder or set -D" + DATA_DIR_PROPERTY);
        }
        return new ApiServer(port, dataDir);
    }

    public void stop() {
        engine.stop();
        stopped.countDown();
    }

    /** Runs until the process is killed (the worker threads are daemons). */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ApiServer server = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println("Stub API listening on " + server.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        server.stopped.await();
    }

    /**
     * The data folder: the {@value #DATA_DIR_PROPERTY} property, else {@code stubs/data} in the
     * working directory or one of its parents.
     */
    public static Path defaultDataDir() {
        String prop = System.getProperty(DATA_DIR_PROPERTY);
        if (prop != null && !prop.isEmpty()) {
            return Paths.get(prop);
        }
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null) {
            Path candidate = dir.resolve("stubs").resolve("data");
            if (Files.isRegularFile(candidate.resolve("users.json"))) {
                return candidate;
            }
            dir = dir.getParent();
        }
        return Paths.get("stubs", "data");
    }

    /** The route table. */
    private void routes(Path dataDir) {
        router.open("POST", "/api/auth/login", this::login)
              .open("POST", "/api/auth/signup", this::signup)
              .open("POST", "/api/auth/forgot_password", this::forgotPassword)
              .auth("GET", "/api/me", this::me)
              .auth("GET", "/api/friends", this::friends)
              .open("GET", "/api/app_version", this::appVersion)
              .open("GET", "/media/{kind}/{file}", req -> store.media().serve(req));
        new VideoApi(store).register(router);
        new PhotosApi(store).register(router);
        new ContentApi(store).register(router);
        new SearchApi(store).register(router);
        PlaybackApi playbacks = PlaybackApi.register(router, store);
        MusicApi.register(router, store, playbacks);
        FayeApi.register(router, playbacks);
        SubtitlesApi.register(router, store, dataDir);
        DownloadApi.register(router, store);
        for (String method : new String[]{"POST", "GET"}) {
            router.open(method, "/track", analytics::track)
                  .open(method, "/engage", analytics::engage)
                  .open(method, "/decide", analytics::decide);
        }
    }

    private Response handle(Request request) {
        Response response = router.dispatch(request);
        requestLog.add(request.method() + " " + request.path() + " " + response.status());
        requests.add(request);
        return response;
    }

    // ---- auth -----------------------------------------------------------------------------

    /**
     * POST /api/auth/login: {identity, password} or {social_provider_id:"facebook",
     * facebook_token}. Answers {user, token:{access_token, refresh_token}, auth_token}.
     */
    private Response login(Request req) {
        JsonNode body = req.json();
        String provider = req.param("social_provider_id");
        Store.Account account;
        if (provider != null) {
            if (!"facebook".equalsIgnoreCase(provider)) {
                return Response.error(422, "unsupported_provider", "Unknown social provider " + provider);
            }
            account = store.findByFacebookToken(req.param("facebook_token"));
            if (account == null) {
                return Response.error(401, "invalid_grant", "Facebook token not linked to an account");
            }
        } else {
            if (body == null && req.form().isEmpty()) {
                return Response.error(400, "bad_request", "Expected a JSON body with identity and password");
            }
            account = store.authenticate(req.param("identity"), req.param("password"));
            if (account == null) {
                return Response.error(401, "invalid_grant", "Wrong identity or password");
            }
        }
        return Response.ok(sessionJson(account));
    }

    /** {"user": User with subscription, "token": {...}, "auth_token": ...} for a new session. */
    private ObjectNode sessionJson(Store.Account account) {
        Store.Session session = store.openSession(account.id());
        ObjectNode out = mapper.createObjectNode();
        out.set("user", store.userJson(account.id(), true));
        ObjectNode token = out.putObject("token");
        token.put("access_token", session.accessToken);
        token.put("refresh_token", session.refreshToken);
        out.put("auth_token", session.authToken);
        return out;
    }

    /**
     * POST /api/auth/signup: {email, password[, first_name, last_name]} or the Facebook form
     * {social_provider_id, facebook_token, first_name, last_name, email}. 201 with a session like
     * login; 409 when the email is taken, 422 when a field is invalid.
     */
    private Response signup(Request req) {
        if (req.json() == null && req.form().isEmpty()) {
            return Response.error(400, "bad_request", "Expected a JSON body");
        }
        String email = req.param("email");
        String password = req.param("password");
        String provider = req.param("social_provider_id");
        String fbToken = null;
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            return invalid("email", "is invalid");
        }
        if (provider != null) {
            if (!"facebook".equalsIgnoreCase(provider)) {
                return Response.error(422, "unsupported_provider", "Unknown social provider " + provider);
            }
            fbToken = req.param("facebook_token");
            if (fbToken == null || fbToken.isEmpty()) {
                return invalid("facebook_token", "can't be blank");
            }
            if (store.findByFacebookToken(fbToken) != null) {
                return conflict("facebook_token", "is already linked to an account");
            }
            password = null;
        } else if (password == null || password.length() < MIN_PASSWORD) {
            return invalid("password", "is too short (minimum is " + MIN_PASSWORD + " characters)");
        }
        Store.Account account = store.createAccount(email.trim(), password,
                req.param("first_name"), req.param("last_name"), fbToken);
        if (account == null) {
            return conflict("email", "has already been taken");
        }
        return Response.json(201, sessionJson(account));
    }

    private Response invalid(String field, String message) {
        return fieldError(422, "validation_failed", field, message);
    }

    private Response conflict(String field, String message) {
        return fieldError(409, "conflict", field, message);
    }

    private Response fieldError(int status, String code, String field, String message) {
        ObjectNode n = mapper.createObjectNode();
        n.put("error", code);
        n.put("message", field + " " + message);
        n.put("status", status);
        n.putObject("errors").putArray(field).add(message);
        return Response.json(status, n);
    }

    /** POST /api/auth/forgot_password, form user_email: records the request; 404 if unknown. */
    private Response forgotPassword(Request req) {
        String email = req.param("user_email");
        if (email == null) {
            email = req.header("user_email");
        }
        if (email == null || email.trim().isEmpty()) {
            return invalid("user_email", "can't be blank");
        }
        Store.ForgotPasswordRequest r = store.recordForgotPassword(email);
        if (r == null) {
            return Response.error(404, "not_found", "No account for " + email.trim());
        }
        ObjectNode n = mapper.createObjectNode();
        n.put("status", "sent");
        n.put("email", r.email);
        return Response.ok(n);
    }

    // ---- user -----------------------------------------------------------------------------

    /**
     * GET /api/me?expand=[subscription]: {"user": User, "auth_token": ...}. The subscription is
     * included only when expanded; the token is left out so the client keeps its own.
     */
    private Response me(Request req) {
        boolean withSubscription = req.queryList("expand").contains("subscription");
        ObjectNode out = mapper.createObjectNode();
        out.set("user", store.userJson(req.userId(), withSubscription));
        Store.Session session = store.session(req.accessToken());
        if (session != null) {
            out.put("auth_token", session.authToken);
        }
        return Response.ok(out);
    }

    /** GET /api/friends: {"friends": [User...]} with plain users, no subscriptions. */
    private Response friends(Request req) {
        ObjectNode out = mapper.createObjectNode();
        ArrayNode list = out.putArray("friends");
        for (Store.Account f : store.friendsOf(req.userId())) {
            list.add(store.userJson(f.id(), false));
        }
        return Response.ok(out);
    }

    /** GET /api/app_version: the published versions and the API status. */
    private Response appVersion(Request req) {
        return Response.ok(store.appVersion());
    }

    // ---- test API -------------------------------------------------------------------------

    public int port() {
        return engine.port();
    }

    /** e.g. http://127.0.0.1:8089 */
    public String baseUrl() {
        return "http://" + HOST + ":" + engine.port();
    }

    public Store store() {
        return store;
    }

    public Analytics analytics() {
        return analytics;
    }

    /** Names of the analytics events received so far. */
    public List<String> eventNames() {
        return analytics.eventNames();
    }

    /** Analytics events received so far ({"event", "properties"}). */
    public List<JsonNode> events() {
        return analytics.events();
    }

    public List<Store.ForgotPasswordRequest> forgotPasswordRequests() {
        return store.forgotPasswordRequests();
    }

    /** The requests served to a path, in order. */
    public List<Request> requests(String method, String path) {
        List<Request> out = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.method().equals(method) && r.path().equals(path)) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    /** "METHOD /path STATUS" for every request served, in order. */
    public List<String> requestLog() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }
}
