/*
 * Stand-in for the app's REST backend (APIList.parentLink), which can't be had here, together with
 * the Places web API (APIList.placesLink + "autocomplete/json" / "details/json") and the host that
 * serves user photos (APIList.photoLink). A small real server on 127.0.0.1: accounts with tokens,
 * mosques, events, news, doa, communities with posts, sales and comments, notifications, all kept
 * in memory, seeded from /seed.json on the class path, with uploads saved in a temporary folder
 * and served back by URL under <base>/public/.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class StubBackend {

    /** Path part of the app's APIList.parentLink; every route is served under it and at "/". */
    public static final String ROOT = "/mshjgsz/QIuhwrD/";
    public static final String EXPIRED = "Provided token is expired";

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String DEFAULT_PHOTO = "UploadedFile/User/default.png";
    static final String POST_DIR = "UploadedFile/UserPost";
    static final int[] PALETTE = {0x2E7D32, 0x00695C, 0x1565C0, 0x6A1B9A, 0xAD1457, 0xEF6C00, 0x4E342E, 0x37474F};

    /** A refusal: answered as HTTP 200 {"success":false,"status":status,"message":message}. */
    static final class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One part of a multipart/form-data body; filename is null for a text part. */
    static final class Part {
        String name;
        String filename;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** Query parameters and body fields together, the body's file parts, and the raw token. */
    static final class Req {
        String method;
        String auth;
        final Map<String, String> f = new HashMap<>();
        final List<Part> parts = new ArrayList<>();

        String get(String key) {
            String v = f.get(key);
            return v == null ? null : v.trim();
        }

        String need(String key) {
            String v = get(key);
            if (v == null || v.isEmpty()) {
                throw new Refusal(422, "Kolom " + key + " wajib diisi");
            }
            return v;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path files;
    private final String base;
    private long tokenLifetimeMillis = 24L * 60 * 60 * 1000;
    private int uploads;
    private final AtomicInteger inFlight = new AtomicInteger();

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Integer> nextIds = new HashMap<>();
    /** token -> {user id, expiry in epoch millis} */
    private final Map<String, long[]> tokens = new HashMap<>();

    private StubBackend(int port) throws IOException {
        files = Files.createTempDirectory("stub-backend");
        loadSeed();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a fresh server (store reseeded) on 127.0.0.1; port 0 picks a free port. */
    public static StubBackend start(int port) throws IOException {
        return new StubBackend(port);
    }

    /** What APIList.parentLink should be set to; placesLink is baseUrl() + "place/", photoLink baseUrl() + "public/". */
    public String baseUrl() {
        return base;
    }

    /** Lifetime of tokens issued from now on; default one day. */
    public synchronized void setTokenLifetimeMillis(long millis) {
        tokenLifetimeMillis = millis;
    }

    /** Requests being answered right now, so a host can wait until the app's calls are done. */
    public int inFlight() {
        return inFlight.get();
    }

    /** The rows of one table of the store, for a run or test to read or arrange (lock on this backend). */
    public synchronized List<JsonObject> table(String name) {
        return t(name);
    }

    /** Drops everything written since the start and reseeds the store. */
    public synchronized void reset() throws IOException {
        tables.clear();
        nextIds.clear();
        tokens.clear();
        tokenLifetimeMillis = 24L * 60 * 60 * 1000;
        loadSeed();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        try (Stream<Path> walk = Files.walk(files)) {
            for (Path p : walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.deleteIfExists(p);
            }
        } catch (IOException ignored) {
            // the temporary folder is left behind
        }
    }

    /** Runs the server on the port given as args[0] until the process ends, then removes its files. */
    public static void main(String[] args) throws IOException {
        StubBackend backend = start(Integer.parseInt(args[0]));
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println(backend.baseUrl());
    }

    // ---------------------------------------------------------------------------------------- seed

    private void loadSeed() throws IOException {
        JsonObject seed;
        try (InputStream in = StubBackend.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IOException("seed.json is not on the class path");
            }
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        LocalDateTime now = LocalDateTime.now().withNano(0);
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonArray()) {
                continue;
            }
            List<JsonObject> rows = new ArrayList<>();
            int max = 0;
            for (JsonElement el : e.getValue().getAsJsonArray()) {
                JsonObject o = el.getAsJsonObject();
                if (o.has("date_in_days")) {
                    o.addProperty("date", LocalDate.now().plusDays(o.remove("date_in_days").getAsLong()).format(DATE));
                }
                if (o.has("created_days_ago")) {
                    long minutes = Math.round(o.remove("created_days_ago").getAsDouble() * 1440);
                    String at = now.minusMinutes(minutes).format(DATETIME);
                    o.addProperty("created_at", at);
                    o.addProperty("updated_at", at);
                }
                if (o.has("id")) {
                    max = Math.max(max, o.get("id").getAsInt());
                }
                rows.add(o);
            }
            tables.put(e.getKey(), rows);
            nextIds.put(e.getKey(), max + 1);
        }
        makePlaceholders(seed);
        placeholder(DEFAULT_PHOTO);
    }

    private void makePlaceholders(JsonElement el) throws IOException {
        if (el.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) {
                makePlaceholders(e.getValue());
            }
        } else if (el.isJsonArray()) {
            for (JsonElement e : el.getAsJsonArray()) {
                makePlaceholders(e);
            }
        } else if (el.isJsonPrimitive() && el.getAsString().startsWith("UploadedFile/")) {
            placeholder(el.getAsString());
        }
    }

    /** A 64x64 PNG of one plain colour, picked from the path. */
    private void placeholder(String rel) throws IOException {
        Path p = files.resolve(rel);
        Files.createDirectories(p.getParent());
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, PALETTE[Math.floorMod(rel.hashCode(), PALETTE.length)]);
        img.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ImageIO.write(img, "png", p.toFile());
    }

    // ------------------------------------------------------------------------------------- serving

    private void handle(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        try {
            serve(ex);
        } finally {
            inFlight.decrementAndGet();
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            path = path.startsWith(ROOT) ? path.substring(ROOT.length()) : path.substring(1);
            Path p = files.resolve(path.startsWith("public/") ? path.substring("public/".length()) : "").normalize();
            if (path.startsWith("public/") && p.startsWith(files) && Files.isRegularFile(p)) {
                out = Files.readAllBytes(p);
                String guess = URLConnection.guessContentTypeFromName(p.getFileName().toString());
                type = guess == null ? "application/octet-stream" : guess;
            } else if (path.startsWith("public/")) {
                code = 404;
                out = fail(404, "File tidak ditemukan").toString().getBytes(StandardCharsets.UTF_8);
            } else {
                JsonObject reply;
                try {
                    Req req = read(ex);
                    synchronized (this) {
                        reply = route(req.method + " " + path, req);
                    }
                } catch (Refusal r) {
                    reply = fail(r.status, r.getMessage());
                }
                if (reply == null) {
                    code = 404;
                    reply = fail(404, "Route tidak ditemukan: " + ex.getRequestMethod() + " " + path);
                }
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            out = fail(500, e.toString()).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.auth = ex.getRequestHeaders().getFirst("Authorization");
        urlencoded(ex.getRequestURI().getRawQuery(), r.f);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
        }
        byte[] body = buf.toByteArray();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct.toLowerCase(Locale.ROOT);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            JsonObject json;
            try {
                json = JsonParser.parseString(text).getAsJsonObject();
            } catch (JsonParseException e) {
                throw new Refusal(400, "JSON tidak valid");
            }
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    r.f.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } else if (ct.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ex.getRequestHeaders().getFirst("Content-Type"));
            if (!m.find()) {
                throw new Refusal(400, "Multipart tanpa boundary");
            }
            for (Part p : multipart(body, m.group(1))) {
                r.parts.add(p);
                if (p.filename == null) {
                    r.f.put(p.name, p.text());
                }
            }
        } else {
            urlencoded(text, r.f);
        }
        return r;
    }

    private static void urlencoded(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    /** Splits a multipart/form-data body on CRLF "--" boundary; each part is headers, blank line, content. */
    static List<Part> multipart(byte[] body, String boundary) {
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(all, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < all.length && all[start] == '-' && all[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(all, blank, start);
            int next = headEnd < 0 ? -1 : indexOf(all, delim, headEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(all, start, headEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    Matcher n = NAME.matcher(line);
                    Matcher fn = FILENAME.matcher(line);
                    p.name = n.find() ? n.group(1) : null;
                    p.filename = fn.find() ? fn.group(1) : null;
                }
            }
            p.data = Arrays.copyOfRange(all, headEnd + 4, next);
            if (p.name != null) {
                parts.add(p);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // -------------------------------------------------------------------------------------- routes

    private static final Pattern FORUM = Pattern.compile("(GET|POST) api/community/(post|sale)/(add|edit|update|delete|comment|comment/add)");

    private JsonObject route(String route, Req r) throws IOException {
        switch (route) {
            case "POST auth/user_signin": return signin(r);
            case "POST auth/signin_social_media": return social(r);
            case "POST auth/user_register": return register(r);
            case "POST auth/recovery": return recovery(r);
            case "GET place/autocomplete/json": return autocomplete(r);
            case "GET place/details/json": return placeDetails(r);
            default: break;
        }
        if (!route.substring(route.indexOf(' ') + 1).startsWith("api/")) {
            return null;
        }
        JsonObject me = user(r);
        Matcher forum = FORUM.matcher(route);
        if (forum.matches()) {
            return forum(forum.group(2), forum.group(3), me, r);
        }
        switch (route) {
            case "GET api/list-mesjid": return listMesjid();
            case "GET api/detail-mesjid": return detailMesjid(r);
            case "POST api/add-mesjid": return addMesjid(me, r);
            case "GET api/khutbah": return khutbah(r);
            case "GET api/kas-mesjid": return kas(r);
            case "GET api/kegiatan-mesjid": return kegiatan(r);
            case "GET api/detail-kegiatan": return detailKegiatan(r);
            case "GET api/detail-ustadz": return detailUstadz(r);
            case "GET api/news": return news(r);
            case "GET api/detail-news": return detailNews(r);
            case "GET api/banner/show": return banners();
            case "GET api/doa-hadist": return doaList();
            case "GET api/doa-hadist/detail": return doaDetail(r);
            case "GET api/faq": return faq();
            case "GET api/my_profile": return ok(profile(me), "Profil pengguna");
            case "POST api/update-profile": return updateProfile(me, r);
            case "GET api/notif": return notifList(me);
            case "GET api/detail-notif": return detailNotif(me, r);
            case "POST api/push-notif-all": return pushNotif(me, r);
            case "GET api/community/show": return communityOfMesjid(r);
            case "GET api/community/joined": return joined(me);
            case "GET api/community/detail": return communityDetail(me, r);
            case "GET api/community/all-members": return allMembers(r);
            case "POST api/community/join": return join(me, r);
            case "POST api/community/unjoin": return unjoin(me, r);
            case "GET api/community/all-post-sale": return feed(r);
            default: return null;
        }
    }

    // ------------------------------------------------------------------------------- store helpers

    private List<JsonObject> t(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    private JsonObject insert(String table, JsonObject row) {
        int id = nextIds.getOrDefault(table, 1);
        nextIds.put(table, id + 1);
        row.addProperty("id", id);
        t(table).add(row);
        return row;
    }

    /** The row of table whose id is id (a number or its text); null when there is none. */
    private JsonObject find(String table, Object id) {
        for (JsonObject o : t(table)) {
            if (o.has("id") && o.get("id").getAsString().equals(String.valueOf(id).trim())) {
                return o;
            }
        }
        return null;
    }

    private JsonObject need(String table, String id, String what) {
        JsonObject o = find(table, id);
        if (o == null) {
            throw new Refusal(404, what + " tidak ditemukan");
        }
        return o;
    }

    private List<JsonObject> where(String table, String key, int value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : t(table)) {
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsInt() == value) {
                out.add(o);
            }
        }
        return out;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int i(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    /** A JSON object from key, value pairs (null, JsonElement, Number, Boolean or text values). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            o.add((String) kv[k], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonObject copy(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            o.add(k, from.has(k) ? from.get(k) : JsonNull.INSTANCE);
        }
        return o;
    }

    /** Absolute URL of a stored file; a value that already is a URL is kept, none gives the default photo. */
    private String img(String v) {
        if (v == null || v.isEmpty()) {
            v = DEFAULT_PHOTO;
        }
        return v.startsWith("http://") || v.startsWith("https://") ? v : base + "public/" + v;
    }

    static String now() {
        return LocalDateTime.now().format(DATETIME);
    }

    static JsonObject ok(JsonElement data, String message) {
        return data == null ? obj("success", true, "message", message) : obj("success", true, "message", message, "data", data);
    }

    static JsonObject fail(int status, String message) {
        return obj("success", false, "status", status, "message", message);
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    /** Saves an uploaded file under dir and returns its path relative to public/. */
    private String save(Part p, String dir) throws IOException {
        String name = p.filename == null || p.filename.isEmpty() ? "upload.jpg" : p.filename;
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        String rel = dir + "/" + (++uploads) + "_" + System.currentTimeMillis() + "_" + name;
        Path target = files.resolve(rel);
        Files.createDirectories(target.getParent());
        Files.write(target, p.data);
        return rel;
    }

    private Part file(Req r, String name) {
        for (Part p : r.parts) {
            if (name.equals(p.name) && p.filename != null) {
                return p;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------- auth

    /** The user of the request's token: refused with status 401 when unknown or expired. */
    private JsonObject user(Req r) {
        String tok = r.auth == null ? "" : r.auth.trim();
        if (tok.regionMatches(true, 0, "Bearer ", 0, 7)) {
            tok = tok.substring(7).trim();
        }
        long[] session = tokens.get(tok);
        if (session == null) {
            throw new Refusal(401, "Token tidak valid, silakan masuk kembali");
        }
        if (System.currentTimeMillis() >= session[1]) {
            throw new Refusal(401, EXPIRED);
        }
        return find("users", session[0]);
    }

    private JsonObject byEmail(String email) {
        for (JsonObject u : t("users")) {
            if (email.equalsIgnoreCase(s(u, "email"))) {
                return u;
            }
        }
        return null;
    }

    private JsonObject signedIn(JsonObject u, String message) {
        String tok = UUID.randomUUID().toString().replace("-", "");
        tokens.put(tok, new long[]{i(u, "id"), System.currentTimeMillis() + tokenLifetimeMillis});
        JsonObject data = copy(u, "id", "name", "username", "email");
        data.addProperty("photo", img(s(u, "photo")));
        JsonObject o = ok(data, message);
        o.addProperty("token", tok);
        return o;
    }

    private JsonObject signin(Req r) {
        JsonObject u = byEmail(r.need("email"));
        String pass = r.need("password");
        if (u == null || !pass.equals(s(u, "password"))) {
            throw new Refusal(401, "Email atau password salah");
        }
        return signedIn(u, "Login berhasil");
    }

    private JsonObject social(Req r) {
        String email = r.need("email");
        JsonObject u = byEmail(email);
        if (u == null) {
            u = newUser(email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@')), null, email, null, null, null);
            u.addProperty("register_type", r.need("register_type"));
        }
        return signedIn(u, "Login berhasil");
    }

    private JsonObject newUser(String name, String username, String email, String password, String phone, String address) {
        return insert("users", obj("name", name, "username", username, "email", email, "password", password,
                "phone", phone, "address", address, "photo", DEFAULT_PHOTO, "created_at", now()));
    }

    private JsonObject register(Req r) {
        String email = r.need("email");
        String pass = r.need("password");
        String name = r.get("name") == null || r.get("name").isEmpty() ? r.need("username") : r.get("name");
        String confirm = r.get("confirm_password") != null ? r.get("confirm_password") : r.get("password_confirmation");
        if (confirm != null && !confirm.equals(pass)) {
            throw new Refusal(422, "Konfirmasi password tidak sama");
        }
        if (byEmail(email) != null) {
            throw new Refusal(409, "Email sudah terdaftar");
        }
        String username = r.get("username") == null || r.get("username").isEmpty() ? null : r.get("username");
        return signedIn(newUser(name, username, email, pass, r.get("phone"), r.get("address")), "Registrasi berhasil");
    }

    private JsonObject recovery(Req r) {
        JsonObject u = byEmail(r.need("email"));
        if (u == null) {
            throw new Refusal(404, "Email tidak terdaftar");
        }
        return ok(null, "Tautan atur ulang password telah dikirim ke " + s(u, "email"));
    }

    private JsonObject profile(JsonObject u) {
        JsonObject o = copy(u, "id", "name", "username", "email", "phone", "address", "created_at");
        o.addProperty("photo", img(s(u, "photo")));
        return o;
    }

    private JsonObject updateProfile(JsonObject me, Req r) throws IOException {
        if (me.has("guest") && me.get("guest").getAsBoolean()) {
            throw new Refusal(403, "Akun tamu tidak dapat diubah");
        }
        String name = r.need("name");
        String email = r.need("email");
        JsonObject other = byEmail(email);
        if (other != null && i(other, "id") != i(me, "id")) {
            throw new Refusal(409, "Email sudah dipakai akun lain");
        }
        String oldPass = r.get("old_password");
        if (oldPass != null && !oldPass.isEmpty()) {
            if (!oldPass.equals(s(me, "password"))) {
                throw new Refusal(422, "Password lama salah");
            }
            String newPass = r.need("new_password");
            if (!newPass.equals(r.get("confirm_password"))) {
                throw new Refusal(422, "Konfirmasi password tidak sama");
            }
            me.addProperty("password", newPass);
        }
        me.addProperty("name", name);
        me.addProperty("email", email);
        for (String k : new String[]{"username", "phone", "address"}) {
            if (r.get(k) != null) {
                me.addProperty(k, r.get(k).isEmpty() ? null : r.get(k));
            }
        }
        Part photo = file(r, "photo");
        if (photo != null) {
            me.addProperty("photo", save(photo, "UploadedFile/User"));
        }
        return ok(profile(me), "Profil berhasil diubah");
    }

    // ------------------------------------------------------------------------------------- mosques

    private JsonObject mesjidItem(JsonObject m) {
        JsonObject o = copy(m, "id", "name", "description", "city", "address", "location", "latitude", "longitude");
        o.addProperty("image", img(s(m, "image")));
        return o;
    }

    private JsonObject listMesjid() {
        return ok(array(t("mesjid").stream().map(this::mesjidItem).collect(Collectors.toList())), "Daftar masjid");
    }

    private JsonObject detailMesjid(Req r) {
        JsonObject m = need("mesjid", r.get("mesjid_id"), "Masjid");
        JsonObject o = mesjidItem(m);
        if (m.has("person")) {
            JsonObject p = m.getAsJsonObject("person");
            for (String k : new String[]{"name", "email", "contact", "whatsapp"}) {
                o.add("responsible_person_" + k, p.get(k));
            }
            o.addProperty("responsible_person_photo", img(s(p, "photo")));
        }
        return ok(o, "Detail masjid");
    }

    private JsonObject addMesjid(JsonObject me, Req r) throws IOException {
        JsonObject m = new JsonObject();
        for (String k : new String[]{"name", "description", "city", "address", "location", "latitude", "longitude"}) {
            m.addProperty(k, r.need(k));
        }
        try {
            Double.parseDouble(s(m, "latitude"));
            Double.parseDouble(s(m, "longitude").split(",")[0]);
        } catch (NumberFormatException e) {
            throw new Refusal(422, "Koordinat tidak valid");
        }
        Part image = file(r, "image");
        if (image == null) {
            throw new Refusal(422, "Foto masjid wajib diunggah");
        }
        m.addProperty("image", save(image, "UploadedFile/Mesjid"));
        m.addProperty("user_id", i(me, "id"));
        m.addProperty("created_at", now());
        return ok(mesjidItem(insert("mesjid", m)), "Masjid berhasil ditambahkan");
    }

    private static List<JsonObject> byDate(List<JsonObject> rows) {
        rows.sort(Comparator.comparing((JsonObject o) -> s(o, "date")).thenComparing(o -> i(o, "id")));
        return rows;
    }

    private JsonObject khutbah(Req r) {
        JsonObject m = need("mesjid", r.get("mesjid_id"), "Masjid");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject k : byDate(where("khutbah", "mesjid_id", i(m, "id")))) {
            JsonObject u = find("ustadz", i(k, "ustadz_id"));
            JsonObject o = copy(k, "id", "date");
            o.addProperty("ustadz_id", String.valueOf(i(k, "ustadz_id")));
            o.addProperty("ustadz_name", u == null ? "-" : s(u, "name"));
            out.add(o);
        }
        return ok(array(out), "Jadwal khutbah");
    }

    private JsonObject kas(Req r) {
        JsonObject m = need("mesjid", r.get("mesjid_id"), "Masjid");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject k : byDate(where("kas", "mesjid_id", i(m, "id")))) {
            JsonObject o = copy(k, "id", "kas_value", "description");
            o.addProperty("kas_date", s(k, "date"));
            out.add(o);
        }
        JsonObject page = new JsonObject();
        page.add("data", array(out));
        return ok(page, "Kas masjid");
    }

    private JsonObject kegiatanItem(JsonObject k) {
        JsonObject o = copy(k, "id", "name", "date", "mesjid_id", "description");
        o.addProperty("photo", img(s(k, "photo")));
        return o;
    }

    private JsonObject kegiatan(Req r) {
        List<JsonObject> rows = new ArrayList<>(t("kegiatan"));
        if (r.f.containsKey("mesjid_id")) {
            rows = where("kegiatan", "mesjid_id", i(need("mesjid", r.get("mesjid_id"), "Masjid"), "id"));
        }
        return ok(array(byDate(rows).stream().map(this::kegiatanItem).collect(Collectors.toList())), "Daftar kegiatan");
    }

    private JsonObject detailKegiatan(Req r) {
        JsonObject k = need("kegiatan", r.get("kegiatan_id"), "Kegiatan");
        JsonObject o = kegiatanItem(k);
        JsonObject m = find("mesjid", i(k, "mesjid_id"));
        o.addProperty("mesjid_name", m == null ? "-" : s(m, "name"));
        return ok(o, "Detail kegiatan");
    }

    private JsonObject detailUstadz(Req r) {
        JsonObject u = need("ustadz", r.get("ustadz_id"), "Ustadz");
        int id = i(u, "id");
        JsonObject o = copy(u, "id", "name", "notes");
        o.addProperty("image", img(s(u, "image")));
        if (u.has("youtube")) {
            o.add("youtube", u.get("youtube"));
        }
        List<JsonObject> agenda = new ArrayList<>();
        for (String kind : new String[]{"khutbah", "kegiatan"}) {
            for (JsonObject row : where(kind, "ustadz_id", id)) {
                if (s(row, "date").compareTo(LocalDate.now().format(DATE)) < 0) {
                    continue;
                }
                JsonObject a = copy(row, "id", "date", "mesjid_id");
                a.addProperty("type", kind);
                a.addProperty("name", kind.equals("khutbah") ? "Khutbah" : s(row, "name"));
                JsonObject m = find("mesjid", i(row, "mesjid_id"));
                a.addProperty("mesjid_name", m == null ? "-" : s(m, "name"));
                agenda.add(a);
            }
        }
        o.add("agenda", array(byDate(agenda)));
        return ok(o, "Detail ustadz");
    }

    // --------------------------------------------------------------------------- news, doa and faq

    private JsonObject newsItem(JsonObject n) {
        JsonObject o = copy(n, "id", "title", "created_at", "author", "views");
        o.addProperty("image", img(s(n, "image")));
        return o;
    }

    private JsonObject news(Req r) {
        List<JsonObject> rows = new ArrayList<>(t("news"));
        if ("popular".equals(r.get("sort"))) {
            rows.sort(Comparator.comparing((JsonObject o) -> -i(o, "views")));
        } else {
            rows.sort(Comparator.comparing((JsonObject o) -> s(o, "created_at")).reversed());
        }
        return ok(array(rows.stream().map(this::newsItem).collect(Collectors.toList())), "Daftar berita");
    }

    private JsonObject detailNews(Req r) {
        JsonObject n = need("news", r.get("news_id"), "Berita");
        n.addProperty("views", i(n, "views") + 1);
        JsonObject o = newsItem(n);
        o.add("description", n.get("description"));
        return ok(o, "Detail berita");
    }

    private JsonObject banners() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : t("banners")) {
            JsonObject o = copy(b, "id", "module_name", "module_id", "created_at", "updated_at", "description");
            o.addProperty("image", img(s(b, "image")));
            if ("kegiatan-mesjid".equals(s(b, "module_name"))) {
                JsonObject k = find("kegiatan", i(b, "module_id"));
                if (k == null) {
                    continue;
                }
                o.add("mesjid_id", k.get("mesjid_id"));
                o.add("name", k.get("name"));
            } else {
                JsonObject n = find("news", i(b, "module_id"));
                if (n == null) {
                    continue;
                }
                o.add("title", n.get("title"));
            }
            out.add(o);
        }
        return ok(array(out), "Daftar banner");
    }

    private JsonObject doaList() {
        return ok(array(t("doa_hadist").stream().map(d -> copy(d, "id", "doa_name", "doa_type")).collect(Collectors.toList())), "Daftar doa dan hadist");
    }

    private JsonObject doaDetail(Req r) {
        return ok(copy(need("doa_hadist", r.get("id"), "Doa"), "id", "doa_name", "doa_type", "content"), "Detail doa");
    }

    private JsonObject faq() {
        return ok(array(t("faq").stream().map(q -> copy(q, "id", "question", "answer")).collect(Collectors.toList())), "FAQ");
    }

    // ------------------------------------------------------------------------------- notifications

    private List<JsonObject> notifsOf(JsonObject me) {
        List<JsonObject> rows = where("notifications", "user_id", i(me, "id"));
        rows.sort(Comparator.comparing((JsonObject o) -> -i(o, "id")));
        return rows;
    }

    private JsonObject notifItem(JsonObject n) {
        JsonObject o = copy(n, "id", "title", "description", "body", "type", "module_id", "is_read",
                "community_id", "list_id", "mesjid_id", "username", "created_at");
        o.addProperty("photo", img(s(n, "photo")));
        o.add("date", n.has("date") ? n.get("date") : n.get("created_at"));
        return o;
    }

    private int notRead(JsonObject me) {
        return (int) notifsOf(me).stream().filter(n -> !n.get("is_read").getAsBoolean()).count();
    }

    private JsonObject notifList(JsonObject me) {
        JsonObject o = ok(array(notifsOf(me).stream().map(this::notifItem).collect(Collectors.toList())), "Daftar notifikasi");
        o.addProperty("not_read", notRead(me));
        return o;
    }

    private JsonObject detailNotif(JsonObject me, Req r) {
        JsonObject n = find("notifications", r.get("notif_id"));
        if (n == null || i(n, "user_id") != i(me, "id")) {
            throw new Refusal(404, "Notifikasi tidak ditemukan");
        }
        n.addProperty("is_read", true);
        return ok(notifItem(n), "Notifikasi dibaca");
    }

    /** Stores the notification for the user of topic "user<id>" (or to_id); sending it on to FCM can't be done here. */
    private JsonObject pushNotif(JsonObject me, Req r) {
        String topic = r.get("topic");
        String to = topic != null && topic.matches("user\\d+") ? topic.substring(4) : r.get("to_id");
        JsonObject target = find("users", to);
        if (target == null) {
            throw new Refusal(404, "Penerima notifikasi tidak ditemukan");
        }
        if (i(target, "id") == i(me, "id")) {
            return ok(null, "Notifikasi untuk diri sendiri tidak dikirim");
        }
        String module = r.get("id");
        JsonObject n = obj("user_id", i(target, "id"), "from_id", i(me, "id"), "title", r.need("title"), "body", r.need("body"),
                "description", r.get("desc") == null ? r.get("body") : r.get("desc"), "type", r.need("type"),
                "module_id", module != null && module.matches("\\d+") ? Integer.parseInt(module) : 0,
                "community_id", r.get("community_id"), "list_id", r.get("list_id"), "mesjid_id", r.get("masjid_id"),
                "username", r.get("username"), "photo", r.get("photo"), "is_read", false, "created_at", now(),
                "date", r.get("date") == null || r.get("date").isEmpty() ? now() : r.get("date"));
        return ok(notifItem(insert("notifications", n)), "Notifikasi terkirim");
    }

    // --------------------------------------------------------------------------------- communities

    private JsonObject membership(int communityId, int userId) {
        for (JsonObject m : where("members", "community_id", communityId)) {
            if (i(m, "user_id") == userId) {
                return m;
            }
        }
        return null;
    }

    private String whatsapp(JsonObject u) {
        String phone = s(u, "phone");
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        return "https://wa.me/" + (digits.startsWith("0") ? "62" + digits.substring(1) : digits);
    }

    private static String displayName(JsonObject u) {
        return s(u, "username") != null ? s(u, "username") : s(u, "name");
    }

    private JsonArray members(int communityId, boolean full) {
        JsonArray a = new JsonArray();
        for (JsonObject m : where("members", "community_id", communityId)) {
            JsonObject u = find("users", i(m, "user_id"));
            if (u == null || !"true".equals(s(m, "status"))) {
                continue;
            }
            a.add(full ? obj("user_id", i(u, "id"), "username", displayName(u), "role", m.get("role"), "photo", img(s(u, "photo")),
                    "whatsapp", whatsapp(u)) : obj("photo", img(s(u, "photo"))));
        }
        return a;
    }

    private JsonObject communityCard(JsonObject c, String idKey) {
        JsonObject o = copy(c, "name");
        o.add(idKey, c.get("id"));
        o.addProperty("image", img(s(c, "image")));
        o.add("members", members(i(c, "id"), false));
        return o;
    }

    private JsonObject communityOfMesjid(Req r) {
        JsonObject m = need("mesjid", r.get("mesjid_id"), "Masjid");
        List<JsonObject> cs = where("communities", "mesjid_id", i(m, "id"));
        if (cs.isEmpty()) {
            throw new Refusal(404, "Masjid ini belum memiliki komunitas");
        }
        return ok(communityCard(cs.get(0), "id"), "Komunitas masjid");
    }

    private JsonObject joined(JsonObject me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : t("communities")) {
            JsonObject m = membership(i(c, "id"), i(me, "id"));
            if (m != null && "true".equals(s(m, "status"))) {
                out.add(communityCard(c, "community_id"));
            }
        }
        return ok(array(out), "Komunitas saya");
    }

    private JsonObject communityDetail(JsonObject me, Req r) {
        JsonObject c = need("communities", r.get("community_id"), "Komunitas");
        int id = i(c, "id");
        JsonObject o = copy(c, "id", "name", "about", "created_at", "regulations");
        o.addProperty("image", img(s(c, "image")));
        o.addProperty("total_post", where("posts", "community_id", id).size() + where("sales", "community_id", id).size());
        JsonObject m = membership(id, i(me, "id"));
        o.addProperty("is_joined", m == null ? "false" : s(m, "status"));
        o.add("members", members(id, true));
        return ok(o, "Detail komunitas");
    }

    private JsonObject allMembers(Req r) {
        return ok(members(i(need("communities", r.get("community_id"), "Komunitas"), "id"), true), "Anggota komunitas");
    }

    /** Joining is approved at once: there is no one here to approve a pending request. */
    private JsonObject join(JsonObject me, Req r) {
        JsonObject c = need("communities", r.get("community_id"), "Komunitas");
        if (membership(i(c, "id"), i(me, "id")) != null) {
            throw new Refusal(409, "Anda sudah bergabung di " + s(c, "name"));
        }
        JsonObject m = obj("community_id", c.get("id"), "user_id", me.get("id"), "role", "Anggota", "status", "true");
        t("members").add(m);
        return ok(m, "Berhasil bergabung dengan " + s(c, "name"));
    }

    private JsonObject unjoin(JsonObject me, Req r) {
        JsonObject c = need("communities", r.get("community_id"), "Komunitas");
        JsonObject m = membership(i(c, "id"), i(me, "id"));
        if (m == null) {
            throw new Refusal(404, "Anda bukan anggota " + s(c, "name"));
        }
        t("members").remove(m);
        return ok(new JsonObject(), "Anda telah keluar dari " + s(c, "name"));
    }

    // ------------------------------------------------------------------ posts, sales and comments

    private List<JsonObject> commentsOf(String kind, int id) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : where("comments", "list_id", id)) {
            if (kind.equals(s(c, "type"))) {
                out.add(c);
            }
        }
        return out;
    }

    private JsonArray images(JsonObject row) {
        JsonArray a = new JsonArray();
        if (row.has("image") && row.get("image").isJsonArray()) {
            for (JsonElement e : row.getAsJsonArray("image")) {
                a.add(img(e.getAsString()));
            }
        }
        return a;
    }

    private JsonObject item(String kind, JsonObject row) {
        JsonObject u = find("users", i(row, "user_id"));
        JsonObject o = copy(row, "id", "user_id", "community_id", "created_at", "updated_at");
        o.addProperty("type", kind);
        if (kind.equals("post")) {
            o.add("caption", row.get("caption"));
        } else {
            o.add("title", row.get("title"));
            o.add("price", row.get("price"));
            o.add("location", row.get("location"));
            o.add("description", row.get("description"));
            o.addProperty("whatsapp", whatsapp(u));
        }
        JsonArray imgs = images(row);
        o.add("image", imgs.size() == 0 ? JsonNull.INSTANCE : imgs);
        o.addProperty("total_comments", commentsOf(kind, i(row, "id")).size());
        o.addProperty("username", displayName(u));
        o.addProperty("user_photo", img(s(u, "photo")));
        return o;
    }

    private JsonObject feed(Req r) {
        JsonObject c = need("communities", r.get("community_id"), "Komunitas");
        List<JsonObject> out = new ArrayList<>();
        for (String kind : new String[]{"post", "sale"}) {
            for (JsonObject row : where(kind + "s", "community_id", i(c, "id"))) {
                out.add(item(kind, row));
            }
        }
        out.sort(Comparator.comparing((JsonObject o) -> s(o, "created_at")).thenComparing(o -> s(o, "type")).thenComparing(o -> i(o, "id")));
        return ok(array(out), "Postingan komunitas");
    }

    private JsonObject forum(String kind, String action, JsonObject me, Req r) throws IOException {
        String table = kind + "s";
        String what = kind.equals("post") ? "Postingan" : "Jualan";
        switch (action) {
            case "add": {
                JsonObject row = new JsonObject();
                row.add("community_id", need("communities", r.get("community_id"), "Komunitas").get("id"));
                row.add("user_id", me.get("id"));
                fill(kind, row, r);
                JsonArray imgs = new JsonArray();
                for (Part p : r.parts) {
                    if (p.filename != null && p.name.startsWith("image")) {
                        imgs.add(save(p, POST_DIR));
                    }
                }
                if (kind.equals("sale") && imgs.size() == 0) {
                    throw new Refusal(422, "Minimal satu gambar untuk jualan");
                }
                row.add("image", imgs.size() == 0 ? JsonNull.INSTANCE : imgs);
                row.addProperty("created_at", now());
                row.addProperty("updated_at", now());
                JsonObject o = item(kind, insert(table, row));
                if (kind.equals("post")) {
                    // the app prefixes APIList.photoLink to user_photo in this reply only
                    o.addProperty("user_photo", s(me, "photo") == null ? DEFAULT_PHOTO : s(me, "photo"));
                }
                return ok(o, what + " berhasil ditambahkan");
            }
            case "edit": {
                JsonObject o = item(kind, owned(table, r.get(kind + "_id"), me, what));
                return ok(o, "Data " + what.toLowerCase(Locale.ROOT));
            }
            case "update": {
                JsonObject row = owned(table, r.get(kind + "_id"), me, what);
                JsonObject changed = row.deepCopy();
                fill(kind, changed, r);
                JsonArray imgs = keptAndNewImages(r);
                if (kind.equals("sale") && imgs.size() == 0) {
                    throw new Refusal(422, "Minimal satu gambar untuk jualan");
                }
                for (String k : new String[]{"caption", "title", "price", "location", "description"}) {
                    if (changed.has(k)) {
                        row.add(k, changed.get(k));
                    }
                }
                row.add("image", imgs.size() == 0 ? JsonNull.INSTANCE : imgs);
                row.addProperty("updated_at", now());
                return ok(item(kind, row), what + " berhasil diubah");
            }
            case "delete": {
                JsonObject row = owned(table, r.get("id"), me, what);
                t(table).remove(row);
                t("comments").removeAll(commentsOf(kind, i(row, "id")));
                return ok(copy(row, "id"), what + " berhasil dihapus");
            }
            case "comment": {
                JsonObject row = need(table, r.get(kind + "_id"), what);
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject c : commentsOf(kind, i(row, "id"))) {
                    out.add(comment(c));
                }
                out.sort(Comparator.comparing((JsonObject o) -> s(o, "created_at")).thenComparing(o -> i(o, "id")));
                return ok(array(out), "Daftar komentar");
            }
            default: {
                JsonObject row = need(table, r.get(kind + "_id"), what);
                JsonObject c = obj("type", kind, "list_id", row.get("id"), "user_id", me.get("id"),
                        "comment", r.need("comment"), "created_at", now());
                return ok(comment(insert("comments", c)), "Komentar berhasil ditambahkan");
            }
        }
    }

    private JsonObject owned(String table, String id, JsonObject me, String what) {
        JsonObject row = need(table, id, what);
        if (i(row, "user_id") != i(me, "id")) {
            throw new Refusal(403, what + " ini bukan milik Anda");
        }
        return row;
    }

    private static void fill(String kind, JsonObject row, Req r) {
        if (kind.equals("post")) {
            row.addProperty("caption", r.need("caption"));
            return;
        }
        row.addProperty("title", r.need("title"));
        row.addProperty("location", r.need("location"));
        row.addProperty("description", r.need("description"));
        String price = r.need("price").replaceAll("[.,\\s]", "");
        if (!price.matches("\\d{1,9}")) {
            throw new Refusal(422, "Harga tidak valid");
        }
        row.addProperty("price", Integer.parseInt(price));
    }

    /** The image list of an update, in image[i] order: text parts name kept files, file parts are new uploads. */
    private JsonArray keptAndNewImages(Req r) throws IOException {
        Pattern idx = Pattern.compile("image\\[(\\d*)\\]");
        List<Part> parts = new ArrayList<>();
        for (Part p : r.parts) {
            if (idx.matcher(p.name).matches()) {
                parts.add(p);
            }
        }
        parts.sort(Comparator.comparing((Part p) -> {
            Matcher m = idx.matcher(p.name);
            m.matches();
            return m.group(1).isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(m.group(1));
        }));
        JsonArray out = new JsonArray();
        for (Part p : parts) {
            if (p.filename != null) {
                out.add(save(p, POST_DIR));
            } else {
                String name = p.text().trim();
                String rel = POST_DIR + "/" + name.substring(name.lastIndexOf('/') + 1);
                if (name.isEmpty() || !Files.isRegularFile(files.resolve(rel))) {
                    throw new Refusal(422, "Gambar " + name + " tidak ditemukan");
                }
                out.add(rel);
            }
        }
        return out;
    }

    private JsonObject comment(JsonObject c) {
        JsonObject u = find("users", i(c, "user_id"));
        JsonObject o = copy(c, "id", "user_id", "comment", "created_at");
        o.addProperty("username", displayName(u));
        o.addProperty("user_photo", img(s(u, "photo")));
        return o;
    }

    // -------------------------------------------------------------------------------------- places

    private JsonObject autocomplete(Req r) {
        // The stub reads only input and ignores any key parameter, so a request without an API key
        // still gets predictions, unlike the Places web service, which answers REQUEST_DENIED when
        // the key is missing or not valid.
        String input = r.get("input");
        JsonArray preds = new JsonArray();
        if (input == null || input.isEmpty()) {
            return obj("status", "INVALID_REQUEST", "predictions", preds);
        }
        for (JsonObject p : t("places")) {
            String description = s(p, "name") + ", " + s(p, "address");
            boolean all = true;
            for (String word : input.toLowerCase(Locale.ROOT).split("[\\s,]+")) {
                all &= description.toLowerCase(Locale.ROOT).contains(word);
            }
            if (all) {
                // Each prediction carries only description, place_id and structured_formatting,
                // while a Places autocomplete prediction also holds fields such as terms, types
                // and matched_substrings, which the stub leaves out.
                preds.add(obj("description", description, "place_id", p.get("place_id"),
                        "structured_formatting", obj("main_text", p.get("name"), "secondary_text", p.get("address"))));
            }
        }
        return obj("status", preds.size() == 0 ? "ZERO_RESULTS" : "OK", "predictions", preds);
    }

    /**
     * Details here also ignores key and fields: a found place always gets the same set of result
     * fields, while the Places service needs a key and, when fields is given, returns only the
     * fields asked for.
     */
    private JsonObject placeDetails(Req r) {
        for (JsonObject p : t("places")) {
            if (s(p, "place_id").equals(r.get("place_id"))) {
                JsonArray comps = new JsonArray();
                comps.add(component(s(p, "city"), s(p, "city"), "administrative_area_level_2"));
                comps.add(component(s(p, "province"), s(p, "province"), "administrative_area_level_1"));
                // The country component is fixed to Indonesia with short name ID for every place,
                // unlike the Places service, which takes the country from the place's own address.
                comps.add(component("Indonesia", "ID", "country"));
                return obj("status", "OK", "result", obj("place_id", p.get("place_id"), "name", p.get("name"),
                        "formatted_address", p.get("address"), "geometry", obj("location", copy(p, "lat", "lng")),
                        "address_components", comps));
            }
        }
        return obj("status", r.get("place_id") == null ? "INVALID_REQUEST" : "NOT_FOUND");
    }

    private static JsonObject component(String longName, String shortName, String type) {
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        return obj("long_name", longName, "short_name", shortName, "types", types);
    }
}
