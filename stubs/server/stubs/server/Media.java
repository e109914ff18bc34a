package stubs.server;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongToDoubleFunction;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Placeholder media generated from the requested name: solid-colour PNGs, a short WAV tone, an
 * mp4 stub, HLS playlists with absolute segment URLs, WebVTT and text files. Served without
 * authentication under {@code /media/<kind>/<name>.<ext>}, as the app loads media without headers.
 */
public class Media {
    static final String[] PROFILES = {"mobile", "low", "medium", "high", "native"};
    private static final int[] POSTER_W = {92, 154, 342, 500, 1000};
    private static final int[] BACKDROP_W = {160, 320, 640, 1280, 1920};
    private static final int[] SQUARE_W = {64, 128, 256, 512, 1024};
    /** Seconds per HLS segment and segments per playlist. */
    static final int SEGMENT_SECONDS = 4;
    static final int SEGMENTS = 3;

    private final String baseUrl;
    private final Map<String, byte[]> cache = new ConcurrentHashMap<>();
    /** Seconds of media of a content, by its id (0 when unknown); the Store sets it. */
    private LongToDoubleFunction durations = id -> 0;

    public Media(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    void durations(LongToDoubleFunction durations) {
        this.durations = durations;
    }

    /** Absolute URL for a path such as {@code /media/images/x.png}. */
    public String url(String path) {
        return path.startsWith("/") ? baseUrl + path : path;
    }

    /** Answers {@code GET /media/{kind}/{file}}, honouring a single byte Range. */
    public Response serve(Request req) throws IOException {
        String kind = req.pathParam("kind");
        String file = req.pathParam("file");
        int dot = file.lastIndexOf('.');
        if (dot <= 0) {
            return Response.error(404, "not_found", "No media " + file);
        }
        String name = file.substring(0, dot);
        String ext = file.substring(dot + 1).toLowerCase();
        byte[] body;
        String type;
        if (kind.equals("images") && ext.equals("png")) {
            int w = clamp(req.queryInt("w", 64));
            int h = clamp(req.queryInt("h", w));
            body = cache.computeIfAbsent(name + "@" + w + "x" + h, k -> png(w, h, colour(name)));
            type = "image/png";
        } else if (kind.equals("audio") && ext.equals("wav")) {
            body = cache.computeIfAbsent("wav:" + name, k -> wav(name));
            type = "audio/wav";
        } else if (kind.equals("video") && (ext.equals("mp4") || ext.equals("m4v"))) {
            body = mp4(name);
            type = "video/mp4";
        } else if (kind.equals("hls") && ext.equals("m3u8")) {
            body = m3u8(name).getBytes(StandardCharsets.UTF_8);
            type = "application/vnd.apple.mpegurl";
        } else if (kind.equals("hls") && ext.equals("ts")) {
            body = ts();
            type = "video/mp2t";
        } else if (kind.equals("subtitles") && ext.equals("vtt")) {
            body = vtt(name).getBytes(StandardCharsets.UTF_8);
            type = "text/vtt; charset=utf-8";
        } else if (kind.equals("files") && ext.equals("txt")) {
            body = ("Placeholder document " + name + "\n").getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        } else {
            return Response.error(404, "not_found", "No media " + kind + "/" + file);
        }
        return ranged(req, body, type);
    }

    private static int clamp(int v) {
        return Math.max(1, Math.min(2000, v));
    }

    private static Response ranged(Request req, byte[] body, String type) {
        String range = req.header("range");
        // A Range naming several ranges, or a unit other than bytes, gets the whole body with 200,
        // which HTTP allows because a server may ignore Range; a multipart/byteranges reply is
        // never built.
        if (range == null || !range.startsWith("bytes=") || range.contains(",")) {
            return new Response(200, type, body).header("Accept-Ranges", "bytes");
        }
        String spec = range.substring(6).trim();
        int dash = spec.indexOf('-');
        int len = body.length;
        int start;
        int end;
        try {
            if (dash == 0) {
                int suffix = Integer.parseInt(spec.substring(1));
                start = Math.max(0, len - suffix);
                end = len - 1;
            } else {
                start = Integer.parseInt(spec.substring(0, dash));
                end = dash == spec.length() - 1 ? len - 1 : Math.min(len - 1, Integer.parseInt(spec.substring(dash + 1)));
            }
        } catch (NumberFormatException e) {
            return new Response(200, type, body).header("Accept-Ranges", "bytes");
        }
        if (start >= len || start > end) {
            return new Response(416, type, new byte[0]).header("Content-Range", "bytes */" + len);
        }
        byte[] part = new byte[end - start + 1];
        System.arraycopy(body, start, part, 0, part.length);
        return new Response(206, type, part)
                .header("Accept-Ranges", "bytes")
                .header("Content-Range", "bytes " + start + "-" + end + "/" + len);
    }

    /**
     * Thumb list {uri,type,width,height,size} for every profile of an image URL. Shapes are
     * "poster" (2:3), "backdrop" (16:9) and "square".
     */
    public ArrayNode thumbs(String imageUrl, String shape) {
        ArrayNode out = JsonNodeFactory.instance.arrayNode();
        if (imageUrl == null) {
            return out;
        }
        for (int i = 0; i < PROFILES.length; i++) {
            int w;
            int h;
            if ("backdrop".equals(shape)) {
                w = BACKDROP_W[i];
                h = w * 9 / 16;
            } else if ("poster".equals(shape)) {
                w = POSTER_W[i];
                h = w * 3 / 2;
            } else {
                w = SQUARE_W[i];
                h = w;
            }
            out.add(thumb(imageUrl, PROFILES[i], w, h));
        }
        return out;
    }

    /** One Thumb for an image URL at the given size. */
    public ObjectNode thumb(String imageUrl, String type, int w, int h) {
        ObjectNode t = JsonNodeFactory.instance.objectNode();
        String sep = imageUrl.contains("?") ? "&" : "?";
        t.put("uri", url(imageUrl) + sep + "w=" + w + "&h=" + h);
        t.put("type", type);
        t.put("width", w);
        t.put("height", h);
        t.put("size", pngSize(w, h));
        return t;
    }

    private static int pngSize(int w, int h) {
        return 69 + h / 8 + w / 64;
    }

    /** A stable, fairly saturated colour derived from a name. */
    static int colour(String name) {
        int hash = name.hashCode() * 0x9E3779B1;
        double h = (((hash >>> 8) & 0xFFFF) / 65536.0) * 6;
        double v = 0.80;
        double c = v * 0.55;
        double x = c * (1 - Math.abs(h % 2 - 1));
        double[][] rgb = {{c, x, 0}, {x, c, 0}, {0, c, x}, {0, x, c}, {x, 0, c}, {c, 0, x}};
        double[] p = rgb[(int) h % 6];
        double m = v - c;
        return ((int) ((p[0] + m) * 255) << 16) | ((int) ((p[1] + m) * 255) << 8) | (int) ((p[2] + m) * 255);
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + w * 3];
                for (int x = 0; x < w; x++) {
                    row[1 + x * 3] = (byte) (rgb >> 16);
                    row[2 + x * 3] = (byte) (rgb >> 8);
                    row[3 + x * 3] = (byte) rgb;
                }
                for (int y = 0; y < h; y++) {
                    z.write(row);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(png, "IHDR", ihdr.toByteArray());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** Eight seconds of an 8 kHz, 8-bit mono sine tone whose pitch depends on the name. */
    static byte[] wav(String name) {
        int rate = 8000;
        int n = rate * 8;
        double freq = 220 + Math.abs(name.hashCode() % 440);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        try {
            d.writeBytes("RIFF");
            d.writeInt(Integer.reverseBytes(36 + n));
            d.writeBytes("WAVEfmt ");
            d.writeInt(Integer.reverseBytes(16));
            d.writeShort(Short.reverseBytes((short) 1));
            d.writeShort(Short.reverseBytes((short) 1));
            d.writeInt(Integer.reverseBytes(rate));
            d.writeInt(Integer.reverseBytes(rate));
            d.writeShort(Short.reverseBytes((short) 1));
            d.writeShort(Short.reverseBytes((short) 8));
            d.writeBytes("data");
            d.writeInt(Integer.reverseBytes(n));
            for (int i = 0; i < n; i++) {
                d.writeByte((int) (128 + 60 * Math.sin(2 * Math.PI * freq * i / rate)));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** An mp4 stub: an ftyp box followed by a free box carrying the name (no playable track). */
    static byte[] mp4(String name) {
        byte[] label = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        try {
            d.writeInt(24);
            d.writeBytes("ftypisom");
            d.writeInt(0x200);
            d.writeBytes("isommp41");
            d.writeInt(8 + label.length);
            d.writeBytes("free");
            d.write(label);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * A single media playlist with absolute segment URLs ending in .ts. The playlist of a content
     * ({@code c<id>-<height>p}) lasts as long as the content's media; any other has segments of
     * SEGMENT_SECONDS.
     */
    String m3u8(String name) {
        double seconds = name.matches("c\\d+-.*") ? durations.applyAsDouble(Long.parseLong(name.substring(1, name.indexOf('-')))) : 0;
        double segment = seconds > 0 ? seconds / SEGMENTS : SEGMENT_SECONDS;
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:")
                .append((long) Math.ceil(segment)).append("\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i < SEGMENTS; i++) {
            sb.append("#EXTINF:").append(String.format(Locale.ROOT, "%.3f", segment)).append(",\n")
                    .append(baseUrl).append("/media/hls/").append(name).append('_').append(i).append(".ts\n");
        }
        return sb.append("#EXT-X-ENDLIST\n").toString();
    }

    /** Two MPEG-TS null packets. */
    static byte[] ts() {
        byte[] b = new byte[188 * 2];
        for (int p = 0; p < 2; p++) {
            int o = p * 188;
            b[o] = 0x47;
            b[o + 1] = 0x1F;
            b[o + 2] = (byte) 0xFF;
            b[o + 3] = 0x10;
            for (int i = 4; i < 188; i++) {
                b[o + i] = (byte) 0xFF;
            }
        }
        return b;
    }

    static String vtt(String name) {
        return "WEBVTT\n\n1\n00:00:00.500 --> 00:00:03.000\n" + name.replace('-', ' ')
                + "\n\n2\n00:00:03.500 --> 00:00:06.000\n(placeholder subtitle)\n";
    }
}
