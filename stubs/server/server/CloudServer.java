// Stand-in for the Baidu netdisk (pan) open API and its OAuth, a service we don't have. The app calls it at
// openapi.baidu.com (OAuth), pan.baidu.com (xpan file API) and d.pcs.baidu.com (block upload, downloads); the run
// settings send those hosts to HttpsFront, which hands them to handler(). The same handler also listens on
// http://localhost:<port>/ for plain use. The netdisk is a folder of real files (files/ in the data folder): a
// netdisk path /a/b is files/a/b. One user, one app (client_id remotecamera-appkey). JDK 17 with ZXing and Jackson.
package server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public final class CloudServer {
    /** The hosts of the netdisk API that the app names. */
    public static final String[] HOSTS = {"openapi.baidu.com", "pan.baidu.com", "d.pcs.baidu.com"};
    static final String CLIENT_ID = "remotecamera-appkey", CLIENT_SECRET = "remotecamera-secretkey";
    static final long TOKEN_SECONDS = 30L * 86400, CODE_MILLIS = 10 * 60_000L, DEVICE_SECONDS = 300;

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Path dataDir, root;
    private final SecureRandom random = new SecureRandom();
    /** access token -> expiry (ms); refresh token -> 1; authorization code -> expiry (ms). */
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>(), refreshTokens = new ConcurrentHashMap<>(),
            codes = new ConcurrentHashMap<>();
    /** device code -> {user_code, expiry, approved}; user code -> device code. */
    private final Map<String, Object[]> devices = new ConcurrentHashMap<>();
    private final Map<String, String> userCodes = new ConcurrentHashMap<>();
    /** upload id -> {path, size, block md5 list}. */
    private final Map<String, Object[]> uploads = new ConcurrentHashMap<>();

    private CloudServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        this.root = dataDir.resolve("files");
        Files.createDirectories(root);
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", handler());
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the netdisk on localhost:port (0 = any free port) over the folder dataDir. */
    public static CloudServer start(int port, Path dataDir) throws IOException {
        return new CloudServer(port, dataDir);
    }

    public static void main(String[] args) throws IOException {
        CloudServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? Paths.get(args[1]) : Files.createTempDirectory("cloud"));
        System.out.println("CloudServer on http://localhost:" + s.port() + "/ netdisk folder " + s.root());
    }

    public int port() { return http.getAddress().getPort(); }

    public Path dataDir() { return dataDir; }

    /** The folder that holds the netdisk's files: the netdisk path /apps/x is root().resolve("apps/x"). */
    public Path root() { return root; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The handler for all three hosts (register it with HttpsFront.route for each of HOSTS). */
    public HttpHandler handler() {
        return this::serve;
    }

    /** A new access token of the one user for this app, as an authorization would give (valid 30 days). */
    public String accessToken() {
        return (String) tokens().get("access_token");
    }

    // ---- requests

    private void serve(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new LinkedHashMap<>();
            params(p, ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) params(p, new String(body, StandardCharsets.ISO_8859_1));
            String path = ex.getRequestURI().getPath();
            Object[] answer;
            if (path.equals("/oauth/2.0/authorize")) answer = authorize(p);
            else if (path.equals("/oauth/2.0/token")) answer = token(p);
            else if (path.equals("/oauth/2.0/device/code")) answer = deviceCode(ex, p);
            else if (path.startsWith("/device/qrcode/")) answer = qrcode(ex, path);
            else if (path.equals("/device")) answer = device(p);
            else if (path.startsWith("/thumb/")) answer = thumb(path, p);
            else if (!valid(p.get("access_token"))) answer = badToken(path);
            else if (path.equals("/rest/2.0/xpan/file")) answer = file(ex, p);
            else if (path.equals("/rest/2.0/xpan/multimedia")) answer = filemetas(ex, p);
            else if (path.equals("/rest/2.0/pcs/superfile2")) answer = superfile2(p, type, body);
            else if (path.startsWith("/file/")) answer = download(path);
            else answer = new Object[]{404, Map.of("error_code", 404, "error_msg", "no such API: " + path)};
            reply(ex, answer);
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, new Object[]{500, Map.of("error_code", 500, "error_msg", String.valueOf(e))});
        } finally {
            ex.close();
        }
    }

    private static void params(Map<String, String> p, String query) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** answer = {status, body}: a Map/List is JSON, a String an HTML page, byte[] {type, bytes} a file. */
    private static void reply(HttpExchange ex, Object[] answer) throws IOException {
        byte[] bytes;
        String type;
        if ((Integer) answer[0] == 302) {
            ex.getResponseHeaders().set("Location", (String) answer[1]);
            ex.sendResponseHeaders(302, -1);
            return;
        }
        if (answer.length == 3) {
            type = (String) answer[1];
            bytes = (byte[]) answer[2];
        } else if (answer[1] instanceof String) {
            type = "text/html; charset=utf-8";
            bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>百度网盘</title></head><body>"
                    + answer[1] + "</body></html>").getBytes(StandardCharsets.UTF_8);
        } else {
            type = "application/json; charset=utf-8";
            bytes = Json.write(answer[1]).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders((Integer) answer[0], bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    /** The address of path on host, as the client reached this server (the host itself behind HttpsFront). */
    private static String link(HttpExchange ex, String host, String path) {
        return ex instanceof HttpsExchange ? "https://" + host + path
                : "http://" + ex.getRequestHeaders().getFirst("Host") + path;
    }

    private String newId(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---- OAuth

    private static Object[] oauthError(int status, String error, String description) {
        return new Object[]{status, Map.of("error", error, "error_description", description)};
    }

    /** The authorize page: the one user agrees at once; redirect_uri "oob" shows the code, any other gets it. */
    private Object[] authorize(Map<String, String> p) {
        if (!CLIENT_ID.equals(p.get("client_id"))) return new Object[]{400, "<p>invalid client_id</p>"};
        if (!"code".equals(p.get("response_type"))) return new Object[]{400, "<p>unsupported response_type</p>"};
        // A code is issued as soon as client_id and response_type check out, with no sign-in or
        // consent step, whereas the real authorize page makes the user sign in and agree before
        // any code is given.
        String code = newId(16);
        codes.put(code, System.currentTimeMillis() + CODE_MILLIS);
        String redirect = p.getOrDefault("redirect_uri", "oob");
        if (!redirect.equals("oob")) {
            return new Object[]{302, redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code};
        }
        return new Object[]{200, "<p>授权成功，请复制授权码，在应用中粘贴：</p><p id=\"code\">" + code + "</p>"};
    }

    private Object[] token(Map<String, String> p) {
        if (!CLIENT_ID.equals(p.get("client_id")) || !CLIENT_SECRET.equals(p.get("client_secret"))) {
            return oauthError(401, "invalid_client", "unknown client id or secret");
        }
        String grant = p.getOrDefault("grant_type", "");
        switch (grant) {
            case "authorization_code": {
                Long until = codes.remove(p.getOrDefault("code", ""));
                if (until == null || until < System.currentTimeMillis()) {
                    return oauthError(400, "invalid_grant", "Invalid authorization code: " + p.get("code"));
                }
                return new Object[]{200, tokens()};
            }
            case "refresh_token": {
                if (refreshTokens.remove(p.getOrDefault("refresh_token", "")) == null) {
                    return oauthError(400, "invalid_grant", "refresh token has been used or is invalid");
                }
                return new Object[]{200, tokens()};
            }
            case "device_token": {
                Object[] d = devices.get(p.getOrDefault("code", ""));
                if (d == null) return oauthError(400, "invalid_grant", "Invalid device code");
                if ((Long) d[1] < System.currentTimeMillis()) return oauthError(400, "expired_token", "device code expired");
                if (!(Boolean) d[2]) return oauthError(400, "authorization_pending", "User has not yet completed the authorization");
                devices.remove(p.get("code"));
                userCodes.remove((String) d[0]);
                return new Object[]{200, tokens()};
            }
            default:
                return oauthError(400, "unsupported_grant_type", "grant_type: " + grant);
        }
    }

    private Map<String, Object> tokens() {
        String access = "121." + newId(16) + ".Y3", refresh = "122." + newId(16) + ".Y3";
        accessTokens.put(access, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        refreshTokens.put(refresh, 1L);
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("expires_in", TOKEN_SECONDS);
        t.put("refresh_token", refresh);
        t.put("access_token", access);
        t.put("session_secret", "");
        t.put("session_key", "");
        t.put("scope", "basic netdisk");
        return t;
    }

    private boolean valid(String token) {
        Long until = token == null ? null : accessTokens.get(token);
        return until != null && until > System.currentTimeMillis();
    }

    private Object[] deviceCode(HttpExchange ex, Map<String, String> p) {
        if (!CLIENT_ID.equals(p.get("client_id"))) return oauthError(400, "invalid_client", "unknown client id");
        String device = newId(16), user = newId(4);
        devices.put(device, new Object[]{user, System.currentTimeMillis() + DEVICE_SECONDS * 1000, false});
        userCodes.put(user, device);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("device_code", device);
        m.put("user_code", user);
        m.put("verification_url", link(ex, "openapi.baidu.com", "/device"));
        m.put("qrcode_url", link(ex, "openapi.baidu.com", "/device/qrcode/" + newId(4) + "/" + user));
        m.put("expires_in", DEVICE_SECONDS);
        m.put("interval", 5);
        return new Object[]{200, m};
    }

    /** The QR picture: the link the user's phone opens to authorize the device with its user code. */
    private Object[] qrcode(HttpExchange ex, String path) throws IOException {
        String user = path.substring(path.lastIndexOf('/') + 1);
        if (!userCodes.containsKey(user)) return new Object[]{404, "<p>no such code</p>"};
        String url = link(ex, "openapi.baidu.com", "/device?code=" + user + "&display=mobile");
        return new Object[]{200, "image/png", qrPng(url)};
    }

    /** The page the QR code leads to: the signed-in user agrees, and the device's token request then succeeds. */
    private Object[] device(Map<String, String> p) {
        String device = userCodes.get(p.getOrDefault("code", ""));
        Object[] d = device == null ? null : devices.get(device);
        if (d == null || (Long) d[1] < System.currentTimeMillis()) return new Object[]{400, "<p>授权码无效或已过期</p>"};
        // Opening this page with a live user code is enough to approve the device, since no one
        // signs in here; on the real service the user must be signed in and confirm before the
        // device's token request succeeds.
        d[2] = true;
        return new Object[]{200, "<p>授权成功，请回到设备上继续。</p>"};
    }

    // ---- the file API

    private static Object[] badToken(String path) {
        if (path.startsWith("/rest/2.0/pcs/")) {
            return new Object[]{200, Map.of("error_code", 110, "error_msg", "Access token invalid or no longer valid")};
        }
        if (path.startsWith("/file/")) return new Object[]{403, "<p>forbidden</p>"};
        return new Object[]{200, Map.of("errno", -6, "request_id", System.nanoTime())};
    }

    private static Object[] errno(int n) {
        return new Object[]{200, Map.of("errno", n, "request_id", System.nanoTime())};
    }

    /** The local file of a netdisk path, or null when the path leaves the netdisk. */
    private Path local(String netdiskPath) {
        Path f = root.resolve(netdiskPath.replaceFirst("^/+", "")).normalize();
        return f.startsWith(root) ? f : null;
    }

    private String netdiskPath(Path f) {
        return "/" + root.relativize(f).toString().replace('\\', '/');
    }

    /** A file's id: stable for its path. */
    private long fsId(Path f) {
        try {
            // The id is the first 6 bytes of the MD5 of the netdisk path, so it follows the path:
            // a file moved or renamed gets a new id, and a new file at an old path takes the old
            // id, unlike the real service, where fs_id stays with the file.
            byte[] d = MessageDigest.getInstance("MD5").digest(netdiskPath(f).getBytes(StandardCharsets.UTF_8));
            long id = 0;
            for (int i = 0; i < 6; i++) id = id << 8 | (d[i] & 0xFF);
            return id;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Path byId(String id) throws IOException {
        try (Stream<Path> all = Files.walk(root)) {
            return all.filter(f -> !f.equals(root) && String.valueOf(fsId(f)).equals(id)).findFirst().orElse(null);
        }
    }

    private static int category(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)")) return 3;
        if (n.matches(".*\\.(mp4|3gp|avi|mkv|mov)")) return 1;
        if (n.matches(".*\\.(mp3|aac|wav|m4a)")) return 2;
        return 6;
    }

    private Map<String, Object> entry(HttpExchange ex, Path f) throws IOException {
        boolean dir = Files.isDirectory(f);
        long time = Files.getLastModifiedTime(f).toMillis() / 1000, id = fsId(f);
        String name = f.getFileName().toString();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("fs_id", id);
        m.put("path", netdiskPath(f));
        m.put("server_filename", name);
        m.put("size", dir ? 0 : Files.size(f));
        m.put("isdir", dir ? 1 : 0);
        m.put("category", dir ? 6 : category(name));
        m.put("local_ctime", time);
        m.put("local_mtime", time);
        m.put("server_ctime", time);
        m.put("server_mtime", time);
        if (!dir) m.put("md5", md5(Files.readAllBytes(f)));
        if (!dir && category(name) == 3) {
            String thumb = link(ex, "pan.baidu.com", "/thumb/" + id + "?size=");
            Map<String, Object> thumbs = new LinkedHashMap<>();
            thumbs.put("icon", thumb + "c60_u60");
            thumbs.put("url1", thumb + "c140_u90");
            thumbs.put("url2", thumb + "c360_u270");
            thumbs.put("url3", thumb + "c850_u580");
            m.put("thumbs", thumbs);
        }
        return m;
    }

    private Object[] file(HttpExchange ex, Map<String, String> p) throws Exception {
        switch (p.getOrDefault("method", "")) {
            case "list": return list(ex, p);
            case "precreate": return precreate(p);
            case "create": return create(ex, p);
            default: return errno(2);
        }
    }

    /** method=list: the entries of dir, by time or name (desc=1 reverses), start/limit, folder=1 only folders. */
    private Object[] list(HttpExchange ex, Map<String, String> p) throws IOException {
        Path dir = local(p.getOrDefault("dir", "/"));
        if (dir == null || !Files.isDirectory(dir)) return errno(-9);
        List<Path> found;
        try (Stream<Path> s = Files.list(dir)) {
            found = new ArrayList<>(s.filter(f -> !"1".equals(p.get("folder")) || Files.isDirectory(f)).toList());
        }
        Comparator<Path> order = "time".equals(p.get("order"))
                ? Comparator.comparingLong((Path f) -> f.toFile().lastModified()).thenComparing(Path::toString)
                : Comparator.comparing((Path f) -> !Files.isDirectory(f)).thenComparing(Path::toString);
        found.sort("1".equals(p.get("desc")) ? order.reversed() : order);
        int start = Integer.parseInt(p.getOrDefault("start", "0")), limit = Integer.parseInt(p.getOrDefault("limit", "1000"));
        List<Object> list = new ArrayList<>();
        for (int i = start; i < found.size() && i < start + limit; i++) list.add(entry(ex, found.get(i)));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errno", 0);
        m.put("guid_info", "");
        m.put("list", list);
        m.put("request_id", System.nanoTime());
        m.put("guid", 0);
        return new Object[]{200, m};
    }

    /** method=filemetas: the files named by fsids=[…], with dlink (dlink=1) and thumbs (thumb=1). */
    private Object[] filemetas(HttpExchange ex, Map<String, String> p) throws IOException {
        if (!"filemetas".equals(p.get("method"))) return errno(2);
        String ids = p.getOrDefault("fsids", "").replaceAll("[\\[\\]\\s\"]", "");
        if (ids.isEmpty()) return errno(2);
        List<Object> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            Path f = byId(id);
            if (f == null) return errno(42213);
            Map<String, Object> m = entry(ex, f);
            m.put("filename", m.get("server_filename"));
            if (!"1".equals(p.get("thumb"))) m.remove("thumbs");
            if ("1".equals(p.get("dlink")) && !Files.isDirectory(f)) {
                m.put("dlink", link(ex, "d.pcs.baidu.com", "/file/" + id + "?fid=" + id + "&dstime=" + System.currentTimeMillis() / 1000));
            }
            list.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errno", 0);
        m.put("errmsg", "succ");
        m.put("list", list);
        m.put("names", Map.of());
        m.put("request_id", String.valueOf(System.nanoTime()));
        return new Object[]{200, m};
    }

    private Object[] download(String path) throws IOException {
        Path f = byId(path.substring("/file/".length()));
        if (f == null || Files.isDirectory(f)) return new Object[]{404, "<p>no such file</p>"};
        return new Object[]{200, "application/octet-stream", Files.readAllBytes(f)};
    }

    /** A thumbnail: the picture scaled into the box of size=c<w>_u<h> (JPEG). */
    private Object[] thumb(String path, Map<String, String> p) throws IOException {
        Path f = byId(path.substring("/thumb/".length()));
        BufferedImage img = f == null ? null : ImageIO.read(f.toFile());
        if (img == null) return new Object[]{404, "<p>no thumbnail</p>"};
        String[] box = p.getOrDefault("size", "c140_u90").replaceAll("[^0-9_]", "").split("_");
        double k = Math.min(1.0, Math.min(Double.parseDouble(box[0]) / img.getWidth(), Double.parseDouble(box[1]) / img.getHeight()));
        int w = Math.max(1, (int) (img.getWidth() * k)), h = Math.max(1, (int) (img.getHeight() * k));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        out.getGraphics().drawImage(img.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bytes);
        return new Object[]{200, "image/jpeg", bytes.toByteArray()};
    }

    // ---- upload: precreate, superfile2 (one call a block), create

    private Object[] precreate(Map<String, String> p) {
        String path = p.getOrDefault("path", "");
        if (local(path) == null || path.isEmpty()) return errno(-7);
        List<Object> blocks = blockList(p);
        if (blocks == null) return errno(2);
        String id = "N1-" + newId(12);
        uploads.put(id, new Object[]{path, Long.parseLong(p.getOrDefault("size", "0")), blocks, new ConcurrentHashMap<Integer, Path>()});
        List<Object> need = new ArrayList<>();
        for (int i = 0; i < blocks.size(); i++) need.add(i);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errno", 0);
        m.put("path", path);
        m.put("uploadid", id);
        // return_type is always 1 and every block index is asked for, so content the server
        // already holds is never recognized, unlike the real service, which can answer a precreate
        // of content it already has with return_type 2 and no block upload.
        m.put("return_type", 1);
        m.put("block_list", need);
        m.put("request_id", System.nanoTime());
        return new Object[]{200, m};
    }

    private static List<Object> blockList(Map<String, String> p) {
        try {
            Object v = Json.parse(p.getOrDefault("block_list", ""));
            return v instanceof List ? (List<Object>) v : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private Object[] superfile2(Map<String, String> p, String type, byte[] body) throws IOException {
        Object[] up = uploads.get(p.getOrDefault("uploadid", ""));
        if (up == null || !"upload".equals(p.get("method"))) {
            return new Object[]{200, Map.of("error_code", 31299, "error_msg", "invalid uploadid or method")};
        }
        byte[] data = filePart(type, body);
        if (data == null) return new Object[]{200, Map.of("error_code", 31208, "error_msg", "no file part")};
        Path part = dataDir.resolve("parts").resolve(p.get("uploadid") + "." + p.getOrDefault("partseq", "0"));
        Files.createDirectories(part.getParent());
        Files.write(part, data);
        ((Map<Integer, Path>) up[3]).put(Integer.parseInt(p.getOrDefault("partseq", "0")), part);
        return new Object[]{200, Map.of("md5", md5(data), "request_id", System.nanoTime())};
    }

    /** The bytes of the first multipart part that carries a file name. */
    private static byte[] filePart(String type, byte[] body) {
        int at = type.indexOf("boundary=");
        if (at < 0) return null;
        String boundary = type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + boundary;
        for (int i = text.indexOf(delim); i >= 0; ) {
            int next = text.indexOf(delim, i + delim.length());
            if (next < 0) break;
            String part = text.substring(i + delim.length(), next);
            int head = part.indexOf("\r\n\r\n");
            if (head >= 0 && part.substring(0, head).contains("filename=")) {
                String content = part.substring(head + 4, part.length() - 2);
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
            i = next;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Object[] create(HttpExchange ex, Map<String, String> p) throws IOException {
        String path = p.getOrDefault("path", "");
        Path target = local(path);
        if (target == null || path.isEmpty() || target.equals(root)) return errno(-7);
        if ("1".equals(p.get("isdir"))) {
            Files.createDirectories(target);
            return new Object[]{200, created(ex, target)};
        }
        Object[] up = uploads.get(p.getOrDefault("uploadid", ""));
        if (up == null || !path.equals(up[0])) return errno(31363);
        List<Object> blocks = blockList(p);
        Map<Integer, Path> parts = (Map<Integer, Path>) up[3];
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int i = 0; blocks != null && i < blocks.size(); i++) {
            Path part = parts.get(i);
            if (part == null) return errno(31363);
            byte[] data = Files.readAllBytes(part);
            if (!md5(data).equals(String.valueOf(blocks.get(i)))) return errno(31363);
            joined.write(data);
        }
        if (blocks == null || joined.size() != Long.parseLong(p.getOrDefault("size", "-1"))) return errno(31363);
        if (Files.exists(target) && !"3".equals(p.get("rtype"))) {
            String name = target.getFileName().toString();
            int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
            target = target.resolveSibling(name.substring(0, dot) + "_" + System.currentTimeMillis() / 1000 + name.substring(dot));
        }
        Files.createDirectories(target.getParent());
        Path tmp = Files.createTempFile(dataDir, "create", ".tmp");
        Files.write(tmp, joined.toByteArray());
        Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
        uploads.remove(p.get("uploadid"));
        for (Path part : parts.values()) Files.deleteIfExists(part);
        return new Object[]{200, created(ex, target)};
    }

    private Map<String, Object> created(HttpExchange ex, Path f) throws IOException {
        Map<String, Object> e = entry(ex, f), m = new LinkedHashMap<>();
        m.put("errno", 0);
        for (String k : new String[]{"fs_id", "md5", "server_filename", "category", "path", "size", "isdir"}) {
            if (e.containsKey(k)) m.put(k, e.get(k));
        }
        m.put("ctime", e.get("server_ctime"));
        m.put("mtime", e.get("server_mtime"));
        return m;
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A PNG of the QR code of text (ZXing), black on white with its quiet zone. */
    static byte[] qrPng(String text) throws IOException {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 246, 246);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }
}
