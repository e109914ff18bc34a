package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Route table: method + path pattern ({@code /api/movies/{id}/sources}) to a handler. Routes added
 * with {@code auth} require a valid bearer token; the handler then sees the caller's user id.
 */
public class Router {

    /** Computes an answer for a request. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** Resolves a bearer token to a user id, or returns 0 when it is unknown. */
    public interface TokenCheck {
        long userFor(String accessToken);
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final boolean auth;
        final Handler handler;

        Route(String method, String pattern, boolean auth, Handler handler) {
            this.method = method;
            this.segments = split(pattern);
            this.auth = auth;
            this.handler = handler;
        }

        Map<String, String> match(String[] path) {
            if (path.length != segments.length) {
                return null;
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < path.length; i++) {
                String s = segments[i];
                if (s.startsWith("{") && s.endsWith("}")) {
                    params.put(s.substring(1, s.length() - 1), path[i]);
                } else if (!s.equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final TokenCheck tokenCheck;

    public Router(TokenCheck tokenCheck) {
        this.tokenCheck = tokenCheck;
    }

    private static String[] split(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        return p.isEmpty() ? new String[0] : p.split("/", -1);
    }

    /** An open route. */
    public Router open(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, false, handler));
        return this;
    }

    /** A route that needs {@code Authorization: Bearer <access token>}. */
    public Router auth(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, true, handler));
        return this;
    }

    /**
     * Finds the route, checks the token when needed and runs the handler. Unknown paths give 404,
     * a known path with another method 405, both as JSON.
     */
    public Response dispatch(Request request) {
        String[] path = split(request.path());
        boolean pathKnown = false;
        for (Route r : routes) {
            Map<String, String> params = r.match(path);
            if (params == null) {
                continue;
            }
            pathKnown = true;
            if (!r.method.equals(request.method())
                    && !("HEAD".equals(request.method()) && "GET".equals(r.method))) {
                continue;
            }
            request.setPathParams(params);
            if (r.auth) {
                String token = request.bearer();
                long user = token == null ? 0 : tokenCheck.userFor(token);
                if (user <= 0) {
                    return Response.error(401, "unauthorized",
                            token == null ? "Missing bearer token" : "Invalid or expired access token")
                            .header("WWW-Authenticate", "Bearer");
                }
                request.authenticate(user, token);
            }
            try {
                return r.handler.handle(request);
            } catch (Exception e) {
                return Response.error(500, "server_error", String.valueOf(e));
            }
        }
        if (pathKnown) {
            return Response.error(405, "method_not_allowed", request.method() + " not allowed on " + request.path());
        }
        return Response.error(404, "not_found", "No route for " + request.method() + " " + request.path());
    }
}
