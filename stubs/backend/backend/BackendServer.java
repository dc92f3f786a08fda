/*
 * A replacement of the app's backend for running on this machine: a small HTTP server on the
 * loopback address that stands in for the TV service the app talks to (config, translations,
 * catalogue, EPG, recordings, playback sessions, account) and for the hosts that are not rebuilt
 * (sign-in, billing, DRM licence, analytics). It keeps its state in memory, reads its catalogue
 * from the JSON files in stubs/backend/data/backend and computes every answer from the request
 * and that data. See stubs/backend/README.md.
 *
 * Start alone: java -cp <gson.jar>:<classes> backend.BackendServer 8090
 * In-process: HttpServer server = BackendServer.start(port); ... server.stop(0);
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** Dispatcher: one context for every path, handed to the handler that owns the path. */
public class BackendServer {
    /** The host and port written in the data files; replaced by this server's own address. */
    static final String DATA_BASE = "http://127.0.0.1:8090";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Side of the square placeholder images, in pixels. */
    static final int IMAGE_SIZE = 16;
    /** Placeholder images made so far, by path. */
    static final Map<String, byte[]> IMAGES = new java.util.concurrent.ConcurrentHashMap<>();
    /** Analytics requests received under /analytics/, newest last. */
    static final List<JsonObject> ANALYTICS = Collections.synchronizedList(new ArrayList<>());
    static volatile boolean backendHealthy = true;
    static volatile boolean kontoHealthy = true;
    /** Fields a test sets on the served config's api_config (e.g. "timebomb", "maintenance_mode"). */
    static final Map<String, JsonElement> API_CONFIG_OVERRIDES = new java.util.concurrent.ConcurrentHashMap<>();

    final String base;
    final Catalog catalog;
    final Account account;
    final Playback playback;

    BackendServer(String base) {
        this.base = base;
        this.catalog = new Catalog(this);
        this.account = new Account(this);
        this.playback = new Playback(this);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        start(port);
        System.out.println("backend replacement listening on http://127.0.0.1:" + port);
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port) and returns it running. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer backend = new BackendServer("http://127.0.0.1:" + server.getAddress().getPort());
        server.createContext("/", backend::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    /** Billing stand-in switch: only a test's own call may make purchases succeed. */
    public static void setPaid(boolean paid) {
        Account.paid = paid;
    }

    /**
     * Sets (or with null removes) a field of the served config's api_config, for tests of the time
     * bomb ("timebomb", epoch seconds) and maintenance mode ("maintenance_mode", {start, end}).
     */
    public static void setApiConfigField(String name, JsonElement value) {
        if (value == null) {
            API_CONFIG_OVERRIDES.remove(name);
        } else {
            API_CONFIG_OVERRIDES.put(name, value);
        }
    }

    /** Health stand-in switch for tests of the offline paths. */
    public static void setHealthy(boolean backend, boolean konto) {
        backendHealthy = backend;
        kontoHealthy = konto;
    }

    /** The analytics requests received so far (method, path, query, body). */
    public static List<JsonObject> analyticsRequests() {
        synchronized (ANALYTICS) {
            return new ArrayList<>(ANALYTICS);
        }
    }

    // ---------------------------------------------------------------------------------------

    void handle(HttpExchange ex) throws IOException {
        Req r = new Req(ex);
        Res res;
        try {
            res = route(r);
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.error(500, "SERVER_ERROR", String.valueOf(e));
        }
        if (res == null) {
            res = Res.error(404, "NOT_FOUND", r.method + " " + r.path);
        }
        for (Map.Entry<String, String> h : res.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        boolean noBody = res.body.length == 0 || "HEAD".equals(r.method) || res.code == 204;
        ex.sendResponseHeaders(res.code, noBody ? -1 : res.body.length);
        if (!noBody) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(res.body);
            }
        }
        ex.close();
    }

