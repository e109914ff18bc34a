package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One parsed HTTP request: method, raw path and query, headers (lower-case names), body, the path
 * parameters of the matched route and, for authenticated routes, the calling user.
 */
public class Request {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final String method;
    private final String path;
    private final String rawQuery;
    private final Map<String, String> headers;
    private final byte[] body;
    private final Map<String, List<String>> query;
    private Map<String, String> pathParams = Collections.emptyMap();
    private Map<String, List<String>> form;
    private JsonNode json;
    private boolean jsonParsed;
    private long userId;
    private String accessToken;

    public Request(String method, String target, Map<String, String> headers, byte[] body) {
        this.method = method.toUpperCase(Locale.ROOT);
        int q = target.indexOf('?');
        this.path = normalizePath(q < 0 ? target : target.substring(0, q));
        this.rawQuery = q < 0 ? "" : target.substring(q + 1);
        this.headers = headers;
        this.body = body == null ? new byte[0] : body;
        this.query = parsePairs(rawQuery.replace('?', '&'));
    }

    private static String normalizePath(String p) {
        String decoded = decode(p);
        if (decoded.isEmpty()) {
            return "/";
        }
        while (decoded.length() > 1 && decoded.endsWith("/")) {
            decoded = decoded.substring(0, decoded.length() - 1);
        }
        return decoded;
    }

    /**
     * Splits {@code a=1&b=2&b=3} leniently: keys and values are URL-decoded when they can be, and
     * kept raw otherwise (the client sends unencoded brackets and quotes).
     */
    static Map<String, List<String>> parsePairs(String s) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return out;
        }
        for (String part : s.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String k = decode(eq < 0 ? part : part.substring(0, eq));
            String v = eq < 0 ? "" : decode(part.substring(eq + 1));
            out.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return out;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    public String method() {
        return method;
    }

    public String path() {
        return path;
    }

    public String rawQuery() {
        return rawQuery;
    }

    /** Header value by case-insensitive name, or null. */
    public String header(String name) {
        return headers.get(name.toLowerCase(Locale.ROOT));
    }

    public Map<String, String> headers() {
        return headers;
    }

    public byte[] body() {
        return body;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** First query value, or null. */
    public String query(String name) {
        List<String> v = query.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    public List<String> queryAll(String name) {
        List<String> v = query.get(name);
        return v == null ? Collections.<String>emptyList() : v;
    }

    public Map<String, List<String>> queryMap() {
        return query;
    }

    public int queryInt(String name, int def) {
        String v = query(name);
        try {
            return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Reads a list parameter written as a JSON-ish array, e.g. {@code [subscription]},
     * {@code ["A""B"]} or {@code [1,2]}; the items come back without quotes.
     */
    public List<String> queryList(String name) {
        List<String> out = new ArrayList<>();
        for (String raw : queryAll(name)) {
            String s = raw.trim();
            if (s.startsWith("[")) {
                s = s.substring(1);
            }
            if (s.endsWith("]")) {
                s = s.substring(0, s.length() - 1);
            }
            for (String item : s.replace("\"\"", "\",\"").split(",")) {
                String t = item.trim();
                if (t.startsWith("\"") && t.endsWith("\"") && t.length() >= 2) {
                    t = t.substring(1, t.length() - 1);
                }
                if (!t.isEmpty()) {
                    out.add(t);
                }
            }
        }
        return out;
    }

    public boolean isJsonBody() {
        String ct = header("content-type");
        if (ct != null && ct.toLowerCase(Locale.ROOT).contains("json")) {
            return true;
        }
        String t = bodyText().trim();
        return t.startsWith("{");
    }

    /** The body as a JSON tree, or null when it is empty or not JSON. */
    public JsonNode json() {
        if (!jsonParsed) {
            jsonParsed = true;
            if (body.length > 0 && isJsonBody()) {
                try {
                    json = MAPPER.readTree(body);
                } catch (java.io.IOException e) {
                    json = null;
                }
            }
        }
        return json;
    }

    /** Form fields of a urlencoded body. */
    public Map<String, List<String>> form() {
        if (form == null) {
            form = isJsonBody() ? new LinkedHashMap<String, List<String>>() : parsePairs(bodyText());
        }
        return form;
    }

    /**
     * A parameter looked up in the JSON body, then the form body, then the query string.
     */
    public String param(String name) {
        JsonNode j = json();
        if (j != null && j.hasNonNull(name)) {
            return j.get(name).asText();
        }
        List<String> f = form().get(name);
        if (f != null && !f.isEmpty()) {
            return f.get(0);
        }
        return query(name);
    }

    public String pathParam(String name) {
        return pathParams.get(name);
    }

    /** A numeric path parameter, or -1 when it is not a number. */
    public long pathLong(String name) {
        try {
            return Long.parseLong(pathParams.get(name));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    void setPathParams(Map<String, String> params) {
        this.pathParams = params;
    }

    /** The authenticated user's id (0 on open routes). */
    public long userId() {
        return userId;
    }

    public String accessToken() {
        return accessToken;
    }

    void authenticate(long userId, String accessToken) {
        this.userId = userId;
        this.accessToken = accessToken;
    }

    /** The token from {@code Authorization: Bearer ...}, or null. */
    public String bearer() {
        String h = header("authorization");
        if (h == null) {
            return null;
        }
        h = h.trim();
        if (h.regionMatches(true, 0, "Bearer ", 0, 7)) {
            String t = h.substring(7).trim();
            return t.isEmpty() ? null : t;
        }
        return null;
    }
}
