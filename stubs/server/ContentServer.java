/*
 * Stand-in for the town's web server (the content server behind AppConfig's base URL, the push
 * registration and the Mängelmeldung endpoint). The real server cannot be had here, so this small
 * program on the JDK's com.sun.net.httpserver serves the same URLs from the files in
 * stubs/server/data (or the folder named by the system property "contentserver.data"), in the JSON
 * shapes that the app's Gson entities parse. It listens on 127.0.0.1 only.
 *
 * Run by itself:  java -cp <gson.jar>:<classes> contentserver.ContentServer [port]   (default 8089)
 * In a test:      ContentServer s = ContentServer.start(8089); ... s.received("push/register"); s.stop();
 *
 * Placeholders, replaced in every data file each time it is served (dates in the JVM's default
 * time zone, so that "today" is the today of the run):
 *   {base}             http://<Host header of the request>/, e.g. http://localhost:8089/
 *   {ipbase}           http://127.0.0.1:<port>/, for URLs that the app accepts only with a dotted host
 *   {day+N}, {day-N}   epoch seconds of local midnight N days from today (a number; written in
 *                      quotes in the files, "{day+2}", the quotes are dropped with it)
 *   {day+N@HH:MM}      epoch seconds of that day at that local time (same quoting rule)
 *   {date+N}           "yyyy-MM-dd 00:00:00.000000" of that day (inside a string, quotes stay)
 *
 * URLs (every list also accepts kategories[]=ID (repeated), kategories2[]=ID (repeated),
 * volltext=TEXT, date_from=SEC, date_to=SEC and the window limitStart=N&limitAmount=M):
 *   GET api/{news|calendar|abfall|firmen|gastronomie|vereine|notdienste|geomap1|geomap2|mitarbeiter}
 *   GET api/<module>/{categories|types|districts}          <module>_<name>.json
 *   GET api/<module>/{single|details}?id=N                  {"status","singleItem": item}
 *   GET api/<module>/popup?id=N                             {"status","singleItem": short item}
 *   GET api/<module>/markers                                filtered, no window
 *   GET api/weather, api/weather/today, api/impressum, api/datenschutz
 *   GET homepage, homepage/<page>                           homepage.html, homepage_<page>.html
 *   GET img/<file>, files/<file>                            data/img, data/files
 *   POST push/register, POST maengelmeldung                 body kept, see received(path)
 * Anything else answers 404.
 */
package contentserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request runs on a daemon thread from a cached pool and goes through handle, which keeps
 * POST bodies per path in a concurrent map of copy-on-write lists, turns away other methods, and
 * passes GET and HEAD on to route. route picks a data file from the path's segments, and anything
 * it does not match gets 404. A list request reads the module's JSON array through readText, which
 * replaces the placeholders on every read. filter then keeps the items that meet every given
 * criterion, window cuts out the slice, and wrapItems adds the status field. For date filtering,
 * dateSpan widens each item to whole local days, so an item is kept whenever its days overlap the
 * date_from to date_to range. Every response, errors included, goes out through send, which leaves
 * out the body for HEAD, and handle closes the exchange in every case.
 */
public class ContentServer {

    public static final int DEFAULT_PORT = 8089;

    private static final List<String> MODULES = List.of("news", "calendar", "abfall", "firmen",
            "gastronomie", "vereine", "notdienste", "geomap1", "geomap2", "mitarbeiter");
    private static final List<String> POST_PATHS = List.of("push/register", "maengelmeldung");
    private static final Pattern DAY = Pattern.compile("\"?\\{day([+-]\\d+)(?:@(\\d\\d):(\\d\\d))?\\}\"?");
    private static final Pattern DATE = Pattern.compile("\\{date([+-]\\d+)\\}");
    private static final Pattern FILE_NAME = Pattern.compile("[A-Za-z0-9_-]+\\.(png|jpg|pdf)");
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd 00:00:00.000000");
    private static final DateTimeFormatter ABFALL_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path dataDir;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();

