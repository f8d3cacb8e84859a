// The backend stand-in for the app's HTTP backend: server, request parsing, uploads, served files and reply writing.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Seed accounts (seed.json keeps the MD5 hex of each password, as the app sends it):
 * <pre>
 *   id mobile       password   nick   notes
 *   1  13800000001  rose2024   小玫    女, queen (IsQueen 1), verified, paid chat open
 *   2  13800000002  lily2024   莉莉    女, verified, offers a paid service
 *   3  13800000003  mike2024   大伟    男, VIP (IsVip 2)
 *   4  13800000004  tom2024    小涛    男, plain user, 0 coins
 *   5  13800000005  admin2024  管理员  男, moderator (RoleLevel 20)
 * </pre>
 * Each seed user also has a ready token "seed-token-N" (N = id). Stored URLs are kept as
 * "/files/NAME" and written out as "http://127.0.0.1:PORT/files/NAME".
 */
public class Backend {

    /** An error reply: exactly {"Code":n,"Message":"…"} with HTTP 200. */
    public static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A reply sent as text with its own content type (plain text when the caller reads text). */
    public static class Text {
        final String type, body;

        Text(String type, String body) {
            this.type = type;
            this.body = body;
        }
    }

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** An uploaded multipart file part. */
    public static class Upload {
        public final String field, fileName, contentType;
        public final byte[] bytes;

        Upload(String field, String fileName, String contentType, byte[] bytes) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setExclusionStrategies(State.HIDE).create();

    private final State state;
    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Path uploads;
    private final Path seedFiles;
    private ExecutorService pool;
    volatile boolean verbose;

    public Backend(int port) {
        Path seed = Paths.get(System.getProperty("backend.seed", "stubs/server/seed.json"));
        try {
            state = State.load(seed);
            seedFiles = seed.toAbsolutePath().getParent().resolve("files");
            uploads = Files.createTempDirectory("backend-files");
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in can't start: " + e, e);
        }
        Accounts.routes(routes);
        Social.routes(routes);
        Topics.routes(routes);
        Chat.routes(routes);
        PayChat.routes(routes);
        RedPackets.routes(routes);
        Money.routes(routes);
        Sys.routes(routes);
        http.createContext("/", this::serve);
    }