    Res route(Req r) throws Exception {
        String p = r.path;
        if (p.equals("/api/config/v2")) {
            String config = load("config.json").replace(DATA_BASE, base);
            if (API_CONFIG_OVERRIDES.isEmpty()) {
                return Res.json(200, config);
            }
            JsonObject root = JsonParser.parseString(config).getAsJsonObject();
            JsonObject api = root.getAsJsonObject("data").getAsJsonObject("api_config");
            API_CONFIG_OVERRIDES.forEach(api::add);
            return Res.json(root);
        }
        if (p.startsWith("/translations/")) {
            String lang = p.substring("/translations/".length());
            if (!lang.matches("[a-z]{2}")) {
                return null;
            }
            String text = loadOrNull("strings-" + lang + ".json");
            return text == null ? Res.error(404, "UNKNOWN_LANGUAGE", lang) : Res.json(200, text);
        }
        if (p.startsWith("/images/")) {
            return new Res(200, "image/png", IMAGES.computeIfAbsent(p, BackendServer::image));
        }
        if (p.equals("/health/backend")) {
            return backendHealthy ? Res.json(200, "{\"status\":\"UP\"}") : Res.error(503, "DOWN", "backend");
        }
        if (p.equals("/health/konto")) {
            return kontoHealthy ? Res.json(200, "{\"status\":\"UP\"}") : Res.error(503, "DOWN", "konto");
        }
        if (p.startsWith("/analytics/")) {
            return analytics(r);
        }
        if (p.startsWith("/auth/") || p.startsWith("/api/auth/") || p.startsWith("/api/pin/") || p.equals("/pin-reset")
                || p.startsWith("/api/entitlement/") || p.startsWith("/api/bookmark/") || p.startsWith("/api/world/")
                || p.startsWith("/api/drm/")) {
            return account.handle(r);
        }
        if (p.startsWith("/api/playback/") || p.startsWith("/stream/") || p.startsWith("/drm/")
                || p.startsWith("/api/recording/")) {
            return playback.handle(r);
        }
        if (p.startsWith("/api/tv/") || p.startsWith("/api/vod/") || p.startsWith("/api/search/")
                || p.startsWith("/api/recommendations/")) {
            return catalog.handle(r);
        }
        return null;
    }

    Res analytics(Req r) {
        if (r.path.equals("/analytics/requests") && r.method.equals("GET")) {
            JsonArray list = new JsonArray();
            analyticsRequests().forEach(list::add);
            return Res.json(200, GSON.toJson(list));
        }
        JsonObject o = new JsonObject();
        o.addProperty("time", iso(System.currentTimeMillis()));
        o.addProperty("method", r.method);
        o.addProperty("path", r.path.substring("/analytics".length()));
        o.add("query", GSON.toJsonTree(r.query));
        o.addProperty("body", r.body);
        ANALYTICS.add(o);
        // The data call of the analytics library asks where to send the rest: this host.
        if (r.path.endsWith("/data")) {
            JsonObject q = new JsonObject();
            q.addProperty("h", base.replaceFirst("^https?://", "") + "/analytics");
            q.addProperty("c", "L" + ANALYTICS.size());
            q.addProperty("pt", "5");
            q.addProperty("i", "{\"pingTime\":5}");
            JsonObject root = new JsonObject();
            root.add("q", q);
            return Res.json(200, GSON.toJson(root));
        }
        return Res.json(200, "{}");
    }

    // ------------------------------------------------------------------ images

