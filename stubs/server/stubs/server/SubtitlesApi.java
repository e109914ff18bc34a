/*
 * Imitates the subtitle service's XML-RPC search and the web service's WebVTT proxy, both served
 * from the catalogue in subtitles.json. Logged-in tokens live only in memory, and the search and
 * proxy read the same catalogue.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.common.ServerStreamConnection;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.server.XmlRpcStreamServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the subtitle service: its XML-RPC API ({@code LogIn}, {@code LogOut},
 * {@code GetSubLanguages}, {@code SearchSubtitles} by movie hash and byte size or by title) on
 * {@code POST /api/opensubtitles}, served by xmlrpc-server, and the web service's proxy
 * {@code GET /api/subtitles/vtt?language&subtitle_id&format=vtt&access_token} that returns a
 * catalogue subtitle converted from SubRip to WebVTT. The catalogue is {@code subtitles.json}.
 */
public class SubtitlesApi {
    private final Store store;
    private final JsonNode languages;
    private final JsonNode subtitles;
    private final Set<String> tokens = new HashSet<>();
    private final XmlRpcStreamServer xmlRpc = new XmlRpcStreamServer() { };

    private SubtitlesApi(Store store, Path dataDir) {
        this.store = store;
        JsonNode data;
        try {
            data = new ObjectMapper().readTree(dataDir.resolve("subtitles.json").toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        languages = data.path("languages");
        subtitles = data.path("subtitles");
        xmlRpc.setHandlerMapping(name -> request -> call(name, request));
    }

    public static void register(Router router, Store store, Path dataDir) {
        SubtitlesApi api = new SubtitlesApi(store, dataDir);
        router.open("POST", "/api/opensubtitles", api::xmlRpc)
              .open("GET", "/api/subtitles/vtt", api::vtt);
    }

    private Response xmlRpc(Request req) throws XmlRpcException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        xmlRpc.execute(new XmlRpcHttpRequestConfigImpl(), new ServerStreamConnection() {
            public InputStream newInputStream() {
                return new ByteArrayInputStream(req.body());
            }

            public OutputStream newOutputStream() {
                return out;
            }

            public void close() {
            }
        });
        return new Response(200, "text/xml", out.toByteArray());
    }

    private synchronized Object call(String method, XmlRpcRequest request) throws XmlRpcException {
        Map<String, Object> answer = new HashMap<>();
        answer.put("status", "200 OK");
        if ("LogIn".equals(method)) {
            // Any caller gets a fresh token, because the username and password parameters are
            // never read. The real service rejects wrong credentials with an error status.
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            answer.put("token", token);
        } else if ("LogOut".equals(method)) {
            tokens.remove(String.valueOf(request.getParameter(0)));
        } else if ("GetSubLanguages".equals(method)) {
            List<Map<String, Object>> data = new ArrayList<>();
            for (JsonNode language : languages) {
                data.add(struct(language, "SubLanguageID", "ISO639", "LanguageName"));
            }
            answer.put("data", data.toArray());
        } else if ("SearchSubtitles".equals(method)) {
            if (!tokens.contains(String.valueOf(request.getParameter(0)))) {
                answer.put("status", "401 Unauthorized");
                return answer;
            }
            List<Object> data = new ArrayList<>();
            for (Object criteria : (Object[]) request.getParameter(1)) {
                data.addAll(search((Map<?, ?>) criteria));
            }
            answer.put("data", data.isEmpty() ? Boolean.FALSE : data.toArray());
        } else {
            throw new XmlRpcException("Unknown method " + method);
        }
        return answer;
    }

    /** Matches by moviehash and moviebytesize, else by the words of the query, in the asked languages. */
    private List<Object> search(Map<?, ?> criteria) {
        Object ids = criteria.get("sublanguageid");
        Set<String> wanted = new HashSet<>(Arrays.asList(String.valueOf(ids == null ? "" : ids).split(",")));
        String hash = (String) criteria.get("moviehash");
        Object size = criteria.get("moviebytesize");
        String query = words(criteria.get("query"));
        List<Object> found = new ArrayList<>();
        for (JsonNode sub : subtitles) {
            boolean match = hash != null
                    ? hash.equalsIgnoreCase(sub.path("MovieHash").asText()) && size instanceof Number
                            && ((Number) size).longValue() == sub.path("MovieByteSize").asLong()
                    : query.contains(words(sub.path("MovieName").asText()));
            String lang = sub.path("SubLanguageID").asText();
            if (match && (wanted.contains(lang) || wanted.contains("all") || wanted.equals(Set.of("")))) {
                Map<String, Object> out = struct(sub, "IDSubtitleFile", "IDSubtitle", "SubLanguageID", "MovieName",
                        "MovieYear", "MovieHash", "SubFileName", "SubRating");
                out.putAll(struct(language(lang), "ISO639", "LanguageName"));
                out.put("MovieByteSize", sub.path("MovieByteSize").asText());
                // These four values are fixed here, whatever the file, while the real service
                // reports each subtitle's own playback time, bad-vote count, rating and format.
                out.put("MovieTimeMS", "0");
                out.put("SubBad", "0");
                out.put("MovieImdbRating", "0");
                out.put("SubFormat", "srt");
                out.put("MatchedBy", hash != null ? "moviehash" : "fulltext");
                found.add(out);
            }
        }
        return found;
    }

    /**
     * GET /api/subtitles/vtt: the catalogue subtitle {@code subtitle_id} (its IDSubtitleFile) as
     * WebVTT, for a live access token; 404 when unknown or not in {@code language}.
     */
    private Response vtt(Request req) {
        String token = req.query("access_token");
        if (token == null || store.userForToken(token) <= 0) {
            return Response.error(401, "unauthorized", "Invalid or missing access_token");
        }
        String language = req.query("language");
        for (JsonNode sub : subtitles) {
            if (sub.path("IDSubtitleFile").asText().equals(req.query("subtitle_id"))
                    && (language == null || language.equalsIgnoreCase(language(sub.path("SubLanguageID").asText()).path("ISO639").asText()))) {
                String cues = sub.path("srt").asText().replaceAll("(\\d\\d:\\d\\d:\\d\\d),(\\d\\d\\d)", "$1.$2");
                return new Response(200, "text/vtt; charset=utf-8", ("WEBVTT\n\n" + cues).getBytes(StandardCharsets.UTF_8));
            }
        }
        return Response.error(404, "not_found", "No subtitle " + req.query("subtitle_id"));
    }

    private JsonNode language(String subLanguageId) {
        for (JsonNode language : languages) {
            if (language.path("SubLanguageID").asText().equals(subLanguageId)) {
                return language;
            }
        }
        return new ObjectMapper().createObjectNode();
    }

    private static Map<String, Object> struct(JsonNode node, String... fields) {
        Map<String, Object> out = new HashMap<>();
        for (String field : fields) {
            if (node.has(field)) {
                out.put(field, node.get(field).asText());
            }
        }
        return out;
    }

    private static String words(Object text) {
        return " " + String.valueOf(text == null ? "" : text).toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", " ").trim() + " ";
    }
}