    public void start() {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    public void stop() {
        http.stop(0);
        if (pool != null) pool.shutdownNow();
        try (java.util.stream.Stream<Path> files = Files.list(uploads)) {
            for (Path f : (Iterable<Path>) files::iterator) Files.deleteIfExists(f);
            Files.deleteIfExists(uploads);
        } catch (IOException ignored) {
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseHost() {
        return "127.0.0.1:" + port();
    }

    public State state() {
        return state;
    }

    /** The last SMS code made for this mobile and action ("reg_user", "retrieve_pwd"), or null. */
    public String smsCode(String mobile, String action) {
        synchronized (state) {
            State.Sms s = state.sms.get(mobile + "|" + action);
            return s == null ? null : s.Code;
        }
    }

    /** The absolute URL of a stored "/files/…" or "/page/…" path. */
    public String url(String stored) {
        return stored != null && (stored.startsWith("/files/") || stored.startsWith("/page/")) ? "http://" + baseHost() + stored : stored;
    }

    public static void main(String[] args) throws Exception {
        Backend b = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        b.verbose = true;
        b.start();
        System.out.println("backend stand-in on http://" + b.baseHost());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring(7));
                return;
            }
            Handler h = routes.get(path);
            if (h == null && path.startsWith("/page/")) h = routes.get("/page/");
            Req r = parse(ex, path);
            String type = "application/json; charset=utf-8", body;
            synchronized (state) {
                Object out;
                try {
                    if (h == null) throw new Fail(404, "接口不存在");
                    out = h.handle(r);
                } catch (Fail f) {
                    out = error(f.code, f.getMessage());
                } catch (NumberFormatException | com.google.gson.JsonParseException | IllegalStateException e) {
                    out = error(400, "参数错误");
                } catch (Exception e) {
                    e.printStackTrace();
                    out = error(500, "服务器繁忙，请稍后再试");
                }
                if (out instanceof Text) {
                    type = ((Text) out).type;
                    body = ((Text) out).body;
                } else if (out instanceof String) {
                    type = "text/plain; charset=utf-8";
                    body = (String) out;
                } else {
                    body = GSON.toJson(absolute(GSON.toJsonTree(out)));
                }
            }
            if (verbose) System.out.println("[backend] " + path + " " + r.p + " -> " + clip(body));
            send(ex, 200, type, body.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8",
                    GSON.toJson(error(400, "请求格式错误")).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", code);
        o.addProperty("Message", message);
        return o;
    }

    private static String clip(String s) {
        return s.length() > 300 ? s.substring(0, 300) + "…" : s;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    /** Rewrites every stored "/files/…" string of a reply into an absolute URL of this server. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(absolute(en.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, absolute(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("/files/") || s.startsWith("/page/")) return new JsonPrimitive(url(s));
        }
        return e;
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Path f = null;
        if (name.matches("[A-Za-z0-9._-]+") && !name.startsWith(".")) {
            f = uploads.resolve(name);
            if (!Files.isRegularFile(f)) f = seedFiles.resolve(name);
        }
        if (f == null || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, mime(name), Files.readAllBytes(f));
    }

    static String mime(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".amr")) return "audio/amr";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    /** Keeps an upload and returns its stored path "/files/NAME". */
    String keep(Upload u) throws IOException {
        String ext = "bin";
        Matcher m = Pattern.compile("\\.([A-Za-z0-9]{1,5})$").matcher(u.fileName == null ? "" : u.fileName);
        if (m.find()) ext = m.group(1).toLowerCase();
        else if (u.contentType != null) {
            String ct = u.contentType.toLowerCase();
            ext = ct.contains("png") ? "png" : ct.contains("jpeg") || ct.contains("jpg") ? "jpg"
                    : ct.contains("mp4") ? "mp4" : ct.contains("amr") ? "amr" : "bin";
        }
        String name = "u" + state.next() + "." + ext;
        Files.write(uploads.resolve(name), u.bytes);
        return "/files/" + name;
    }

    /** The stored bytes of a "/files/…" path (uploads first, then the seed files), or null. */
    public byte[] fileBytes(String stored) {
        try {
            String name = stored.substring(stored.lastIndexOf('/') + 1);
            Path f = uploads.resolve(name);
            if (!Files.isRegularFile(f)) f = seedFiles.resolve(name);
            return Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
        } catch (IOException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- request parsing

    private Req parse(HttpExchange ex, String path) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        Map<String, Upload> files = new LinkedHashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) form(q, p);
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
            if (m.find()) multipart(body, m.group(1), p, files);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), p);
        }
        return new Req(this, state, path, p, files);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    private static void form(String s, Map<String, String> p) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, Upload> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next - 2; // CRLF before the next boundary
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > end) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            String name = headerParam(head, "name"), fileName = headerParam(head, "filename");
            Matcher ctm = Pattern.compile("(?im)^content-type:\\s*(.+)$").matcher(head);
            String type = ctm.find() ? ctm.group(1).trim() : null;
            if (name != null) {
                if (fileName != null) files.put(name, new Upload(name, fileName, type, data));
                else p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** One request: its form parameters, uploads and the caller. */
    public static class Req {
        public final Backend b;
        public final State s;
        public final String path;
        public final Map<String, String> p;
        public final Map<String, Upload> files;

        Req(Backend b, State s, String path, Map<String, String> p, Map<String, Upload> files) {
            this.b = b;
            this.s = s;
            this.path = path;
            this.p = p;
            this.files = files;
        }

        public boolean has(String k) {
            String v = p.get(k);
            return v != null && !v.trim().isEmpty();
        }

        public String str(String k) {
            if (!has(k)) throw new Fail(400, "缺少参数" + k);
            return p.get(k).trim();
        }

        public String opt(String k, String def) {
            return has(k) ? p.get(k).trim() : def;
        }

        public int num(String k) {
            return Integer.parseInt(str(k));
        }

        public int num(String k, int def) {
            return has(k) ? (int) Double.parseDouble(p.get(k).trim()) : def;
        }

        public long lng(String k, long def) {
            return has(k) ? Long.parseLong(p.get(k).trim()) : def;
        }

        public double dbl(String k) {
            return Double.parseDouble(str(k));
        }

        public int pageSize(int def) {
            return Math.max(1, Math.min(100, num("pageSize", def)));
        }

        /** The caller: by token when one is sent, else by the given id parameter (default userId). */
        public State.User meOpt(String idKey) {
            String token = p.get("token");
            if (token != null && !token.isEmpty()) {
                Integer id = s.tokens.get(token);
                if (id != null) return s.user(id);
                if (!path.equals("/api/user/sns_login")) throw new Fail(401, "登录已失效，请重新登录");
            }
            if (has(idKey)) {
                try {
                    return s.user(Integer.parseInt(p.get(idKey).trim()));
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return null;
        }

        public State.User meOpt() {
            return meOpt("userId");
        }

        public State.User me(String idKey) {
            State.User u = meOpt(idKey);
            if (u == null) throw new Fail(401, "请先登录");
            return u;
        }

        public State.User me() {
            return me("userId");
        }

        /** The user named by an id parameter; an unknown id is refused. */
        public State.User user(String k) {
            State.User u = s.user(num(k));
            if (u == null) throw new Fail(404, "用户不存在");
            return u;
        }

        /** Keeps the uploaded file of this field and returns its stored path, or null. */
        public String save(String field) throws IOException {
            Upload u = files.get(field);
            return u == null || u.bytes.length == 0 ? null : b.keep(u);
        }

        public Upload file(String field) {
            return files.get(field);
        }
    }
}