    /**
     * A placeholder image: a square PNG of one solid colour computed from the path. The hue comes
     * from the path's checksum; saturation and brightness keep the colours apart and dark enough
     * for light text on top.
     */
    static byte[] image(String path) {
        CRC32 crc = new CRC32();
        crc.update(path.getBytes(StandardCharsets.UTF_8));
        long hash = crc.getValue();
        float hue = (hash % 360) / 60f;
        float saturation = 0.45f + (hash / 360 % 3) * 0.2f;
        float value = 0.28f + (hash / 1080 % 3) * 0.08f;
        int sector = (int) hue;
        float f = hue - sector;
        float p = value * (1 - saturation);
        float q = value * (1 - saturation * f);
        float t = value * (1 - saturation * (1 - f));
        float[][] rgbs = {{value, t, p}, {q, value, p}, {p, value, t}, {p, q, value}, {t, p, value}, {value, p, q}};
        float[] rgb = rgbs[sector];
        byte[] raw = new byte[IMAGE_SIZE * (1 + 3 * IMAGE_SIZE)];
        for (int y = 0; y < IMAGE_SIZE; y++) {
            // Each row: filter type 0, then the pixels.
            for (int x = 0; x < IMAGE_SIZE; x++) {
                for (int c = 0; c < 3; c++) {
                    raw[y * (1 + 3 * IMAGE_SIZE) + 1 + 3 * x + c] = (byte) Math.round(rgb[c] * 255);
                }
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] compressed = new byte[raw.length + 64];
        int length = deflater.deflate(compressed);
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // Width, height, 8 bits per channel, colour type 2 (RGB), default compression, filter and no interlace.
        pngChunk(png, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(IMAGE_SIZE).putInt(IMAGE_SIZE).put(new byte[]{8, 2, 0, 0, 0}).array());
        pngChunk(png, "IDAT", java.util.Arrays.copyOf(compressed, length));
        pngChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    static void pngChunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        png.writeBytes(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        png.writeBytes(name);
        png.writeBytes(data);
        png.writeBytes(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ------------------------------------------------------------------ data files

    /** Reads a data file: from the class path (backend/NAME), else from backend.data or stubs/backend/data/backend. */
    static String loadOrNull(String name) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream(name)) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        File f = new File(System.getProperty("backend.data", "stubs/backend/data/backend"), name);
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
    }

    static String load(String name) throws IOException {
        String s = loadOrNull(name);
        if (s == null) {
            throw new IOException("data file not found: " + name);
        }
        return s;
    }

    static JsonObject loadJson(String name) {
        try {
            return JsonParser.parseString(load(name)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ helpers

    static String iso(long millis) {
        return Instant.ofEpochMilli(millis).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    static long parseIso(String s) {
        return Instant.parse(s.trim()).toEpochMilli();
    }

    /** Text of the first element NAME in an XML request body, entities decoded; null when absent. */
    static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? unescape(m.group(1).trim()) : null;
    }

    /** Texts of every element NAME in an XML request body. */
    static List<String> tags(String xml, String name) {
        List<String> list = new ArrayList<>();
        Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        while (m.find()) {
            list.add(unescape(m.group(1).trim()));
        }
        return list;
    }

    /** Value of attribute ATTR on the first element NAME. */
    static String attr(String xml, String name, String attr) {
        Matcher m = Pattern.compile("<" + name + "\\s[^>]*?" + attr + "=\"([^\"]*)\"").matcher(xml);
        return m.find() ? unescape(m.group(1)) : null;
    }

    static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    /** {offset, count} from the request's paging element, or {0, all} without one. */
    static int[] paging(String xml) {
        String o = attr(xml, "Paging", "offset");
        String c = attr(xml, "Paging", "count");
        int offset = o == null || o.isEmpty() ? 0 : Integer.parseInt(o);
        int count = c == null || c.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(c);
        return new int[]{Math.max(0, offset), Math.max(0, count)};
    }

    static <T> List<T> page(List<T> all, int[] paging) {
        int from = Math.min(paging[0], all.size());
        int to = (int) Math.min((long) from + paging[1], all.size());
        return new ArrayList<>(all.subList(from, to));
    }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v == null) {
                continue;
            }
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, v.toString());
            }
        }
        return o;
    }

    static JsonArray a(Iterable<?> items) {
        JsonArray arr = new JsonArray();
        for (Object v : items) {
            if (v instanceof JsonElement) {
                arr.add((JsonElement) v);
            } else {
                arr.add(String.valueOf(v));
            }
        }
        return arr;
    }

    static List<String> strings(JsonElement e) {
        List<String> list = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            e.getAsJsonArray().forEach(x -> list.add(x.getAsString()));
        }
        return list;
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    // ------------------------------------------------------------------ request / response

    /** One HTTP request, read fully. */
    static class Req {
        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final String body;
        final HttpExchange ex;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase();
            String raw = ex.getRequestURI().getRawPath().replaceAll("/+$", "");
            path = raw.isEmpty() ? "/" : URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8);
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String part : q.split("&")) {
                    int i = part.indexOf('=');
                    query.put(decode(i < 0 ? part : part.substring(0, i)), i < 0 ? "" : decode(part.substring(i + 1)));
                }
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(bos);
            }
            body = bos.toString(StandardCharsets.UTF_8);
            if ("application/x-www-form-urlencoded".equals(header("Content-Type") == null ? null
                    : header("Content-Type").split(";")[0].trim())) {
                for (String part : body.split("&")) {
                    int i = part.indexOf('=');
                    if (i > 0) {
                        query.putIfAbsent(decode(part.substring(0, i)), decode(part.substring(i + 1)));
                    }
                }
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** The bearer token of the Authorization header, or null. */
        String bearer() {
            String h = header("Authorization");
            return h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : null;
        }

        JsonObject jsonBody() {
            JsonElement e = JsonParser.parseString(body.isEmpty() ? "{}" : body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    /** One HTTP answer. */
    static class Res {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Res json(int code, String json) {
            return new Res(code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        static Res json(JsonElement e) {
            return json(200, GSON.toJson(e));
        }

        static Res text(int code, String type, String text) {
            return new Res(code, type, text.getBytes(StandardCharsets.UTF_8));
        }

        static Res empty(int code) {
            return new Res(code, "text/plain", new byte[0]);
        }

        /** An error in the form the account service answers (status, id, error, details). */
        static Res error(int code, String error, String details) {
            return json(code, GSON.toJson(o("status", String.valueOf(code), "id", error, "error", error,
                    "details", o("message", details))));
        }

        static Res redirect(String location) {
            Res r = new Res(302, "text/plain", new byte[0]);
            r.headers.put("Location", location);
            return r;
        }
    }
}
