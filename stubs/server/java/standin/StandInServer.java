package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiFunction;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * A stand-in for the app's backend (which does not exist here), on loopback. It speaks the app's
 * protocol: form posts to /call (cmd plus fields, or only "s", the AES-128/ECB of the JSON with the
 * client's token as key), multipart to /upload, replies {"co":code,"re":{...}}; the "token"
 * handshake carries the client's token under this server's own RSA key (GET /key hands out the
 * public half). A cookie "sid" binds a client to its session (token and logged-in account).
 * Everything users create lives in memory; what an operator creates (targets, catalogue, hot and
 * recommended lists, groups and tasks) comes from seed.json, and the book database lookup
 * (GET /v2/book/isbn/ISBN) from books.json, both in the data directory (property wkw.server.data,
 * default stubs/server). Images are served back under /img/, seed pictures under /static/.
 *
 * Start alone: see main(). Under "mvn test" the listener StartStandIn calls ensureStarted(), which
 * starts it once per JVM on a free loopback port and sets the system property wkw.server that the
 * app's client (net.Request, web.KeyStore, utils.network.BaseAsyncHttp) reads once.
 */
public final class StandInServer {

    public static final String PROPERTY = "wkw.server";

    /** Starts the stand-in unless one answers at wkw.server already; returns its base URL. */
    public static synchronized String ensureStarted() {
        String url = System.getProperty(PROPERTY);
        if (url != null && answers(url)) return url;
        try {
            url = new StandInServer(Paths.get(System.getProperty("wkw.server.data", "stubs/server"))).start(0);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
        System.setProperty(PROPERTY, url);
        System.setProperty(PROPERTY + ".inProcess", "true");
        return url;
    }

    /**
     * Starts the stand-in alone, from the project folder (Java 17, source-file mode, gson only):
     * java -cp ~/.m2/repository/com/google/code/gson/gson/2.8.5/gson-2.8.5.jar stubs/server/java/standin/StandInServer.java [port [dataDir]]
     * (port 8080 by default). "mvn test -Dwkw.server=http://127.0.0.1:8080" then runs the tests against it.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : System.getProperty("wkw.server.data", "stubs/server"));
        String url = new StandInServer(data).start(port);
        System.out.println("stand-in backend on " + url + "  (run the app with -D" + PROPERTY + "=" + url + ")");
    }

    private static boolean answers(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url + "/key").openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            return c.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ state

    static final class ApiError extends RuntimeException {
        final int code;
        ApiError(int code) { super(null, null, false, false); this.code = code; }
    }

    static final class Session {
        final String sid;
        byte[] token;
        Long uid;
        Session(String sid) { this.sid = sid; }
    }

    static final class Account {
        long uid, type; String nickname = "", headurl = "", mail = "", mobile = "", pass, device = "", push = "";
        final List<Map<String, Object>> platforms = new ArrayList<>();
        final List<Long> tars = new ArrayList<>();
        final Map<Long, Long> follows = new LinkedHashMap<>();   // oid -> add time
        boolean thirdOnly() { return mobile.isEmpty() && mail.isEmpty(); }
    }

    static final class Mark {
        long mid, uid, otype, oid, tid, spent, create, gid, cid;
        String date, progress, comment;
        final List<Long> imgs = new ArrayList<>();
        final Map<Long, Long> goods = new LinkedHashMap<>();       // uid -> time
        final List<Map<String, Object>> comments = new ArrayList<>();
    }

    static final class Code { String code; long expires, sent; }

    private final Path dataDir;
    private final Map<String, Object> seed;
    private final Map<String, Object> bookDb;
    private final KeyPair keys;
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong(100000);
    private String base;

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Code> smsCodes = new HashMap<>();
    private final Map<String, Map<String, Object>> invites = new LinkedHashMap<>();  // code -> owner, use, by
    private final Map<Long, Map<String, Object>> objects = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> targets = new LinkedHashMap<>();
    private final Map<Long, Mark> marks = new TreeMap<>(Collections.reverseOrder());
    private final Map<Long, byte[]> images = new HashMap<>();
    private final Map<Long, Map<String, Object>> groups = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> tasks = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> cells = new LinkedHashMap<>();
    private final Map<Long, Map<Long, long[]>> members = new HashMap<>();            // gid -> uid -> {attr, jtime}
    private final Map<Long, List<Map<String, Object>>> messages = new HashMap<>();    // gid -> messages

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, BiFunction<Session, Map<String, String>, Object>> commands = new HashMap<>();

    StandInServer(Path dataDir) throws Exception {
        this.dataDir = dataDir;
        this.seed = readJson(dataDir.resolve("seed.json"));
        this.bookDb = readJson(dataDir.resolve("books.json"));
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        this.keys = g.generateKeyPair();
        registerCommands();
    }

    synchronized String start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in"); t.setDaemon(true); return t; }));
        http.createContext("/", this::serve);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        loadSeed();
        http.start();
        return base;
    }

    // ------------------------------------------------------------------ transport

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/key")) {
                send(ex, 200, "text/plain", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/") || path.startsWith("/static/")) {
                byte[] img;
                synchronized (this) { img = path.startsWith("/img/") ? images.get(idIn(path)) : placeholder(path); }
                if (img == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, path.startsWith("/img/") ? "image/jpeg" : "image/png", img);
            } else if (path.startsWith("/v2/book/isbn/")) {
                Object book = bookDb.get(path.substring("/v2/book/isbn/".length()));
                if (!(book instanceof Map)) send(ex, 404, "application/json", json(m("msg", "book_not_found", "code", 6000L)));
                else send(ex, 200, "application/json", json(book));
            } else if (path.equals("/call") || path.equals("/upload")) {
                byte[] body = readAll(ex.getRequestBody());
                Session s = sessions.get(String.valueOf(cookie(ex, "sid")));
                Map<String, Object> reply;
                try {
                    Object re;
                    synchronized (this) {
                        if (path.equals("/upload")) {
                            re = upload(s, ex.getRequestHeaders().getFirst("Content-Type"), body);
                        } else {
                            Map<String, String> p = form(new String(body, StandardCharsets.ISO_8859_1));
                            if ("token".equals(p.get("cmd")) && !p.containsKey("s")) {
                                s = new Session(Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
                                sessions.put(s.sid, s);
                                ex.getResponseHeaders().add("Set-Cookie", "sid=" + s.sid + "; Path=/");
                            } else if (p.containsKey("s")) {
                                Object[] sp = decrypt(s, p.get("s"));
                                s = (Session) sp[0];
                                p = (Map<String, String>) sp[1];
                            }
                            BiFunction<Session, Map<String, String>, Object> c = commands.get(p.get("cmd"));
                            if (c == null) throw new ApiError(14);
                            if (s == null) throw new ApiError(4);
                            re = c.apply(s, p);
                        }
                    }
                    reply = m("co", 0L, "re", re == null ? m() : re);
                } catch (ApiError e) {
                    reply = m("co", (long) e.code);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = m("co", 1L);
                }
                send(ex, 200, "application/json; charset=utf-8", json(reply));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    /** Finds the session whose token opens "s": the cookie's first, then any live one. */
    @SuppressWarnings("unchecked")
    private Object[] decrypt(Session cookieSession, String s) {
        byte[] data;
        try { data = Base64.getDecoder().decode(s); } catch (IllegalArgumentException e) { throw new ApiError(11); }
        List<Session> candidates = new ArrayList<>();
        if (cookieSession != null) candidates.add(cookieSession);
        candidates.addAll(sessions.values());
        for (Session c : candidates) {
            if (c.token == null) continue;
            try {
                Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
                aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(c.token, "AES"));
                Map<String, Object> j = (Map<String, Object>) plain(new JsonParser().parse(new String(aes.doFinal(data), StandardCharsets.UTF_8)));
                if (!(j.get("cmd") instanceof String)) continue;
                Map<String, String> p = new HashMap<>();
                j.forEach((k, v) -> p.put(k, v instanceof Double && ((Double) v) % 1 == 0 ? String.valueOf(((Double) v).longValue()) : String.valueOf(v)));
                return new Object[] {c, p};
            } catch (Exception ignored) {
                // not this session's token
            }
        }
        throw new ApiError(4);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            p.putIfAbsent(k, v);   // the client sends most fields twice
        }
        return p;
    }

    private static String cookie(HttpExchange ex, String name) {
        for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String c : h.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return kv[1];
            }
        return null;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private byte[] json(Object o) {
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    /** multipart/form-data: the "data" part is the image file. */
    private Object upload(Session s, String contentType, byte[] body) {
        Account a = user(s);
        int bi = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (bi < 0) throw new ApiError(11);
        byte[] delim = ("--" + contentType.substring(bi + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int hs = pos + delim.length + 2;
            int he = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), hs);
            int next = indexOf(body, delim, hs);
            if (he < 0 || next < 0) break;
            String headers = new String(body, hs, he - hs, StandardCharsets.UTF_8);
            if (headers.contains("name=\"data\"")) {
                byte[] file = java.util.Arrays.copyOfRange(body, he + 4, next - 2);
                if (file.length == 0) throw new ApiError(155);
                return m("image", image(a, file));
            }
            pos = next;
        }
        throw new ApiError(11);
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private Map<String, Object> image(Account a, byte[] data) {
        long iid = ids.incrementAndGet();
        images.put(iid, data);
        return imageJson(iid);
    }

    private Map<String, Object> imageJson(long iid) {
        String url = base + "/img/" + iid + ".jpg";
        return m("iid", iid, "iid_str", String.valueOf(iid), "small_url", url, "mid_url", url, "large_url", url);
    }

    private static long idIn(String path) {
        String n = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\D.*", "");
        return n.isEmpty() ? -1 : Long.parseLong(n);
    }

    /** Seed pictures: a small square whose colour follows the name. */
    private static byte[] placeholder(String path) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xffffff));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ seed

    @SuppressWarnings("unchecked")
    private void loadSeed() {
        seed.replaceAll((k, v) -> urls(v));
        bookDb.replaceAll((k, v) -> urls(v));
        for (Object o : list(seed.get("accounts"))) {
            Map<String, Object> j = (Map<String, Object>) o;
            Account a = new Account();
            a.uid = lng(j.get("uid"));
            a.nickname = str(j.get("nickname"));
            a.headurl = str(j.get("headurl"));
            a.mail = str(j.get("mail"));
            a.mobile = str(j.get("mobile"));
            a.pass = (String) j.get("pass");
            accounts.put(a.uid, a);
        }
        for (Object o : list(seed.get("invites"))) invites.put((String) o, m("owner", 0L, "use", 0L, "by", 0L));
        for (Object o : list(seed.get("objects"))) {
            Map<String, Object> j = (Map<String, Object>) o;
            objects.put(lng(j.get("oid")), j);
        }
        for (Object o : list(seed.get("targets"))) {
            Map<String, Object> j = (Map<String, Object>) o;
            targets.put(lng(j.get("tid")), j);
        }
        for (Object o : list(seed.get("groups"))) {
            Map<String, Object> g = (Map<String, Object>) o;
            long gid = lng(g.get("gid"));
            groups.put(gid, g);
            Map<Long, long[]> mem = new LinkedHashMap<>();
            mem.put(lng(g.get("owner")), new long[] {1, lng(g.get("c_time"))});
            for (Object u : list(g.get("members"))) mem.putIfAbsent(lng(u), new long[] {0, lng(g.get("c_time"))});
            members.put(gid, mem);
            messages.put(gid, new ArrayList<>());
            for (Object t : list(g.get("tasks"))) {
                Map<String, Object> task = (Map<String, Object>) t;
                task.put("gid", gid);
                tasks.put(lng(task.get("tskid")), task);
                for (Object c : list(task.get("cells"))) {
                    Map<String, Object> cell = (Map<String, Object>) c;
                    cell.put("tskid", task.get("tskid"));
                    cell.put("gid", gid);
                    cells.put(lng(cell.get("cid")), cell);
                }
            }
        }
    }

    private Object urls(Object o) {
        if (o instanceof String) return url((String) o);
        if (o instanceof Map) { Map<String, Object> r = new LinkedHashMap<>(); ((Map<?, ?>) o).forEach((k, v) -> r.put((String) k, urls(v))); return r; }
        if (o instanceof List) { List<Object> r = new ArrayList<>(); for (Object v : (List<?>) o) r.add(urls(v)); return r; }
        return o;
    }

    private String url(String s) {
        return s.startsWith("/static/") ? base + s : s;
    }

    private static Map<String, Object> readJson(Path p) throws IOException {
        @SuppressWarnings("unchecked")
        Map<String, Object> r = (Map<String, Object>) plain(new JsonParser().parse(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)));
        return r;
    }

    /** JSON tree to maps, lists, strings, booleans, null, and Long (whole numbers) or Double. */
    private static Object plain(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) { Map<String, Object> r = new LinkedHashMap<>(); e.getAsJsonObject().entrySet().forEach(x -> r.put(x.getKey(), plain(x.getValue()))); return r; }
        if (e.isJsonArray()) { List<Object> r = new ArrayList<>(); e.getAsJsonArray().forEach(x -> r.add(plain(x))); return r; }
        if (e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
        if (e.getAsJsonPrimitive().isString()) return e.getAsString();
        double d = e.getAsDouble();
        return d % 1 == 0 && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d;
    }

    // ------------------------------------------------------------------ helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static List<Object> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    static long lng(Object o) {
        if (o == null) return 0;
        if (o instanceof Number) return ((Number) o).longValue();
        String s = o.toString().trim();
        if (s.isEmpty()) return 0;
        try { return Long.parseLong(s); } catch (NumberFormatException e) { throw new ApiError(11); }
    }

    static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String nowText() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date());
    }

    private Account user(Session s) {
        Account a = s == null || s.uid == null ? null : accounts.get(s.uid);
        if (a == null) throw new ApiError(101);
        return a;
    }

    private Long viewer(Session s) {
        return s == null ? null : s.uid;
    }

    private Account account(long uid) {
        Account a = accounts.get(uid);
        if (a == null) throw new ApiError(104);
        return a;
    }

    /** The id the client's NewObjectType / TimelineType enums give to a name (seed "object_types", "timeline_types"). */
    private long typeId(String table, String name) {
        Object id = seed.get(table) instanceof Map ? ((Map<?, ?>) seed.get(table)).get(name) : null;
        return id == null ? Long.MIN_VALUE : lng(id);
    }

    private Map<String, Object> accountShort(long uid) {
        Account a = accounts.get(uid);
        return m("uid", uid, "uid_str", String.valueOf(uid), "nickname", a == null ? "" : a.nickname, "headurl", a == null ? "" : a.headurl);
    }

    private Map<String, Object> accountEO(Account a) {
        return m("uid", a.uid, "type", a.type, "attr", 0L, "nickname", a.nickname, "headurl", a.headurl,
                "mail", a.mail, "mobile", a.mobile, "school", null);
    }

    private Map<String, Object> bundle(Session s, Account a) {
        s.uid = a.uid;
        Map<String, Object> r = accountEO(a);
        r.put("platform_info", new ArrayList<>(a.platforms));
        r.put("now", nowText());
        r.put("tars", tars(a));
        return r;
    }

    private List<Object> tars(Account a) {
        List<Object> r = new ArrayList<>();
        for (long tid : a.tars) r.add(tarShort(tid));
        return r;
    }

    private Map<String, Object> tarShort(long tid) {
        Map<String, Object> t = targets.get(tid);
        return m("tid", tid, "tname", t == null ? "" : str(t.get("tname")), "ticon", t == null ? "" : str(t.get("ticon")));
    }

    private Map<String, Object> object(long oid) {
        Map<String, Object> o = objects.get(oid);
        if (o == null) throw new ApiError(11);
        Map<String, Object> r = new LinkedHashMap<>(o);
        r.put("oid_str", String.valueOf(oid));
        return r;
    }

    /** The object a task cell stands for: its catalogue object, else the cell itself (otype 5), with in_group. */
    private Map<String, Object> cellObject(Map<String, Object> cell) {
        long cid = lng(cell.get("cid")), gid = lng(cell.get("gid"));
        Map<String, Object> r = cell.get("oid") != null ? object(lng(cell.get("oid")))
                : m("otype", 5L, "oid", cid, "oid_str", String.valueOf(cid), "oname", str(cell.get("title")),
                    "cell", m("title", str(cell.get("title")), "small_image", str(cell.get("icon"))));
        r.put("in_group", m("gid", gid, "cid", cid, "cid_str", String.valueOf(cid), "gname", str(groups.get(gid).get("name"))));
        return r;
    }

    private Map<String, Object> cell(long cid) {
        Map<String, Object> c = cells.get(cid);
        if (c == null) throw new ApiError(11);
        return c;
    }

    private int follows(Long uid, long oid) {
        Account a = uid == null ? null : accounts.get(uid);
        return a != null && a.follows.containsKey(oid) ? 1 : 0;
    }

    private boolean member(Long uid, long gid) {
        return uid != null && members.getOrDefault(gid, Map.of()).containsKey(uid);
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p, String fromKey) {
        int from = (int) Math.max(0, lng(p.get(fromKey))), size = (int) (p.containsKey("size") ? lng(p.get("size")) : 26);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private Code checkCode(String mob, String code) {
        Code c = smsCodes.get(mob);
        if (c == null || !c.code.equals(code) || System.currentTimeMillis() > c.expires) throw new ApiError(131);
        return c;
    }

    private static boolean mobileOk(String mob) { return mob.matches("1\\d{10}"); }

    private static boolean mailOk(String mail) { return mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

    /** type: the client's AccountType id, 0 mail, 1 mobile, 2 third-party platform. */
    private Account newAccount(long type, String nickname, String headurl) {
        Account a = new Account();
        a.type = type;
        a.uid = ids.incrementAndGet();
        a.nickname = nickname;
        a.headurl = headurl == null ? "" : headurl;
        accounts.put(a.uid, a);
        for (int i = 0; i < 3; i++) invites.put(newInviteCode(), m("owner", a.uid, "use", 0L, "by", 0L));
        return a;
    }

    private String newInviteCode() {
        String code;
        do { code = Long.toString(Math.abs(random.nextLong()) % 2176782336L, 36).toUpperCase(); } while (invites.containsKey(code));
        return code;
    }

    private List<Mark> marksOf(java.util.function.Predicate<Mark> f) {
        List<Mark> r = new ArrayList<>();
        for (Mark k : marks.values()) if (f.test(k)) r.add(k);
        return r;
    }

    private Set<Long> targetUsers(long tid) {
        Set<Long> r = new LinkedHashSet<>();
        for (Account a : accounts.values()) if (a.tars.contains(tid)) r.add(a.uid);
        return r;
    }

    private double mavr(long tid) {
        Set<Long> users = targetUsers(tid);
        for (Mark k : marks.values()) if (k.tid == tid) users.add(k.uid);
        return users.isEmpty() ? 0 : (double) marksOf(k -> k.tid == tid).size() / users.size();
    }

    private Map<String, Object> userTarget(long uid, long tid) {
        List<Mark> mine = marksOf(k -> k.uid == uid && k.tid == tid);
        Set<String> days = new LinkedHashSet<>();
        Set<Long> objs = new LinkedHashSet<>();
        for (Mark k : mine) { days.add(k.date); objs.add(k.oid); }
        Map<String, Object> r = tarShort(tid);
        r.put("days", (long) days.size());
        r.put("bsum", (long) objs.size());
        r.put("msum", (long) mine.size());
        r.put("mavr", mavr(tid));
        return r;
    }

    private Map<String, Object> markJson(Mark k, Long viewer) {
        Map<String, Object> object;
        long gid = k.gid;
        if (k.cid != 0) object = cellObject(cell(k.cid));
        else object = object(k.oid);
        List<Object> imgs = new ArrayList<>();
        for (long iid : k.imgs) imgs.add(imageJson(iid));
        List<Object> tars = new ArrayList<>();
        if (k.tid != 0) tars.add(tarShort(k.tid));
        return m("mid", k.mid, "mid_str", String.valueOf(k.mid), "tid", k.tid, "account", accountShort(k.uid),
                "date", k.date, "spent", k.spent, "progress", k.progress, "comment", k.comment, "create", k.create,
                "gcnt", (long) k.goods.size(), "is_g", viewer != null && k.goods.containsKey(viewer) ? 1L : 0L,
                "mcnt", (long) k.comments.size(), "fllw", (long) follows(viewer, k.oid), "g_fllw", gid != 0 && member(viewer, gid) ? 1L : 0L,
                "times", (long) marksOf(x -> x.uid == k.uid && x.otype == k.otype && x.oid == k.oid).size(),
                "object", object, "imgs", imgs, "tars", tars);
    }

    private Mark mark(long mid) {
        Mark k = marks.get(mid);
        if (k == null) throw new ApiError(642);
        return k;
    }

    private Map<String, Object> groupItem(Map<String, Object> g, Long viewer, boolean detail) {
        long gid = lng(g.get("gid"));
        Map<Long, long[]> mem = members.get(gid);
        boolean isA = viewer != null && mem.containsKey(viewer) && mem.get(viewer)[0] > 0, isM = member(viewer, gid);
        Map<String, Object> r = m("gid", gid, "gid_str", String.valueOf(gid), "name", str(g.get("name")), "desc", str(g.get("desc")),
                "html_desc", str(g.get("html_desc")), "icon", str(g.get("icon")), "title_url", str(g.get("title_url")),
                "c_time", detail ? (Object) lng(g.get("c_time")) : (Object) String.valueOf(lng(g.get("c_time"))),
                "mbnum", (long) mem.size(), "is_a", detail ? (Object) isA : (Object) (isA ? 1L : 0L),
                "is_m", detail ? (Object) isM : (Object) (isM ? 1L : 0L), "is_e", lng(g.get("is_e")),
                "s_content", str(g.get("s_content")), "open_num", lng(g.get("open_num")), "owner", accountShort(lng(g.get("owner"))));
        return r;
    }

    private Map<String, Object> group(long gid) {
        Map<String, Object> g = groups.get(gid);
        if (g == null) throw new ApiError(11);
        return g;
    }

    private long cellCount(Long uid, long cid) {
        return uid == null ? 0 : marksOf(k -> k.uid == uid && k.cid == cid).size();
    }

    private Map<String, Object> taskJson(Map<String, Object> t, Long uid, boolean withCells) {
        long tskid = lng(t.get("tskid"));
        List<Object> tars = new ArrayList<>();
        for (Object tid : list(t.get("tars"))) tars.add(tarShort(lng(tid)));
        long mcnt = 0, mnum = 0;
        List<Object> cs = new ArrayList<>();
        for (Object o : list(t.get("cells"))) {
            Map<String, Object> c = (Map<String, Object>) o;
            long cid = lng(c.get("cid")), count = cellCount(uid, cid);
            mcnt += count;
            mnum += lng(c.get("mnum"));
            Map<String, Object> obj = c.get("other_title") != null && c.get("oid") == null
                    ? m("otype", 0L, "oid", 0L, "oid_str", "0", "oname", str(c.get("other_title"))) : cellObject(c);
            cs.add(m("cid", cid, "cid_str", String.valueOf(cid), "title", str(c.get("title")), "content", str(c.get("content")),
                    "mcnt", count, "mnum", lng(c.get("mnum")), "other_title", str(c.get("other_title")), "object", obj));
        }
        Map<String, Object> r = m("tskid", tskid, "tskid_str", String.valueOf(tskid), "name", str(t.get("name")), "desc", str(t.get("desc")),
                "icon", str(t.get("icon")), "bgimg", str(t.get("bgimg")), "mcnt", mcnt, "mnum", mnum, "tars", tars);
        if (withCells) r.put("cells", cs);
        return r;
    }

    private Map<String, Object> follow(Account a, long oid) {
        a.follows.putIfAbsent(oid, now());
        return m("object", object(oid), "add_time", a.follows.get(oid));
    }

    private static String today() {
        return LocalDate.now(java.time.ZoneId.of("GMT+8")).toString();
    }

    private List<Map<String, Object>> groupsSorted(java.util.function.Predicate<Map<String, Object>> f, Long viewer) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> g : groups.values()) if (f.test(g)) r.add(groupItem(g, viewer, false));
        r.sort(Comparator.comparingLong(g -> -lng(g.get("mbnum"))));
        return r;
    }

    // ------------------------------------------------------------------ commands

    private void on(String cmd, BiFunction<Session, Map<String, String>, Object> f) {
        commands.put(cmd, f);
    }

    @SuppressWarnings("unchecked")
    private void registerCommands() {
        // --- session
        on("token", (s, p) -> {
            try {
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
                byte[] token = rsa.doFinal(Base64.getDecoder().decode(str(p.get("str"))));
                if (token.length != 16) throw new ApiError(13);
                s.token = token;
            } catch (ApiError e) {
                throw e;
            } catch (Exception e) {
                throw new ApiError(13);
            }
            // The version check: "ver" ends in the app's version ("版本 1.0.1"); one below seed
            // "min_version" must upgrade (any code but 1 and 2), one without a number is a bad parameter.
            String[] ver = str(p.get("ver")).replaceAll(".*\\s", "").split("\\."), min = str(seed.get("min_version")).split("\\.");
            if (!String.join(".", ver).matches("\\d+(\\.\\d+)*")) throw new ApiError(11);
            int cmp = 0;
            for (int i = 0; cmp == 0 && i < Math.max(ver.length, min.length); i++)
                cmp = Long.compare(i < ver.length ? Long.parseLong(ver[i]) : 0, i < min.length ? Long.parseLong(min[i]) : 0);
            return m("code", cmp < 0 ? 3L : 1L, "now", nowText());
        });
        on("get_template", (s, p) -> m());   // the stand-in holds no templates: nothing changed

        // --- accounts
        on("req_code", (s, p) -> {
            String mob = str(p.get("mob"));
            if (!mobileOk(mob)) throw new ApiError(252);
            Code old = smsCodes.get(mob);
            if (old != null && System.currentTimeMillis() - old.sent < 60_000) throw new ApiError(132);
            // The lifetime of a code, in seconds: 600, or what the JVM's wkw.server.codeSeconds says.
            long ttl = Long.getLong("wkw.server.codeSeconds", 600);
            Code c = new Code();
            c.code = String.format("%06d", random.nextInt(1_000_000));
            c.sent = System.currentTimeMillis();
            c.expires = c.sent + ttl * 1000;
            smsCodes.put(mob, c);
            return m("code", c.code, "expire", ttl / 60);
        });
        on("login_local", (s, p) -> {
            String mob = str(p.get("mob"));
            if (!mobileOk(mob)) throw new ApiError(252);
            for (Account a : accounts.values())
                if (a.mobile.equals(mob)) {
                    if (a.pass == null || !a.pass.equals(p.get("pass"))) throw new ApiError(102);
                    return bundle(s, a);
                }
            throw new ApiError(104);
        });
        on("req_local", (s, p) -> {
            String mob = str(p.get("mob"));
            if (!mobileOk(mob)) throw new ApiError(252);
            for (Account a : accounts.values()) if (a.mobile.equals(mob)) throw new ApiError(107);
            checkCode(mob, str(p.get("code")));
            if (str(p.get("pass")).length() < 6) throw new ApiError(256);
            smsCodes.remove(mob);
            Account a = newAccount(1, str(p.get("nickname")), p.get("headurl"));
            a.mobile = mob;
            a.pass = p.get("pass");
            a.device = str(p.get("device"));
            return bundle(s, a);
        });
        // The screens' only mobile sign-up path is "get code, set password, log in": an unknown
        // mobile with a valid code gets an account here.
        on("reset_password", (s, p) -> {
            String mob = str(p.get("mob"));
            if (!mobileOk(mob)) throw new ApiError(252);
            checkCode(mob, str(p.get("code")));
            if (str(p.get("pass")).length() < 6) throw new ApiError(256);
            smsCodes.remove(mob);
            Account found = null;
            for (Account a : accounts.values()) if (a.mobile.equals(mob)) found = a;
            if (found == null) {
                found = newAccount(1, "user" + mob.substring(7), "");
                found.mobile = mob;
            }
            found.pass = p.get("pass");
            return m();
        });
        on("login_mail", (s, p) -> {
            String mail = str(p.get("mail")).trim().toLowerCase();
            if (!mailOk(mail)) throw new ApiError(251);
            for (Account a : accounts.values())
                if (a.mail.equalsIgnoreCase(mail)) {
                    if (a.pass == null) throw new ApiError(127);
                    if (!a.pass.equals(p.get("pass"))) throw new ApiError(102);
                    return bundle(s, a);
                }
            throw new ApiError(104);
        });
        on("reg_mail", (s, p) -> {
            String mail = str(p.get("mail")).trim().toLowerCase(), nick = str(p.get("nickname")).trim();
            if (!mailOk(mail)) throw new ApiError(251);
            if (str(p.get("pass")).length() < 6) throw new ApiError(256);
            if (nick.isEmpty()) throw new ApiError(257);
            if (nick.length() > 20) throw new ApiError(258);
            for (Account a : accounts.values()) if (a.mail.equalsIgnoreCase(mail)) throw new ApiError(126);
            Account a = newAccount(0, nick, p.get("headurl"));
            a.mail = mail;
            a.pass = p.get("pass");
            a.device = str(p.get("device"));
            return bundle(s, a);
        });
        on("login_platform", (s, p) -> {
            String openid = str(p.get("openid"));
            long platform = lng(p.get("platform"));
            if (openid.isEmpty()) throw new ApiError(253);
            if (platform != 1 && platform != 3 && platform != 4) throw new ApiError(254);
            for (Account a : accounts.values())
                for (Map<String, Object> pl : a.platforms)
                    if (lng(pl.get("platform")) == platform && openid.equals(pl.get("openid"))) {
                        a.device = str(p.get("device"));
                        return bundle(s, a);
                    }
            if (lng(p.get("reg")) == 0) throw new ApiError(121);
            Account a = newAccount(2, str(p.get("nickname")), p.get("headurl"));
            a.platforms.add(m("platform", platform, "openid", openid, "is_root", true));
            a.device = str(p.get("device"));
            return bundle(s, a);
        });
        on("update_nickname", (s, p) -> {
            Account a = user(s);
            String nick = str(p.get("name")).trim();
            if (a.thirdOnly()) throw new ApiError(106);
            if (nick.isEmpty()) throw new ApiError(257);
            if (nick.length() > 20) throw new ApiError(258);
            a.nickname = nick;
            return accountEO(a);
        });
        on("update_mail", (s, p) -> {
            Account a = user(s);
            String mail = str(p.get("mail")).trim().toLowerCase();
            if (!mailOk(mail)) throw new ApiError(251);
            for (Account o : accounts.values()) if (o != a && o.mail.equalsIgnoreCase(mail)) throw new ApiError(126);
            a.mail = mail;
            return accountEO(a);
        });
        on("upload_head", (s, p) -> {
            Account a = user(s);
            if (a.thirdOnly()) throw new ApiError(106);
            byte[] data;
            try { data = Base64.getDecoder().decode(str(p.get("data"))); } catch (IllegalArgumentException e) { throw new ApiError(155); }
            if (data.length == 0) throw new ApiError(155);
            if (data.length > 4 << 20) throw new ApiError(152);
            a.headurl = str(image(a, data).get("large_url"));
            return accountEO(a);
        });
        on("bind_jpush", (s, p) -> { user(s).push = str(p.get("device")); return m(); });

        // --- invitation codes
        on("check_reg_code", (s, p) -> {
            Map<String, Object> c = invites.get(str(p.get("code")).trim().toUpperCase());
            return m("use", c != null && lng(c.get("use")) == 0 ? 1L : 0L);
        });
        on("use_reg_code", (s, p) -> {
            Account a = user(s);
            Map<String, Object> c = invites.get(str(p.get("code")).trim().toUpperCase());
            if (c == null) throw new ApiError(171);
            if (lng(c.get("use")) != 0) throw new ApiError(172);
            c.put("use", 1L);
            c.put("by", a.uid);
            return m();
        });
        on("list_reg_codes", (s, p) -> {
            Account a = user(s);
            List<Object> codes = new ArrayList<>();
            long used = 0;
            for (Map.Entry<String, Map<String, Object>> e : invites.entrySet())
                if (lng(e.getValue().get("owner")) == a.uid) {
                    codes.add(m("code", e.getKey(), "use", e.getValue().get("use")));
                    used += lng(e.getValue().get("use"));
                }
            return m("codes", codes, "use_count", used);
        });
        on("refresh_reg_code", (s, p) -> {
            Account a = user(s);
            String old = str(p.get("code")).trim().toUpperCase();
            Map<String, Object> c = invites.get(old);
            if (c == null || lng(c.get("owner")) != a.uid) throw new ApiError(171);
            if (lng(c.get("use")) != 0) throw new ApiError(172);
            invites.remove(old);
            String code = newInviteCode();
            invites.put(code, c);
            return m("code", code, "use", 0L);
        });

        // --- exams and words: no screen sends them, the stand-in holds none
        for (String c : new String[] {"get_exams", "get_exam_words", "create_exam_test", "submit_exam_test", "raise_exam_expect",
                "get_learn_words", "submit_learn_words", "get_follow_exams", "follow_exam", "gen_push_words"})
            on(c, (s, p) -> m());

        // --- objects
        on("search_book_isbn", (s, p) -> {
            String isbn = str(p.get("isbn")).trim();
            for (Map<String, Object> o : objects.values()) {
                Map<String, Object> b = (Map<String, Object>) o.get("book");
                if (b != null && isbn.equals(b.get("isbn"))) {
                    long oid = lng(o.get("oid"));
                    return m("book", m("bid", oid, "bid_str", String.valueOf(oid), "isbn", isbn, "title", str(b.get("title")),
                            "large_image", str(b.get("large_image"))), "follow", (long) follows(viewer(s), oid));
                }
            }
            throw new ApiError(11);
        });
        on("follow_douban_book", (s, p) -> {
            Account a = user(s);
            Map<String, Object> j;
            try { j = (Map<String, Object>) plain(new JsonParser().parse(str(p.get("json")))); } catch (RuntimeException e) { throw new ApiError(11); }
            String isbn = str(j.get("isbn13")).isEmpty() ? str(j.get("isbn10")) : str(j.get("isbn13"));
            if (isbn.isEmpty()) throw new ApiError(11);
            for (Map<String, Object> o : objects.values()) {
                Map<String, Object> b = (Map<String, Object>) o.get("book");
                if (b != null && isbn.equals(b.get("isbn"))) return follow(a, lng(o.get("oid")));
            }
            Map<String, Object> img = j.get("images") instanceof Map ? (Map<String, Object>) j.get("images") : m();
            long oid = ids.incrementAndGet();
            objects.put(oid, m("otype", 1L, "oid", oid, "oname", str(j.get("title")), "book", m(
                    "isbn", isbn, "title", str(j.get("title")), "small_image", str(img.get("small")), "medium_image", str(img.get("medium")),
                    "large_image", str(img.get("large")), "authors", list(j.get("author")), "translators", list(j.get("translator")),
                    "ori_title", str(j.get("origin_title")), "alt_title", str(j.get("alt_title")), "subtitle", str(j.get("subtitle")),
                    "author_intro", str(j.get("author_intro")), "publisher", str(j.get("publisher")), "publish_date", str(j.get("pubdate")),
                    "binding", str(j.get("binding")), "price", str(j.get("price")), "page", str(j.get("pages")), "summary", str(j.get("summary")))));
            return follow(a, oid);
        });
        on("follow_book", (s, p) -> {
            Account a = user(s);
            long id = lng(p.get("bid"));
            if (!objects.containsKey(id) && cells.containsKey(id) && cells.get(id).get("oid") != null) id = lng(cells.get(id).get("oid"));
            return follow(a, id);
        });
        on("unfollow_book", (s, p) -> {
            Account a = user(s);
            long id = lng(p.get("bid"));
            if (!a.follows.containsKey(id) && cells.containsKey(id) && cells.get(id).get("oid") != null) id = lng(cells.get(id).get("oid"));
            a.follows.remove(id);
            return m();
        });
        on("get_follow_books", (s, p) -> {
            Account a = user(s);
            List<Object> objs = new ArrayList<>(), books = new ArrayList<>();
            List<Map.Entry<Long, Long>> fs = new ArrayList<>(a.follows.entrySet());
            Collections.reverse(fs);
            for (Map.Entry<Long, Long> f : fs) {
                Map<String, Object> o = object(f.getKey());
                objs.add(m("object", o, "add_time", f.getValue()));
                if (lng(o.get("otype")) == 1) books.add(m("book", o, "add_time", f.getValue()));
            }
            return m("objects", objs, "books", books);
        });
        on("get_hot_books", (s, p) -> {
            Long v = viewer(s);
            Account a = v == null ? null : accounts.get(v);
            List<Object> follows = new ArrayList<>(), objs = new ArrayList<>(), books = new ArrayList<>();
            if (a != null) for (long oid : a.follows.keySet()) {
                Map<String, Object> o = object(oid);
                follows.add(m("otype", o.get("otype"), "oid", oid, "oid_str", String.valueOf(oid)));
            }
            for (Object id : list(seed.get("hot"))) {
                Map<String, Object> o = object(lng(id));
                o.put("add_time", a != null && a.follows.containsKey(lng(id)) ? a.follows.get(lng(id)) : 0L);
                objs.add(o);
                if (lng(o.get("otype")) == 1) books.add(o);
            }
            return m("follows", follows, "objects", objs, "books", books);
        });
        on("get_recommend_books", (s, p) -> {
            List<Object> books = new ArrayList<>();
            for (Object id : list(((Map<String, Object>) seed.get("recommend")).get(String.valueOf(lng(p.get("key")))))) {
                Map<String, Object> o = object(lng(id)), b = (Map<String, Object>) o.get("book");
                books.add(m("bid", String.valueOf(lng(id)), "large_image", b == null ? "" : str(b.get("large_image")), "title", str(o.get("oname"))));
            }
            return m("books", books);
        });
        on("tree_books", (s, p) -> {
            long type = lng(p.get("type"));
            String path = str(p.get("path")).isEmpty() ? "/" : str(p.get("path"));
            for (Object f : list(seed.get("folders"))) {
                Map<String, Object> folder = (Map<String, Object>) f;
                if (lng(folder.get("scope")) != type || !path.equals(folder.get("path"))) continue;
                List<Object> items = new ArrayList<>();
                for (Object item : list(folder.get("items"))) {
                    if (item instanceof String) {
                        for (Object g : list(seed.get("folders"))) {
                            Map<String, Object> sub = (Map<String, Object>) g;
                            if (lng(sub.get("scope")) == type && item.equals(sub.get("path")))
                                items.add(m("type", 0L, "name", sub.get("name"), "icon", sub.get("icon"), "path", item));
                        }
                    } else {
                        items.add(m("type", 1L, "object", object(lng(item))));
                    }
                }
                return m("tree", m("path", path, "name", folder.get("name"), "icon", folder.get("icon"), "items", items));
            }
            throw new ApiError(11);
        });
        on("get_book_detail", (s, p) -> {
            long type = lng(p.get("type")), id = lng(p.get("id"));
            Long v = viewer(s);
            if (type == typeId("object_types", "TASK") || type == 51 || (!objects.containsKey(id) && cells.containsKey(id))) {
                Map<String, Object> c = cell(id), t = tasks.get(lng(c.get("tskid")));
                Map<String, Object> g = groupItem(group(lng(c.get("gid"))), v, false);
                Map<String, Object> object = cellObject(c);
                object.put("otype", 51L);
                object.put("group", g);
                object.put("task", taskJson(t, v, false));
                return m("follow", (long) follows(v, lng(object.get("oid"))), "object", object);
            }
            return m("follow", (long) follows(v, id), "object", object(id));
        });

        // --- targets
        on("tree_targets", (s, p) -> {
            String path = str(p.get("path"));
            List<Object> r = new ArrayList<>();
            for (Object d : list(seed.get("target_dirs"))) {
                Map<String, Object> dir = (Map<String, Object>) d;
                if (!path.equals(dir.get("parent"))) continue;
                String dp = str(dir.get("path"));
                long bnum = 0, mnum = 0, num = 0;
                for (Map<String, Object> t : targets.values())
                    if (str(t.get("parent")).startsWith(dp)) {
                        long tid = lng(t.get("tid"));
                        bnum += list(t.get("objects")).size();
                        mnum += marksOf(k -> k.tid == tid).size();
                        num += targetUsers(tid).size();
                    }
                r.add(m("tname", dir.get("tname"), "is_dir", 1L, "path", dp, "tid", 0L, "ticon", str(dir.get("ticon")), "bnum", bnum, "mnum", mnum, "num", num));
            }
            for (Map<String, Object> t : targets.values()) {
                if (!path.equals("*") && !path.equals(t.get("parent"))) continue;
                long tid = lng(t.get("tid"));
                Object name = t.get("tname");   // "*" (the tag browser, SampleListFragment) names each "<folder>-<target>"
                if (path.equals("*")) for (Object d : list(seed.get("target_dirs"))) if (t.get("parent").equals(((Map<String, Object>) d).get("path"))) name = ((Map<String, Object>) d).get("tname") + "-" + name;
                r.add(m("tname", name, "is_dir", 0L, "path", str(t.get("parent")), "tid", tid, "ticon", str(t.get("ticon")),
                        "bnum", (long) list(t.get("objects")).size(), "mnum", (long) marksOf(k -> k.tid == tid).size(), "num", (long) targetUsers(tid).size()));
            }
            return m("targets", r);
        });
        on("list_targets", (s, p) -> {
            List<Object> r = new ArrayList<>();
            for (String id : str(p.get("tids")).split("\\D+")) {
                if (id.isEmpty() || !targets.containsKey(Long.parseLong(id))) continue;
                long tid = Long.parseLong(id);
                r.add(m("tid", tid, "tname", targets.get(tid).get("tname"), "bnum", (long) list(targets.get(tid).get("objects")).size(),
                        "mnum", (long) marksOf(k -> k.tid == tid).size(), "num", (long) targetUsers(tid).size()));
            }
            return m("targets", r);
        });
        on("set_target", (s, p) -> {
            Account a = user(s);
            long tid = lng(p.get("mid"));
            if (!targets.containsKey(tid)) throw new ApiError(11);
            if (lng(p.get("del")) == 0) { if (!a.tars.contains(tid)) a.tars.add(tid); }
            else a.tars.remove(tid);
            return m("tars", tars(a));
        });
        on("list_user_targets", (s, p) -> {
            Account a = account(lng(p.get("uid")));
            List<Object> r = new ArrayList<>();
            for (long tid : a.tars) r.add(userTarget(a.uid, tid));
            return m("targets2", r);
        });
        on("get_user_target", (s, p) -> {
            long uid = lng(p.get("uid")), tid = lng(p.get("tid"));
            Map<String, Object> t = targets.get(tid);
            if (t == null) throw new ApiError(11);
            Map<String, Object> r = userTarget(uid, tid);
            List<Object> objs = new ArrayList<>();
            for (Object id : list(t.get("objects"))) {
                long oid = lng(id);
                long fc = accounts.values().stream().filter(x -> x.follows.containsKey(oid)).count();
                objs.add(m("mcnt", (long) marksOf(k -> k.uid == uid && k.tid == tid && k.oid == oid).size(), "mnum", lng(t.get("expect")),
                        "fllw", (long) follows(viewer(s), oid), "fllw_cnt", fc, "object", object(oid)));
            }
            r.put("objects", objs);
            return m("target", r);
        });
        on("get_target_usermarkrank", (s, p) -> {
            long tid = lng(p.get("tid"));
            Map<Long, Long> count = new LinkedHashMap<>();
            for (long uid : targetUsers(tid)) count.put(uid, 0L);
            for (Mark k : marks.values()) if (k.tid == tid) count.merge(k.uid, 1L, Long::sum);
            List<Object> r = new ArrayList<>();
            count.entrySet().stream().sorted((x, y) -> Long.compare(y.getValue(), x.getValue())).forEach(e -> {
                Account a = accounts.get(e.getKey());
                r.add(m("uid", e.getKey(), "nickname", a.nickname, "headUrl", a.headurl, "count", e.getValue()));
            });
            return m("mark_rank", r);
        });
        on("count_marks2", (s, p) -> {
            long uid = lng(p.get("uid")) == 0 ? user(s).uid : lng(p.get("uid")), tid = lng(p.get("tid"));
            Map<Long, Long> times = new LinkedHashMap<>();
            for (Mark k : marks.values()) if (k.uid == uid && k.tid == tid && k.cid == 0) times.merge(k.oid, 1L, Long::sum);
            List<Object> r = new ArrayList<>();
            times.forEach((oid, n) -> r.add(m("times", n, "fllw", (long) follows(viewer(s), oid), "object", object(oid))));
            return m("datas", r);
        });

        // --- marks
        on("upload_img", (s, p) -> { throw new ApiError(14); });   // only as multipart to /upload
        BiFunction<Session, Map<String, String>, Object> submit = (s, p) -> {
            Account a = user(s);
            Mark k = new Mark();
            k.otype = p.containsKey("type") ? lng(p.get("type")) : 0;
            long bid = lng(p.get("bid"));
            if (k.otype == 51) {
                Map<String, Object> c = cell(bid);
                k.cid = bid;
                k.gid = lng(c.get("gid"));
                k.oid = c.get("oid") == null ? bid : lng(c.get("oid"));
            } else {
                k.oid = bid;
                k.otype = lng(object(bid).get("otype"));
            }
            k.tid = lng(p.get("tid"));
            if (k.tid == 0 && k.cid == 0) throw new ApiError(11);
            if (k.tid != 0 && !targets.containsKey(k.tid)) throw new ApiError(11);
            k.date = str(p.get("date")).isEmpty() ? today() : str(p.get("date"));
            if (!k.date.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) throw new ApiError(260);
            k.spent = lng(p.get("spent"));
            k.progress = str(p.get("progress"));
            k.comment = str(p.get("comment"));
            if (k.comment.length() > 140) throw new ApiError(11);
            for (String iid : str(p.get("imgs")).split("\\D+")) if (!iid.isEmpty() && images.containsKey(Long.parseLong(iid))) k.imgs.add(Long.parseLong(iid));
            k.uid = a.uid;
            k.create = now();
            k.mid = ids.incrementAndGet();
            marks.put(k.mid, k);
            return m("count", m("msum", (long) marksOf(x -> x.uid == a.uid && x.tid == k.tid).size(), "mavr", mavr(k.tid)));
        };
        on("submit_mark", submit);
        on("list_marks", (s, p) -> {
            long type = lng(p.get("type")), id = lng(p.get("tid")), from = lng(p.get("from"));
            int size = (int) (p.containsKey("size") ? lng(p.get("size")) : 26);
            Long v = viewer(s);
            List<Object> r = new ArrayList<>();
            for (Mark k : marks.values()) {
                if (r.size() >= size) break;
                if (from != 0 && k.mid >= from) continue;
                boolean in = type == typeId("timeline_types", "OBJECT") ? k.tid == id
                        : type == typeId("timeline_types", "GROUP") ? k.gid == id
                        : type == typeId("timeline_types", "USER") ? k.uid == id : true;
                if (in) r.add(markJson(k, v));
            }
            return m("marks", r);
        });
        on("remove_mark", (s, p) -> {
            Account a = user(s);
            Mark k = mark(lng(p.get("mid")));
            if (k.uid != a.uid) throw new ApiError(642);
            marks.remove(k.mid);
            return m();
        });
        on("set_mark_good", (s, p) -> {
            Account a = user(s);
            Mark k = mark(lng(p.get("mid")));
            if (lng(p.get("flag")) == 1) k.goods.putIfAbsent(a.uid, now());
            else k.goods.remove(a.uid);
            return m("good_cnt", (long) k.goods.size());
        });
        on("list_mark_goods", (s, p) -> {
            Mark k = mark(lng(p.get("mid")));
            List<Object> r = new ArrayList<>();
            for (Map.Entry<Long, Long> g : k.goods.entrySet()) {
                Map<String, Object> a = accountShort(g.getKey());
                a.put("gtime", g.getValue());
                r.add(a);
            }
            return m("goods", page(r, p, "from"));
        });
        on("list_mark_comment", (s, p) -> {
            Mark k = mark(lng(p.get("mid")));
            List<Map<String, Object>> cs = page(k.comments, p, "from");
            Map<Long, Object> accts = new LinkedHashMap<>();
            for (Map<String, Object> c : cs) {
                accts.put(lng(c.get("uid")), accountShort(lng(c.get("uid"))));
                if (lng(c.get("rp_uid")) != 0) accts.put(lng(c.get("rp_uid")), accountShort(lng(c.get("rp_uid"))));
            }
            return m("accounts", new ArrayList<>(accts.values()), "comments", cs);
        });
        on("submit_mark_comment", (s, p) -> {
            Account a = user(s);
            Mark k = mark(lng(p.get("mid")));
            String content = str(p.get("content")).trim();
            if (content.isEmpty()) throw new ApiError(11);
            long rp = lng(p.get("rp_uid"));
            if (rp != 0 && !accounts.containsKey(rp)) throw new ApiError(104);
            Map<String, Object> c = m("cid", ids.incrementAndGet(), "uid", a.uid, "rp_uid", rp, "ctime", now(), "comment", content);
            k.comments.add(c);
            return m("comment", c);
        });
        on("remove_mark_comment", (s, p) -> {
            Account a = user(s);
            long cid = lng(p.get("cid"));
            for (Mark k : marks.values())
                for (Map<String, Object> c : k.comments)
                    if (lng(c.get("cid")) == cid) {
                        if (lng(c.get("uid")) != a.uid && k.uid != a.uid) throw new ApiError(664);
                        k.comments.remove(c);
                        return m();
                    }
            throw new ApiError(664);
        });
        on("count_marks", (s, p) -> {
            long uid = lng(p.get("uid")), type = lng(p.get("type"));
            String date = str(p.get("date"));
            int[] d = new int[3];
            String[] parts = date.split("-");
            for (int i = 0; i < parts.length && i < 3; i++) if (parts[i].trim().matches("\\d{1,4}")) d[i] = Integer.parseInt(parts[i].trim());
            List<Mark> mine = marksOf(k -> k.uid == uid);
            List<LocalDate[]> periods = new ArrayList<>();
            if (type != 0 && (d[0] == 0 || (type > 1 && d[1] == 0) || (type > 2 && d[2] == 0))) throw new ApiError(260);
            if (type == 1) for (int mo = 1; mo <= 12; mo++) { LocalDate f = LocalDate.of(d[0], mo, 1); periods.add(new LocalDate[] {f, f.plusMonths(1).minusDays(1)}); }
            else if (type == 2) { LocalDate f = LocalDate.of(d[0], d[1], 1); for (int i = 0; i < f.lengthOfMonth(); i += 7) periods.add(new LocalDate[] {f.plusDays(i), f.plusDays(Math.min(i + 6, f.lengthOfMonth() - 1))}); }  // weeks: the client labels them 第n周
            else if (type == 3) { LocalDate f = LocalDate.of(d[0], d[1], d[2]); periods.add(new LocalDate[] {f, f}); }
            else {
                int first = LocalDate.now().getYear();
                for (Mark k : mine) first = Math.min(first, parse(k.date).getYear());
                for (int y = first; y <= LocalDate.now().getYear(); y++) periods.add(new LocalDate[] {LocalDate.of(y, 1, 1), LocalDate.of(y, 12, 31)});
            }
            List<Object> datas = new ArrayList<>();
            Map<Long, Object> objs = new LinkedHashMap<>();
            for (LocalDate[] pr : periods) {
                List<Object> data = new ArrayList<>();
                for (Mark k : mine) {
                    LocalDate md = parse(k.date);
                    if (md.isBefore(pr[0]) || md.isAfter(pr[1])) continue;
                    Map<String, Object> o = k.cid != 0 ? cellObject(cell(k.cid)) : object(k.oid);
                    long oid = lng(o.get("oid"));
                    objs.put(oid, o);
                    data.add(m("bid", oid, "bid_str", String.valueOf(oid), "spent", k.spent, "btype", o.get("otype")));
                }
                datas.add(m("from", pr[0].toString(), "to", pr[1].toString(), "data", data));
            }
            return m("datas", datas, "objects", new ArrayList<>(objs.values()));
        });

        // --- groups
        on("get_hot_groups", (s, p) -> m("groups", groupsSorted(g -> true, viewer(s))));
        on("search_groups", (s, p) -> {
            String q = str(p.get("name")).trim().toLowerCase();
            return m("groups", groupsSorted(g -> str(g.get("name")).toLowerCase().contains(q), viewer(s)));
        });
        on("get_user_groups", (s, p) -> {
            Account a = user(s);
            return m("groups", groupsSorted(g -> member(a.uid, lng(g.get("gid"))), a.uid));
        });
        on("follow_group", (s, p) -> {
            Account a = user(s);
            long gid = lng(group(lng(p.get("gid"))).get("gid"));
            members.get(gid).putIfAbsent(a.uid, new long[] {0, now()});
            return m();
        });
        on("unfollow_group", (s, p) -> {
            Account a = user(s);
            Map<String, Object> g = group(lng(p.get("gid")));
            if (lng(g.get("owner")) != a.uid) members.get(lng(g.get("gid"))).remove(a.uid);
            return m();
        });
        on("get_group_detail", (s, p) -> {
            Map<String, Object> g = group(lng(p.get("gid")));
            Long v = viewer(s);
            Map<String, Object> r = groupItem(g, v, true);
            List<Object> ts = new ArrayList<>();
            for (Object t : list(g.get("tasks"))) ts.add(taskJson((Map<String, Object>) t, v, false));
            r.put("tasks", ts);
            return m("group", r);
        });
        on("list_groupmember", (s, p) -> {
            long gid = lng(group(lng(p.get("gid"))).get("gid"));
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            List<Object> r = new ArrayList<>();
            members.get(gid).forEach((uid, am) -> r.add(m("attr", am[0], "j_time", f.format(new Date(am[1] * 1000)), "account", accountShort(uid))));
            return m("members", page(r, p, "from"));
        });
        on("list_groupmessage", (s, p) -> {
            long gid = lng(group(lng(p.get("gid"))).get("gid"));
            List<Map<String, Object>> all = new ArrayList<>(messages.get(gid));
            Collections.reverse(all);
            List<Map<String, Object>> msgs = page(all, p, "fromid");
            Map<Long, Object> accts = new LinkedHashMap<>();
            for (Map<String, Object> msg : msgs) {
                accts.put(lng(msg.get("uid")), accountShort(lng(msg.get("uid"))));
                if (lng(msg.get("rp_uid")) != 0) accts.put(lng(msg.get("rp_uid")), accountShort(lng(msg.get("rp_uid"))));
            }
            return m("messages", msgs, "accounts", new ArrayList<>(accts.values()));
        });
        on("submit_groupmessage", (s, p) -> {
            Account a = user(s);
            long gid = lng(group(lng(p.get("gid"))).get("gid"));
            if (!member(a.uid, gid)) throw new ApiError(11);
            String content = str(p.get("content"));
            List<Object> imgs = new ArrayList<>();
            for (String iid : str(p.get("imgs")).split("\\D+")) if (!iid.isEmpty() && images.containsKey(Long.parseLong(iid))) imgs.add(imageJson(Long.parseLong(iid)));
            if (content.trim().isEmpty() && imgs.isEmpty()) throw new ApiError(11);
            long mid = ids.incrementAndGet(), rp = lng(p.get("rp_uid"));
            messages.get(gid).add(m("mid", mid, "mid_str", String.valueOf(mid), "gid", gid, "gid_str", String.valueOf(gid), "uid", a.uid,
                    "uid_str", String.valueOf(a.uid), "content", content, "c_time", now(), "rp_uid", rp, "rp_uid_str", String.valueOf(rp), "imgs", imgs));
            return m();
        });
        on("get_task_detail", (s, p) -> {
            Map<String, Object> t = tasks.get(lng(p.get("tid")));
            if (t == null) throw new ApiError(11);
            return m("task", taskJson(t, lng(p.get("uid")), true));
        });
    }

    private static LocalDate parse(String date) {
        String[] x = date.split("-");
        return LocalDate.of(Integer.parseInt(x[0]), Integer.parseInt(x[1]), Integer.parseInt(x[2]));
    }
}