    private ContentServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) with data from stubs/server/data. */
    public static ContentServer start(int port) {
        return start(port, Paths.get(System.getProperty("contentserver.data", "stubs/server/data")));
    }

    public static ContentServer start(int port, Path dataDir) {
        try {
            return new ContentServer(port, dataDir);
        } catch (IOException e) {
            throw new IllegalStateException("content server cannot listen on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Raw bodies of the POSTs received on path ("push/register" or "maengelmeldung"), oldest first. */
    public List<String> received(String path) {
        List<String> bodies = received.get(trimSlashes(path));
        return bodies == null ? Collections.emptyList() : new ArrayList<>(bodies);
    }

    public void clearReceived() {
        received.clear();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ContentServer s = start(port);
        System.out.println("Content server on http://localhost:" + s.port() + "/ with data from "
                + s.dataDir.toAbsolutePath().normalize());
    }

    // ---------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = trimSlashes(ex.getRequestURI().getPath());
            String base = "http://" + hostOf(ex) + "/";
            Map<String, List<String>> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (POST_PATHS.contains(path)) {
                if (!"POST".equals(ex.getRequestMethod())) {
                    send(ex, 405, "application/json; charset=utf-8", bytes("{\"status\":\"error\"}"));
                    return;
                }
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(body);
                sendJson(ex, "{\"status\":\"ok\"}");
                return;
            }
            if (!"GET".equals(ex.getRequestMethod()) && !"HEAD".equals(ex.getRequestMethod())) {
                notFound(ex);
                return;
            }
            route(ex, path, base, query);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", bytes("server error: " + e));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, String base, Map<String, List<String>> query) throws IOException {
        String[] parts = path.split("/");
        if (parts[0].equals("homepage") && parts.length <= 2) {
            String name = parts.length == 1 ? "homepage.html" : "homepage_" + parts[1] + ".html";
            String html = parts.length == 2 && !parts[1].matches("[A-Za-z0-9_-]+") ? null : readText(name, base);
            if (html == null) notFound(ex);
            else send(ex, 200, "text/html; charset=utf-8", bytes(html));
            return;
        }
        if ((parts[0].equals("img") || parts[0].equals("files")) && parts.length == 2) {
            Matcher m = FILE_NAME.matcher(parts[1]);
            Path file = dataDir.resolve(parts[0]).resolve(parts[1]);
            if (!m.matches() || !Files.isRegularFile(file)) {
                notFound(ex);
                return;
            }
            String type = m.group(1).equals("png") ? "image/png" : m.group(1).equals("jpg") ? "image/jpeg" : "application/pdf";
            send(ex, 200, type, Files.readAllBytes(file));
            return;
        }
        if (!parts[0].equals("api") || parts.length < 2 || parts.length > 3) {
            notFound(ex);
            return;
        }
        String module = parts[1];
        String sub = parts.length == 3 ? parts[2] : "";
        if ((module.equals("impressum") || module.equals("datenschutz")) && sub.isEmpty()) {
            JsonObject o = new JsonObject();
            o.addProperty("htmlContent", readText(module + ".html", base));
            o.addProperty("status", "ok");
            sendJson(ex, gson.toJson(o));
            return;
        }
        if (module.equals("weather") && (sub.isEmpty() || sub.equals("today"))) {
            JsonObject weather = JsonParser.parseString(readText("weather.json", base)).getAsJsonObject();
            if (sub.equals("today")) {
                JsonObject today = new JsonObject();
                today.addProperty("status", "ok");
                today.add("aktuell", weather.getAsJsonObject("items").getAsJsonObject("hwwetter").get("aktuell"));
                weather = today;
            }
            sendJson(ex, gson.toJson(weather));
            return;
        }
        if (!MODULES.contains(module)) {
            notFound(ex);
            return;
        }
        if (sub.equals("categories") || sub.equals("types") || sub.equals("districts")) {
            String text = readText(module + "_" + sub + ".json", base);
            if (text == null) notFound(ex);
            else sendJson(ex, wrapItems(JsonParser.parseString(text).getAsJsonArray()));
            return;
        }
        JsonArray items = JsonParser.parseString(readText(module + ".json", base)).getAsJsonArray();
        switch (sub) {
            case "":
                sendJson(ex, wrapItems(window(filter(module, items, query), query)));
                return;
            case "markers":
                sendJson(ex, wrapItems(markers(module, filter(module, items, query), base)));
                return;
            case "single":
            case "details":
            case "popup": {
                JsonObject item = findById(items, first(query, "id"));
                if (item == null) {
                    notFound(ex);
                    return;
                }
                JsonObject o = new JsonObject();
                o.addProperty("status", "ok");
                o.add("singleItem", sub.equals("popup") ? popup(module, item) : item);
                sendJson(ex, gson.toJson(o));
                return;
            }
            default:
                notFound(ex);
        }
    }

    // ---- data -----------------------------------------------------------------------------------

    /** The file's text with the placeholders replaced, or null if there is no such file. */
    private String readText(String name, String base) throws IOException {
        Path file = dataDir.resolve(name);
        if (!Files.isRegularFile(file)) return null;
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        ZoneId zone = TimeZone.getDefault().toZoneId();
        LocalDate today = LocalDate.now(zone);
        text = text.replace("{base}", base).replace("{ipbase}", "http://127.0.0.1:" + port() + "/");
        Matcher m = DAY.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            LocalDate day = today.plusDays(Long.parseLong(m.group(1)));
            LocalTime time = m.group(2) == null ? LocalTime.MIDNIGHT
                    : LocalTime.of(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
            m.appendReplacement(sb, Long.toString(day.atTime(time).atZone(zone).toEpochSecond()));
        }
        m.appendTail(sb);
        m = DATE.matcher(sb.toString());
        sb = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(sb, today.plusDays(Long.parseLong(m.group(1))).format(DATE_FORMAT));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private String wrapItems(JsonArray items) {
        JsonObject o = new JsonObject();
        o.add("items", items);
        o.addProperty("status", "ok");
        return gson.toJson(o);
    }

    private static JsonObject findById(JsonArray items, String id) {
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            if (id != null && o.get("id").getAsString().equals(id)) return o;
        }
        return null;
    }

    /** Geo maps hand out their full items; the other modules a short marker with a pop-up URL. */
    private static JsonArray markers(String module, JsonArray items, String base) {
        if (module.startsWith("geomap")) return items;
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (str(item, "lat").isEmpty() || str(item, "lng").isEmpty()) continue;
            JsonObject m = new JsonObject();
            m.add("id", item.get("id"));
            m.add("bezeichnung", item.get("bezeichnung"));
            m.add("lat", item.get("lat"));
            m.add("lng", item.get("lng"));
            if (module.equals("notdienste")) {
                m.add("von", item.get("von"));
                m.add("bis", item.get("bis"));
            }
            m.addProperty("urlPopUp", base + "api/" + module + "/popup?format=json&id=" + item.get("id").getAsString());
            out.add(m);
        }
        return out;
    }

    private static JsonObject popup(String module, JsonObject item) {
        List<String> keys = module.startsWith("geomap")
                ? List.of("id", "bezeichnung", "beschreibung", "bild", "urlDetails")
                : List.of("id", "bezeichnung", "strasse", "plz", "ort", "urlDetails");
        JsonObject p = new JsonObject();
        for (String k : keys) p.add(k, item.get(k));
        if (module.startsWith("geomap")) {
            // the info window shows plain text
            p.addProperty("beschreibung", str(item, "beschreibung").replaceAll("<[^>]*>", "").trim());
        }
        return p;
    }

    // ---- filters and window ---------------------------------------------------------------------

    private static JsonArray filter(String module, JsonArray items, Map<String, List<String>> q) {
        List<String> cats = q.getOrDefault("kategories[]", List.of());
        List<String> cats2 = q.getOrDefault("kategories2[]", List.of());
        String text = first(q, "volltext");
        text = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        String from = first(q, "date_from");
        String to = first(q, "date_to");
        long fromSec = from == null || from.isEmpty() ? Long.MIN_VALUE : Long.parseLong(from);
        long toSec = to == null || to.isEmpty() ? Long.MAX_VALUE : Long.parseLong(to);
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (!cats.isEmpty() && !hasId(item, module.equals("abfall") ? "muelltypen" : "kategorien", cats)) continue;
            if (!cats2.isEmpty() && !hasId(item, "bezirke", cats2)) continue;
            if (!text.isEmpty() && !hasText(item, text)) continue;
            long[] span = dateSpan(module, item);
            if (span != null && (span[0] > toSec || span[1] < fromSec)) continue;
            out.add(item);
        }
        return out;
    }

    private static boolean hasId(JsonObject item, String field, List<String> ids) {
        if (!item.has(field) || !item.get(field).isJsonArray()) return false;
        for (JsonElement c : item.getAsJsonArray(field)) {
            if (ids.contains(c.getAsJsonObject().get("id").getAsString())) return true;
        }
        return false;
    }

    /** Case-insensitive substring of one of the item's own text fields (URLs left out). */
    private static boolean hasText(JsonObject item, String text) {
        for (Map.Entry<String, JsonElement> f : item.entrySet()) {
            JsonElement v = f.getValue();
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                String s = v.getAsString();
                if (!s.startsWith("http") && s.toLowerCase(Locale.ROOT).contains(text)) return true;
            }
        }
        return false;
    }

    /** The whole local days an item covers, in epoch seconds, or null if it has no date. */
    private static long[] dateSpan(String module, JsonObject item) {
        ZoneId zone = TimeZone.getDefault().toZoneId();
        long start;
        long end;
        switch (module) {
            case "news":
                start = end = item.get("datum").getAsLong();
                break;
            case "calendar":
                start = item.get("startDatum").getAsLong();
                end = Math.max(item.get("endeDatum").getAsLong(), start);
                break;
            case "abfall":
                String date = item.getAsJsonObject("datum").get("date").getAsString();
                int dot = date.indexOf('.');
                start = end = LocalDateTime.parse(dot < 0 ? date : date.substring(0, dot), ABFALL_FORMAT)
                        .atZone(zone).toEpochSecond();
                break;
            case "notdienste":
                start = item.get("von").getAsLong();
                end = item.get("bis").getAsLong();
                break;
            default:
                return null;
        }
        LocalDate first = java.time.Instant.ofEpochSecond(start).atZone(zone).toLocalDate();
        LocalDate last = java.time.Instant.ofEpochSecond(end).atZone(zone).toLocalDate();
        return new long[]{first.atStartOfDay(zone).toEpochSecond(),
                last.plusDays(1).atStartOfDay(zone).toEpochSecond() - 1};
    }

    /** items[limitStart, limitStart + limitAmount); without limitStart all items. */
    private static JsonArray window(JsonArray items, Map<String, List<String>> q) {
        String start = first(q, "limitStart");
        if (start == null) return items;
        String amount = first(q, "limitAmount");
        int from = Math.max(0, Integer.parseInt(start));
        int to = amount == null ? items.size() : (int) Math.min(items.size(), (long) from + Integer.parseInt(amount));
        JsonArray out = new JsonArray();
        for (int i = from; i < to; i++) out.add(items.get(i));
        return out;
    }

    // ---- HTTP helpers ---------------------------------------------------------------------------

    private static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            q.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String first(Map<String, List<String>> q, String key) {
        List<String> values = q.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private String hostOf(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? "localhost:" + port() : host;
    }

    private static String trimSlashes(String path) {
        String p = path == null ? "" : path;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", bytes(json));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "application/json; charset=utf-8", bytes("{\"status\":\"not found\"}"));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
