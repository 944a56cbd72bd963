// Stand-in for the app's own back end (a server we don't have), plus sign-in stand-ins of the WeChat web API and
// of WeChat's QR login (open.weixin.qq.com, long.open.weixin.qq.com) that the WeChat SDK's DiffDevOAuth calls.
// The app's string resources point at http://localhost:18080/<resource-name>; every answer here is built from
// the request and from a small store (users, MQTT accounts, devices, VIPs, orders, coupons, notices, SMS,
// guestbook, crash logs) kept in memory and written to store.json in the data folder. JDK 17 with Jackson (Json.java).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a small HTTP back end on the JDK HttpServer, bound to localhost. serve parses each request
 * into a Req and looks its path up in the routes table, with the /page/ and /wx/headimg/ prefixes
 * as fallbacks, then sends the handler's result as JSON or as a raw Resp. Every handler runs while
 * holding the db map's monitor, so handlers read and change the shared store one at a time. When a
 * handler sets dirty, the whole store is rewritten to store.json before the answer goes out. The
 * store is one nested map of record lists, seeded on first start and reloaded from the data folder
 * on later starts. Orders are recorded but never marked paid, and the QR login routes pass a code
 * from the confirming request to a waiting long poll through that same monitor.
 */
public final class BackendServer {
    /**
     * Milliseconds in one day; grantVip multiplies it by a day count, e.g. TRIAL_DAYS gives 7 *
     * DAY = 604,800,000 ms, computed as a long.
     */
    static final long DAY = 86_400_000L;
    /** Length of the free trial that try_for_free grants once per user. */
    static final int TRIAL_DAYS = 7;

    /** One HTTP request: parameters from the query, a form, a multipart body or a JSON body. */
    static final class Req {
        String method, path;
        /**
         * Request fields by name. read fills it from the query first and then from the body, so a
         * body field replaces a query field of the same name.
         */
        final Map<String, String> p = new LinkedHashMap<>();
        /**
         * Header names are stored lower-cased with only their first value, which is why get
         * lower-cases the name it looks for.
         */
        final Map<String, String> headers = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();
        byte[] body = new byte[0];
        String contentType = "";

        /**
         * Returns the first field found among the names, trimmed, then tries the headers, and
         * returns "" when neither has it, so callers test isEmpty rather than null.
         */
        String get(String... names) {
            for (String n : names) {
                String v = p.get(n);
                if (v != null) return v.trim();
            }
            // Header values (e.g. the one-key login "utoken") count when no field has the name.
            for (String n : names) {
                String v = headers.get(n.toLowerCase(Locale.ROOT));
                if (v != null) return v.trim();
            }
            return "";
        }
    }

    /**
     * A multipart file part: the field name, the file name from the part head (possibly empty) and
     * the raw bytes up to the next boundary.
     */
    static final class Part {
        String name, filename;
        byte[] data;
    }

    /** Answer with a status, a content type and a body. */
    static final class Resp {
        final int code;
        final String type;
        final byte[] body;

        Resp(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    /**
     * A route returns either a ready Resp or any other object, which serve writes as JSON with
     * status 200.
     */
    interface Handler { Object handle(Req r) throws Exception; }

    private final HttpServer http;
    /**
     * Four worker threads. A long poll in wxQrPoll gives up the db monitor while it waits, so
     * other requests can run, but it keeps one of these threads busy.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Path dir;
    private final Map<String, Object> db;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    /**
     * Set by handlers that change db; it is read and cleared only under db's monitor, in serve and
     * save.
     */
    private boolean dirty;

    private BackendServer(int port, Path dir) throws IOException {
        this.dir = dir;
        Files.createDirectories(dir);
        Path f = dir.resolve("store.json");
        // An earlier store.json is loaded, so users, orders and the id sequence carry over between
        // starts.
        db = Files.exists(f) ? map(Json.parse(Files.readString(f))) : new LinkedHashMap<>();
        // seed and routes run before the server starts, so no request can see a store without
        // config.
        seed();
        routes();
        // Bound to localhost only; port 0 lets the system choose a free port, which port() then
        // reports.
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    public static BackendServer start(int port) throws IOException {
        // Without a data folder, a new temporary folder is used, so every such start begins from
        // the seeded store.
        return start(port, Files.createTempDirectory("backend-data"));
    }

    public static BackendServer start(int port, Path dataDir) throws IOException {
        return new BackendServer(port, dataDir);
    }

    public int port() { return http.getAddress().getPort(); }

    public Path dataDir() { return dir; }

    /** Answers a request as this server does, for a front that serves its routes under another host (HttpsFront). */
    public com.sun.net.httpserver.HttpHandler handler() { return this::serve; }

    /**
     * Stops at once and interrupts the workers, which ends any long poll waiting in wxQrPoll with
     * an InterruptedException.
     */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * Optional arguments: the port (default 18080) and the data folder (default a new temporary
     * folder).
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path data = args.length > 1 ? Paths.get(args[1]) : Files.createTempDirectory("backend-data");
        BackendServer s = start(port, data);
        System.out.println("BackendServer listening on port " + s.port() + ", data folder " + data.toAbsolutePath());
    }

    // ---------------------------------------------------------------- store

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) { return (Map<String, Object>) o; }

    /**
     * Returns the named list, creating and storing an empty one on first use, so even a read such
     * as list("orders") adds the key to the store.
     */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) db.computeIfAbsent(name, k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> m, String name) {
        return (List<Map<String, Object>>) m.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /**
     * Builds an insertion-ordered map from alternating keys and values, so the JSON output keeps
     * that order; an odd argument count throws ArrayIndexOutOfBoundsException.
     */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * A null map, a missing key and a null value all read as "", so comparisons against str never
     * meet null.
     */
    static String str(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v == null ? "" : v.toString();
    }

    /** The app reads record lists as an object keyed "0", "1", ... */
    static Map<String, Object> indexed(List<Map<String, Object>> rows) {
        // Example: two rows become {"0": row0, "1": row1}; an empty list becomes {}.
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < rows.size(); i++) m.put(String.valueOf(i), rows.get(i));
        return m;
    }

    /**
     * One counter shared by every prefix and kept in the store under seq, so ids stay unique
     * across restarts: seq 41 gives user42, and the next call gives mqtt43. The stored value is
     * cast through Number, so any integral type works.
     */
    String nextId(String prefix) {
        long n = ((Number) db.getOrDefault("seq", 0L)).longValue() + 1;
        db.put("seq", n);
        return prefix + n;
    }

    static String now() { return iso(System.currentTimeMillis()); }

    /**
     * UTC with milliseconds and a literal Z, e.g. 0 gives 1970-01-01T00:00:00.000Z. A new
     * formatter is made on each call because SimpleDateFormat is not thread-safe.
     */
    static String iso(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    /**
     * Any text not in exactly this form, including "", gives 0. vipList therefore treats a VIP
     * without an expiry as expired, and grantVip extends it from now.
     */
    static long parseIso(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(s).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Lower-case hex digest of the UTF-8 text: 32 characters for MD5, 40 for SHA-1, 64 for
     * SHA-256. An unknown algorithm name surfaces as IllegalStateException.
     */
    static String hex(String algo, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algo).digest(text.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes to a temporary file and then moves it over store.json, so the old file is untouched
     * until the new text is complete. dirty is cleared only after the move.
     */
    private void save() throws IOException {
        Path tmp = dir.resolve("store.json.tmp");
        Files.writeString(tmp, Json.write(db));
        Files.move(tmp, dir.resolve("store.json"), StandardCopyOption.REPLACE_EXISTING);
        dirty = false;
    }

    /** Data the app can only read: system config, VIP catalogue, first notice, coupon codes. */
    private void seed() {
        // Only a store without config is seeded, so a reloaded store does not get its catalogue,
        // notices or coupons added twice.
        if (db.containsKey("config")) return;
        db.put("config", obj("_id", "sysconfig", "encode", "VP8", "maxresolution", "640 x 480",
                "vipmaxresolution", "1920 x 1080", "currversion", "1.0", "ggstatus", Boolean.TRUE,
                "iceservers", obj("iceServers", List.of(obj("urls", List.of("stun:localhost:3478"))))));
        String[][] vips = {{"super-vip", "全功能超级VIP"}, {"remote-camera-vip", "远程视频监控VIP"},
                {"dashcam-vip", "行车记录仪VIP"}, {"sms-vip", "AI短信报警VIP"}};
        String[][] durations = {{"month", "1个月", "1"}, {"quarter", "3个月", "3"}, {"year", "12个月", "12"}};
        // Rows follow vips and columns follow durations, e.g. super-vip for a quarter costs 80.
        double[][] prices = {{30, 80, 298}, {20, 54, 198}, {15, 40, 150}, {10, 27, 99}};
        List<Map<String, Object>> cat = list("catalogue");
        for (int v = 0; v < vips.length; v++)
            for (int d = 0; d < durations.length; d++) {
                // Rounds to cents: price 30 gives 30 * 0.8 = 24.0, shown as 24.00; price 27 gives
                // 21.6, shown as 21.60.
                double price = prices[v][d], special = Math.round(price * 0.8 * 100) / 100.0;
                // Twelve items, one per VIP and duration, with ids such as super-vip-month. order
                // finds an item by vipid and durationid, not by this id.
                cat.add(obj("_id", vips[v][0] + "-" + durations[d][0], "vipid", vips[v][0], "vipname", vips[v][1],
                        "durationid", durations[d][0], "durationname", durations[d][1], "duration", durations[d][2],
                        "durationunit", "month", "durationdesc", vips[v][1] + durations[d][1],
                        "price", money(price), "specialprice", money(special), "offername", "限时八折"));
            }
        list("notices").add(obj("_id", "notice1", "noticetitle", "欢迎使用远程摄像头！",
                "noticeurl", "http://localhost:18080/page/notice1.html",
                "noticecontent", "手机变成摄像头：一台手机当摄像头，另一台手机远程查看。", "createtime", now()));
        // Coupons start unbound and unused; free and order read an empty bindmobilenumber or
        // usedorder as that state.
        for (String[] c : new String[][]{{"WELCOME5", "5"}, {"VIP10", "10"}, {"SAVE20", "20"}})
            list("coupons").add(obj("couponscode", c[0], "couponsamount", c[1], "bindmobilenumber", "",
                    "bindtime", "", "usedorder", "", "createtime", now()));
        // The first handled request therefore writes the seeded store to disk, even if it changes
        // nothing itself.
        dirty = true;
    }

    static String money(double d) { return String.format(Locale.US, "%.2f", d); }

    // ---------------------------------------------------------------- HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req r = read(ex);
            // Exact path match, against the path that read has already stripped of one trailing
            // slash.
            Handler h = routes.get(r.path);
            // The prefix routes are tried only when no exact route matched.
            if (h == null && r.path.startsWith("/page/")) h = this::page;
            if (h == null && r.path.startsWith("/wx/headimg/")) h = this::headImage;
            if (h == null) {
                resp = json(404, obj("status", "failed", "code", "failed", "info", "no such endpoint: " + r.path));
            } else {
                Object out;
                // Handling and saving both happen under db's monitor, so the next request sees a
                // handler's changes and the saved file whole. wxQrPoll and wxQrConfirm also wait
                // and notify on this monitor.
                synchronized (db) {
                    out = h.handle(r);
                    if (dirty) save();
                }
                // A map, list or string result is wrapped as JSON with 200; only a Resp chooses
                // its own status.
                resp = out instanceof Resp ? (Resp) out : json(200, out);
            }
        } catch (Exception e) {
            resp = json(500, obj("status", "failed", "code", "exception", "info", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        // The JDK server reads 0 as a chunked body and -1 as no body, so an empty body is sent as
        // -1.
        ex.sendResponseHeaders(resp.code, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(resp.body);
        }
    }

    static Resp json(int code, Object o) {
        return new Resp(code, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        // Drops one trailing slash, e.g. /sns/userinfo/ becomes /sns/userinfo; the root path "/"
        // stays as it is.
        if (r.path.length() > 1 && r.path.endsWith("/")) r.path = r.path.substring(0, r.path.length() - 1);
        // Query parameters go in first, so body fields with the same name replace them.
        form(r, ex.getRequestURI().getRawQuery());
        try (InputStream in = ex.getRequestBody()) {
            r.body = in.readAllBytes();
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        r.contentType = ct == null ? "" : ct;
        String lc = r.contentType.toLowerCase(Locale.ROOT);
        String text = new String(r.body, StandardCharsets.UTF_8).trim();
        // The boundary is cut from the original header rather than the lower-cased copy, because
        // its case matters. Quotes are removed here, and multipart drops any parameters after a
        // semicolon.
        if (lc.startsWith("multipart/form-data")) {
            multipart(r, lc.contains("boundary=") ? r.contentType.substring(lc.indexOf("boundary=") + 9).replace("\"", "") : "");
        } else if (lc.contains("json") || text.startsWith("{")) {
            try {
                Object o = Json.parse(text);
                if (o instanceof Map)
                    for (Map.Entry<String, Object> e : map(o).entrySet())
                        r.p.put(e.getKey(), e.getValue() instanceof String || e.getValue() == null
                                ? String.valueOf(e.getValue() == null ? "" : e.getValue()) : Json.write(e.getValue()));
            } catch (IllegalArgumentException e) {
                // Text the parser rejects with IllegalArgumentException is read as a form instead.
                form(r, text);
            }
        } else if (lc.isEmpty() || lc.contains("x-www-form-urlencoded") || text.contains("=")) {
            form(r, text);
        }
        // Headers go only into headers and are added last, so they never replace a field; get
        // falls back to them.
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
            if (h.getKey() != null && !h.getValue().isEmpty()) r.headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
        return r;
    }

    /**
     * Splits on & and URL-decodes both sides. A pair without '=' gives the name with an empty
     * value, and a repeated name keeps its last value.
     */
    private static void form(Req r, String q) {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            r.p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(Req r, String boundary) {
        // Cuts off anything after a semicolon in the boundary, i.e. further header parameters.
        int semi = boundary.indexOf(';');
        if (semi >= 0) boundary = boundary.substring(0, semi);
        byte[] b = r.body, delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            // A delimiter followed by -- is the closing one and ends the parse.
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(b, delim, start);
            // A part whose head has no blank line after it, or that has no delimiter after it,
            // ends the parse; parts already read are kept.
            if (headEnd < 0 || next < 0) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            // The part's data ends two bytes before the next delimiter, dropping the CRLF in front
            // of it; Math.max keeps a short part from giving a negative range.
            byte[] data = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), filename = attr(head, "filename");
            // Parts without a filename attribute are text fields, and a nameless one is stored
            // under "". A part with a filename, even an empty one, is kept as a file.
            if (filename == null) {
                r.p.put(name == null ? "" : name, new String(data, StandardCharsets.UTF_8));
            } else {
                Part part = new Part();
                part.name = name;
                part.filename = filename;
                part.data = data;
                r.files.add(part);
            }
            pos = next;
        }
    }

    /**
     * The attribute must be quoted and follow ';' or a space, so looking up name never matches the
     * name inside filename="...".
     */
    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /**
     * Plain byte search starting at from; returns -1 when the pattern no longer fits in the rest
     * of the array.
     */
    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- routes

    private void routes() {
        // users and sign-in
        routes.put("/queryuserbymobilenumber", this::queryUserByMobile);
        routes.put("/queryuserbywebchatid", this::queryUserByUnionId);
        // Both phone routes share savePhone; only the second one marks the number verified.
        routes.put("/save_new_phone_url", r -> savePhone(r, false));
        routes.put("/save_and_verify_mobile_number", r -> savePhone(r, true));
        routes.put("/phone_is_verified_url", this::phoneVerified);
        routes.put("/updateuserwxchatinfo", this::updateWechatInfo);
        routes.put("/getOneKeyLoginMobileNumber", this::oneKeyMobile);
        routes.put("/close_account", this::closeAccount);
        // rights / VIP
        routes.put("/queryuserauth", r -> vipList(r, true));
        routes.put("/queryuserdurationinfo", r -> vipList(r, false));
        routes.put("/try_for_free", this::tryForFree);
        routes.put("/query_all_vip_price_url", this::vipPrices);
        routes.put("/query_vip_price_url", this::vipPrices);
        // system
        routes.put("/query_sys_config", r -> ok("status", indexed(List.of(publicConfig()))));
        routes.put("/query_new_version", r -> ok("status", indexed(List.of(obj("_id", "appversion",
                "appversion", str(map(db.get("config")), "currversion"))))));
        routes.put("/query_app_notice", r -> ok("status", indexed(list("notices"))));
        routes.put("/ice_server_url", r -> map(db.get("config")).get("iceservers"));
        // coupons
        routes.put("/query_coupons_code", this::queryCoupon);
        routes.put("/save_user_coupons_code", this::bindCoupon);
        routes.put("/show_user_coupons_code", this::userCoupons);
        // orders and payment log
        routes.put("/request_order_url", this::wxOrder);
        routes.put("/ali_order_pay", this::aliOrder);
        routes.put("/query_payment_log", this::paymentLog);
        routes.put("/query_order_status", this::orderStatus);
        // MQTT accounts and devices
        routes.put("/save_mqtt_account_info", this::saveMqttAccount);
        routes.put("/query_mqtt_account_info", this::queryMqttAccount);
        // The topic variant also needs localtopicid to equal the account's topicid.
        routes.put("/query_mqtt_account_by_user_pwd", r -> mqttByUserPwd(r, false));
        routes.put("/query_mqtt_account_by_user_pwd_topic", r -> mqttByUserPwd(r, true));
        routes.put("/save_mqtt_account_by_user_pwd", this::linkMqttAccount);
        // Devices are keyed by topic id here, and below by the first of android, device or client
        // id that the request carries.
        routes.put("/save_device_topic_info", r -> saveDevice(r, "topicid", "localtopicid"));
        routes.put("/save_device_info", r -> saveDevice(r, "androidid", "deviceid", "clientid"));
        routes.put("/query_device_by_android_id", this::queryDevice);
        // uploads and messages
        routes.put("/guestbook_save_info_url", r -> upload(r, "guestbook"));
        routes.put("/guestbook_url", r -> ok("status", indexed(list("guestbook"))));
        routes.put("/upload_exception_file_url", r -> upload(r, "crashlogs"));
        routes.put("/upload_rename_exception_file_url", r -> upload(r, "crashlogs"));
        // Both SMS routes only record the message in the store.
        routes.put("/sms/send", this::smsSend);
        routes.put("/aliyun_send_sms", this::smsSend);
        routes.put("/sms/messages", this::smsMessages);
        // WeChat web API stand-in (also reachable under the app's own resource names)
        routes.put("/sns/oauth2/access_token", this::wxAccessToken);
        routes.put("/wx_auth_url", this::wxAccessToken);
        routes.put("/sns/userinfo", this::wxUserInfo);
        routes.put("/wx_user_info_url", this::wxUserInfo);
        routes.put("/cgi-bin/token", this::wxAppToken);
        routes.put("/wx_qrcode_login_token_url", this::wxAppToken);
        routes.put("/cgi-bin/ticket/getticket", this::wxTicket);
        routes.put("/wx_qrcode_login_get_ticket_url", this::wxTicket);
        // WeChat QR login stand-in: the SDK's QR request and long poll, and the scanning phone's confirmation
        routes.put("/connect/sdk/qrconnect", this::wxQrConnect);
        routes.put("/connect/l/qrconnect", this::wxQrPoll);
        routes.put("/connect/confirm", this::wxQrConfirm);
    }

    /** {key: "success", data: ...}, the shape of the app's list queries. */
    static Map<String, Object> ok(String key, Object data) { return obj(key, "success", "data", data); }

    static Map<String, Object> codeInfo(String code, String info) { return obj("code", code, "info", info); }

    static Map<String, Object> statusInfo(String status, String info) { return obj("status", status, "info", info); }

    // ---------------------------------------------------------------- users

    Map<String, Object> userByMobile(String mobile) {
        // An empty number matches no one, and when several users share a number the first one
        // wins.
        if (mobile.isEmpty()) return null;
        for (Map<String, Object> u : list("users")) if (mobile.equals(str(u, "mobilenumber"))) return u;
        return null;
    }

    /**
     * Returns every user with the union id, in store order; an empty id gives an empty list.
     */
    List<Map<String, Object>> usersByUnionId(String unionId) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (!unionId.isEmpty())
            for (Map<String, Object> u : list("users")) if (unionId.equals(str(u, "wxunionid"))) out.add(u);
        return out;
    }

    /** The user a rights query is about: by mobile number, by the MQTT account/topic given as number, by union id. */
    Map<String, Object> findUser(Req r) {
        String mobile = r.get("mobilenumber", "mobile_number");
        Map<String, Object> u = userByMobile(mobile);
        // If no user has the number, it is tried as an MQTT account's topic id, user name or
        // client id, and that account's mobilenumber names the user. Each matching account
        // replaces u, so the last match decides.
        if (u == null && !mobile.isEmpty())
            for (Map<String, Object> a : list("mqttaccounts"))
                if (mobile.equals(str(a, "topicid")) || mobile.equals(str(a, "username")) || mobile.equals(str(a, "clientid")))
                    u = userByMobile(str(a, "mobilenumber"));
        // Only if that finds no one is wxunionid tried, taking the first user who has it.
        if (u == null) {
            List<Map<String, Object>> byUnion = usersByUnionId(r.get("wxunionid"));
            if (!byUnion.isEmpty()) u = byUnion.get(0);
        }
        return u;
    }

    /** A user record as the app sees it (no private key, no VIP list). */
    static Map<String, Object> publicUser(Map<String, Object> u) {
        // Works on a copy, so the stored record keeps prikey and vips.
        Map<String, Object> m = new LinkedHashMap<>(u);
        m.remove("prikey");
        m.remove("vips");
        return m;
    }

    private Object queryUserByMobile(Req r) {
        String mobile = r.get("mobilenumber");
        if (mobile.isEmpty()) return statusInfo("failed", "缺少参数 mobilenumber");
        // A known number gives one row; an unknown number still gives success, with an empty data
        // object.
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<String, Object> u = userByMobile(mobile);
        if (u != null) rows.add(publicUser(u));
        return ok("status", indexed(rows));
    }

    private Object queryUserByUnionId(Req r) {
        String unionId = r.get("wxunionid");
        if (unionId.isEmpty()) return statusInfo("failed", "缺少参数 wxunionid");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> u : usersByUnionId(unionId)) rows.add(publicUser(u));
        return ok("status", indexed(rows));
    }

    private Object savePhone(Req r, boolean verify) {
        String mobile = r.get("mobilenumber");
        // Only exactly 11 digits pass; a 10-digit number, or one with spaces or a plus sign, gives
        // code exception.
        if (!mobile.matches("\\d{11}")) return codeInfo("exception", "手机号格式错误：" + mobile);
        Map<String, Object> u = userByMobile(mobile);
        boolean existed = u != null;
        if (!existed) {
            // A new user starts unverified, without a trial and without WeChat data; its id comes
            // from the shared sequence, e.g. user7.
            u = obj("_id", nextId("user"), "mobilenumber", mobile, "phoneisverified", "false", "tryout", "false",
                    "wxunionid", "", "wxopenid", "", "wxnickname", "", "webchatinfo", "", "createtime", now());
            list("users").add(u);
        }
        // Keys are replaced only when pubkey is sent, and prikey is copied along even if it is
        // empty.
        if (!r.get("pubkey").isEmpty()) {
            u.put("pubkey", r.get("pubkey"));
            u.put("prikey", r.get("prikey"));
        }
        if (verify) u.put("phoneisverified", "true");
        dirty = true;
        // With verify the result is success either way. A plain save gives exist for a known
        // number, which still takes new keys if they were sent, and success for a new one.
        if (verify) return codeInfo("success", existed ? "手机号已验证，登录成功" : "手机号已保存并验证");
        return existed ? codeInfo("exist", "手机号已存在") : codeInfo("success", "手机号保存成功");
    }

    private Object phoneVerified(Req r) {
        // Marks any registered number verified and stamps the login time; an unregistered number
        // gives failed.
        Map<String, Object> u = userByMobile(r.get("mobilenumber"));
        if (u == null) return codeInfo("failed", "手机号未注册，请先获取验证码");
        u.put("phoneisverified", "true");
        u.put("lastlogintime", now());
        dirty = true;
        return codeInfo("success", "登录成功");
    }

    private Object updateWechatInfo(Req r) {
        Map<String, Object> u = userByMobile(r.get("mobilenumber"));
        if (u == null) return statusInfo("failed", "手机号未注册");
        Map<String, Object> info;
        try {
            // webchatinfo is JSON text. A parse error, or a value that is not an object
            // (ClassCastException), is caught as a RuntimeException and gives failed.
            info = map(Json.parse(r.get("webchatinfo")));
        } catch (RuntimeException e) {
            return statusInfo("failed", "微信信息格式错误");
        }
        String unionId = str(info, "unionid");
        if (unionId.isEmpty()) return statusInfo("failed", "微信信息缺少 unionid");
        // The union id moves to this user: every other user holding it has it cleared, so
        // afterwards only this user has it.
        for (Map<String, Object> other : usersByUnionId(unionId)) if (other != u) other.put("wxunionid", "");
        u.put("wxunionid", unionId);
        u.put("wxopenid", str(info, "openid"));
        u.put("wxnickname", str(info, "nickname"));
        u.put("webchatinfo", r.get("webchatinfo"));
        dirty = true;
        return statusInfo("success", "手机号与微信绑定成功");
    }

    /** Aliyun one-key login stand-in: the token carries the number as its first run of 11 digits. */
    private Object oneKeyMobile(Req r) {
        // Takes the first 1 followed by ten digits anywhere in utoken or token, e.g.
        // "tk10000000000x" gives 10000000000.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("1\\d{10}").matcher(r.get("utoken", "token"));
        if (!m.find()) return codeInfo("failed", "一键登录 token 无效");
        // info carries this as JSON text, not as an object. RequestId is a SHA-1 of the token, so
        // the same token always gives the same id.
        String dto = Json.write(obj("Code", "OK", "Message", "OK", "RequestId", hex("SHA-1", r.get("utoken", "token")),
                "GetMobileResultDTO", obj("Mobile", m.group())));
        return codeInfo("success", dto);
    }

    private Object closeAccount(Req r) {
        // Finds the user as findUser does, so an MQTT topic or a union id also works. Only the
        // user record is removed and a closure record added; orders, coupons and MQTT accounts
        // stay.
        Map<String, Object> u = findUser(r);
        if (u == null) return obj("status", "failed", "data", obj("mobilenumber", r.get("mobilenumber"), "info", "用户不存在"));
        list("users").remove(u);
        list("closedaccounts").add(obj("mobilenumber", str(u, "mobilenumber"), "wxunionid", str(u, "wxunionid"),
                "androidid", r.get("androidid"), "appversion", r.get("appversion"), "closetime", now()));
        dirty = true;
        return obj("status", "success", "data", obj("mobilenumber", str(u, "mobilenumber"), "info", "账号已注销"));
    }

    // ---------------------------------------------------------------- rights / VIP

    static List<Map<String, Object>> authInfo(String vipId) {
        // super-vip gives remote-monitor and dashcam-record, remote-camera-vip gives
        // remote-monitor, dashcam-vip gives dashcam-record, and sms-vip gives send-sms; any other
        // id gives none.
        List<Map<String, Object>> a = new ArrayList<>();
        if (vipId.equals("super-vip") || vipId.equals("remote-camera-vip"))
            a.add(obj("authid", "remote-monitor", "authname", "远程视频监控"));
        if (vipId.equals("super-vip") || vipId.equals("dashcam-vip"))
            a.add(obj("authid", "dashcam-record", "authname", "行车记录仪"));
        if (vipId.equals("sms-vip")) a.add(obj("authid", "send-sms", "authname", "AI短信报警"));
        return a;
    }

    /** Rights query (only VIPs not expired yet) or the profile's VIP list (all, with expiry). */
    private Object vipList(Req r, boolean activeOnly) {
        Map<String, Object> u = findUser(r);
        List<Map<String, Object>> rows = new ArrayList<>();
        if (u != null)
            for (Map<String, Object> v : list(u, "vips"))
                if (!activeOnly || parseIso(str(v, "expiredtime")) > System.currentTimeMillis()) {
                    // Rows are copies, so the authinfo added here is not written into the stored
                    // VIP.
                    Map<String, Object> row = new LinkedHashMap<>(v);
                    row.put("authinfo", authInfo(str(v, "vipid")));
                    rows.add(row);
                }
        return ok("status", indexed(rows));
    }

    /**
     * A VIP the user already has is extended from its expiry if it is still running, else from
     * now: one expiring in 3 days plus a 7-day grant ends 10 days from now, and one that ran out
     * last week ends 7 days from now. Extensions keep starttime and source.
     */
    private void grantVip(Map<String, Object> u, String vipId, String vipName, int days, String source) {
        long now = System.currentTimeMillis();
        for (Map<String, Object> v : list(u, "vips"))
            if (vipId.equals(str(v, "vipid"))) {
                long from = Math.max(now, parseIso(str(v, "expiredtime")));
                v.put("expiredtime", iso(from + days * DAY));
                return;
            }
        list(u, "vips").add(obj("vipid", vipId, "vipname", vipName, "starttime", iso(now),
                "expiredtime", iso(now + days * DAY), "source", source));
    }

    private Object tryForFree(Req r) {
        // Needs an exactly matching registered number, not the wider findUser lookup; tryout
        // allows one trial per user.
        Map<String, Object> u = userByMobile(r.get("mobilenumber"));
        if (u == null) return statusInfo("error", "用户不存在，请先登录！");
        if ("true".equals(str(u, "tryout"))) return statusInfo("error", "您已经申请试用过了！");
        u.put("tryout", "true");
        grantVip(u, "super-vip", "全功能超级VIP", TRIAL_DAYS, "tryout");
        dirty = true;
        return statusInfo("success", "申请试用成功，获得" + TRIAL_DAYS + "天全功能超级VIP");
    }

    /**
     * An empty vipid returns the whole catalogue; an unknown one returns an empty data object.
     */
    private Object vipPrices(Req r) {
        String vipId = r.get("vipid");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : list("catalogue")) if (vipId.isEmpty() || vipId.equals(str(c, "vipid"))) rows.add(c);
        return ok("status", indexed(rows));
    }

    /**
     * Works on a copy, so removing iceservers leaves the stored config whole.
     */
    Map<String, Object> publicConfig() {
        Map<String, Object> c = new LinkedHashMap<>(map(db.get("config")));
        c.remove("iceservers");
        return c;
    }

    // ---------------------------------------------------------------- coupons

    Map<String, Object> coupon(String code) {
        // Exact, case-sensitive match on the code; the first matching coupon is returned, or null.
        for (Map<String, Object> c : list("coupons")) if (code.equals(str(c, "couponscode"))) return c;
        return null;
    }

    /**
     * Free means the coupon exists, is bound to no number and is used by no order.
     */
    static boolean free(Map<String, Object> c) {
        return c != null && str(c, "bindmobilenumber").isEmpty() && str(c, "usedorder").isEmpty();
    }

    /**
     * Only these four fields go out; usedorder is left out.
     */
    static Map<String, Object> publicCoupon(Map<String, Object> c) {
        return obj("couponscode", str(c, "couponscode"), "couponsamount", str(c, "couponsamount"),
                "bindmobilenumber", str(c, "bindmobilenumber"), "bindtime", str(c, "bindtime"));
    }

    private Object queryCoupon(Req r) {
        // The app checks the record itself (one record, bound to no number), so a known code comes back bound or not.
        Map<String, Object> c = coupon(r.get("coupons_code", "couponscode"));
        // An empty or unknown code gives an empty data object, still under status success.
        return obj("status", "success", "info", free(c) ? "优惠代码可用" : "优惠代码不存在或已被使用",
                "data", indexed(c == null ? List.of() : List.of(publicCoupon(c))));
    }

    private Object bindCoupon(Req r) {
        Map<String, Object> c = coupon(r.get("coupons_code", "couponscode"));
        String mobile = r.get("mobile_number", "mobilenumber");
        // The user is checked before the coupon, so an unknown number gives the user-missing
        // message even when the code is also bad.
        if (userByMobile(mobile) == null) return statusInfo("failed", "用户不存在");
        if (!free(c)) return statusInfo("failed", "优惠代码不存在或已被使用");
        c.put("bindmobilenumber", mobile);
        c.put("bindtime", now());
        dirty = true;
        return statusInfo("success", "优惠券添加成功");
    }

    private Object userCoupons(Req r) {
        String mobile = r.get("mobilenumber", "mobile_number");
        List<Map<String, Object>> rows = new ArrayList<>();
        // Lists only coupons bound to this number and not yet used by an order; an empty number
        // lists none.
        for (Map<String, Object> c : list("coupons"))
            if (!mobile.isEmpty() && mobile.equals(str(c, "bindmobilenumber")) && str(c, "usedorder").isEmpty())
                rows.add(publicCoupon(c));
        return ok("status", indexed(rows));
    }

    // ---------------------------------------------------------------- orders (they all stay unpaid)

    /** Records an order from the catalogue price minus the user's coupon; returns null and fills err on failure. */
    private Map<String, Object> order(Req r, String payType, StringBuilder err) {
        // The buyer is found as findUser does, so a topic id or union id works too.
        Map<String, Object> u = findUser(r);
        if (u == null) { err.append("用户不存在，请先登录"); return null; }
        Map<String, Object> item = null;
        // The last catalogue item matching both vipid and durationid is used. The charge comes
        // from its specialprice, not from its price or from the clientprice the app sends.
        for (Map<String, Object> c : list("catalogue"))
            if (str(c, "vipid").equals(r.get("vipid")) && str(c, "durationid").equals(r.get("durationid"))) item = c;
        if (item == null) { err.append("没有这个会员商品：" + r.get("vipid") + "/" + r.get("durationid")); return null; }
        double price = Double.parseDouble(str(item, "specialprice")), off = 0;
        String code = r.get("couponscode");
        Map<String, Object> c = code.isEmpty() ? null : coupon(code);
        // A coupon counts only if it is bound to this buyer's number and unused. Otherwise code is
        // blanked, so the order records no coupon and the coupon stays as it was.
        if (c != null && str(c, "bindmobilenumber").equals(str(u, "mobilenumber")) && str(c, "usedorder").isEmpty())
            off = Double.parseDouble(str(c, "couponsamount"));
        else code = "";
        // Never below 0.01: specialprice 8.00 with a 10 coupon gives 0.01, and 24.00 with a 5
        // coupon gives 19.00.
        double pay = Math.max(0.01, price - off);
        // Fourteen digits of local time to the second, then the next sequence value mod 10000 in
        // four digits, e.g. 0042 for seq 42 or 2345 for seq 12345. This also advances the shared
        // sequence.
        String number = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", Long.parseLong(nextId("")) % 10000);
        // The coupon is tied to this order as soon as it is recorded, before any payment, so free
        // and userCoupons stop offering it.
        if (!code.isEmpty()) c.put("usedorder", number);
        // totalfee is the amount in cents, e.g. buyprice 19.00 gives 1900; clientprice only
        // records what the app sent and plays no part in the price.
        Map<String, Object> o = obj("ordernumber", number, "mobilenumber", str(u, "mobilenumber"),
                "wxunionid", r.get("wxunionid"), "wxopenid", r.get("wxopenid"), "wxnickname", r.get("wxnickname"),
                "vipid", str(item, "vipid"), "vipname", str(item, "vipname"), "durationid", str(item, "durationid"),
                "durationname", str(item, "durationname"), "duration", str(item, "duration"),
                "durationunit", str(item, "durationunit"), "buyprice", money(pay),
                "totalfee", String.valueOf(Math.round(pay * 100)), "clientprice", r.get("specialprice"),
                "couponscode", code, "couponsamount", code.isEmpty() ? "0" : money(off), "paytype", payType,
                "paystatus", "unpaid", "buytime", now());
        list("orders").add(o);
        dirty = true;
        return o;
    }

    private Object wxOrder(Req r) {
        String payType = r.get("paytype");
        // Only wxpay and wxqrpay are accepted. Errors carry status "400" as text inside an HTTP
        // 200 answer.
        if (!payType.equals("wxpay") && !payType.equals("wxqrpay")) return statusInfo("400", "不支持的付款方式：" + payType);
        StringBuilder err = new StringBuilder();
        Map<String, Object> o = order(r, payType, err);
        if (o == null) return statusInfo("400", err.toString());
        // The prepay id is wx followed by the first 30 hex characters of a SHA-1 of the order
        // number, 32 characters in all. The nonce comes from the same number, and the sign is a
        // SHA-256 over appid, timestamp, nonce and prepay id, each followed by a newline.
        String number = str(o, "ordernumber"), prepay = "wx" + hex("SHA-1", "prepay|" + number).substring(0, 30);
        String nonce = hex("MD5", "nonce|" + number).substring(0, 32), ts = String.valueOf(System.currentTimeMillis() / 1000);
        String appId = r.get("appid").isEmpty() ? "wx-standin-app" : r.get("appid");
        // Stored on the order; because order already set dirty, serve saves it to store.json after
        // this handler returns.
        o.put("prepay_id", prepay);
        return obj("status", "200", "appid", appId, "mchid", "standin-mch", "noncestr", nonce, "timestamp", ts,
                "sign", hex("SHA-256", appId + "\n" + ts + "\n" + nonce + "\n" + prepay + "\n"),
                "data", obj("prepay_id", prepay, "code_url", "weixin://wxpay/bizpayurl?pr=" + number, "out_trade_no", number));
    }

    private Object aliOrder(Req r) {
        StringBuilder err = new StringBuilder();
        Map<String, Object> o = order(r, "alipay", err);
        if (o == null) return obj("status", "failed", "info", err.toString(), "code", "");
        // code holds the order text followed by a SHA-256 of that text as sign; the subject joins
        // the VIP name and the duration name.
        String biz = "out_trade_no=" + str(o, "ordernumber") + "&total_amount=" + str(o, "buyprice")
                + "&subject=" + str(o, "vipname") + str(o, "durationname");
        return obj("status", "success", "code", biz + "&sign=" + hex("SHA-256", biz), "out_trade_no", str(o, "ordernumber"));
    }

    /**
     * The orders list is walked backwards, so the newest orders come first.
     */
    private Object paymentLog(Req r) {
        String mobile = r.get("mobilenumber");
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Map<String, Object>> orders = list("orders");
        for (int i = orders.size() - 1; i >= 0; i--)
            if (!mobile.isEmpty() && mobile.equals(str(orders.get(i), "mobilenumber"))) rows.add(orders.get(i));
        return ok("status", indexed(rows));
    }

    private Object orderStatus(Req r) {
        // A known order always reports NOTPAY under status success; an unknown one reports
        // NOTEXIST under status failed.
        String number = r.get("order_number", "ordernumber");
        for (Map<String, Object> o : list("orders"))
            if (number.equals(str(o, "ordernumber")))
                return ok("status", obj("out_trade_no", number, "trade_state", "NOTPAY", "trade_state_desc", "订单未支付",
                        "paystatus", str(o, "paystatus")));
        return obj("status", "failed", "data", obj("out_trade_no", number, "trade_state", "NOTEXIST", "trade_state_desc", "订单不存在"));
    }

    // ---------------------------------------------------------------- MQTT accounts and devices

    /**
     * Passwords come plain or hashed by the app (com.bumptech.glide.HttpHelper.md5, MD5 hex); a room's stored password may be
     * hashed again before the topic query, so either side may be the other hashed once or twice.
     */
    static boolean samePassword(String stored, String given) {
        // An empty side never matches, and case is ignored. Stored "pw" with given md5(pw) matches
        // through s1; stored md5(md5(pw)) with given "pw" matches through hex(MD5, g1).
        if (stored.isEmpty() || given.isEmpty()) return false;
        String g1 = hex("MD5", given), s1 = hex("MD5", stored);
        for (String x : new String[]{given, g1, hex("MD5", g1)}) if (stored.equalsIgnoreCase(x)) return true;
        return given.equalsIgnoreCase(s1) || given.equalsIgnoreCase(hex("MD5", s1));
    }

    /**
     * Returns the first account whose field equals the value; an empty value finds nothing, so
     * blank client ids never match.
     */
    Map<String, Object> account(String key, String value) {
        if (value.isEmpty()) return null;
        for (Map<String, Object> a : list("mqttaccounts")) if (value.equals(str(a, key))) return a;
        return null;
    }

    /**
     * Drops the password from a copy and repeats topicid as localtopicid.
     */
    static Map<String, Object> publicAccount(Map<String, Object> a) {
        Map<String, Object> m = new LinkedHashMap<>(a);
        m.remove("password");
        m.put("localtopicid", str(a, "topicid"));
        return m;
    }

    /** Creates the account of this phone, or edits it (found by client id or old user name). */
    private Object saveMqttAccount(Req r) {
        String user = r.get("username"), pwd = r.get("password");
        if (user.isEmpty() || pwd.isEmpty()) return codeInfo("failed", "用户名密码不能为空");
        // The account to edit is found by client id, else by the old user name sent as oldusername
        // or localusername.
        Map<String, Object> a = account("clientid", r.get("clientid"));
        if (a == null) a = account("username", r.get("oldusername", "localusername"));
        Map<String, Object> owner = account("username", user);
        // A user name held by another account is refused; an account may keep its own name.
        if (owner != null && owner != a) return codeInfo("failed", "用户名已被使用");
        if (a == null) {
            // A new account starts with an empty rooms list, which linkMqttAccount fills.
            a = obj("_id", nextId("mqtt"), "clientid", r.get("clientid"), "rooms", new ArrayList<>(), "createtime", now());
            list("mqttaccounts").add(a);
        }
        a.put("username", user);
        a.put("password", pwd);
        String topic = r.get("topicid", "localtopicid");
        // A sent topic always replaces the stored one. Without one, an account that has no topic
        // takes its user name, e.g. user cam1 gets topic cam1.
        if (!topic.isEmpty() || str(a, "topicid").isEmpty()) a.put("topicid", topic.isEmpty() ? user : topic);
        // These fields change only when sent non-empty, so an edit never blanks them.
        for (String k : new String[]{"mobilenumber", "topic_list_str", "androidid"})
            if (!r.get(k).isEmpty()) a.put(k, r.get(k));
        a.put("updatetime", now());
        dirty = true;
        return obj("code", "success", "info", "保存成功", "data", indexed(List.of(publicAccount(a))));
    }

    private Object queryMqttAccount(Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        // An account is listed once if any of these request fields equals its own. Blank request
        // fields are skipped, so a request with none of them lists nothing.
        for (Map<String, Object> a : list("mqttaccounts"))
            for (String k : new String[]{"clientid", "username", "topicid", "mobilenumber"})
                if (!r.get(k).isEmpty() && r.get(k).equals(str(a, k))) { rows.add(publicAccount(a)); break; }
        return obj("code", "success", "status", "success", "data", indexed(rows));
    }

    private Object mqttByUserPwd(Req r, boolean withTopic) {
        List<Map<String, Object>> rows = new ArrayList<>();
        // Passwords are compared through samePassword, so plain and hashed forms both match.
        for (Map<String, Object> a : list("mqttaccounts"))
            if (str(a, "username").equals(r.get("username")) && samePassword(str(a, "password"), r.get("password"))
                    && (!withTopic || str(a, "topicid").equals(r.get("localtopicid"))))
                rows.add(publicAccount(a));
        return obj("code", "success", "data", indexed(rows));
    }

    /** Adds another phone (checked by its user name and password) to the rooms of this phone's account. */
    private Object linkMqttAccount(Req r) {
        // The other phone must exist under inputusername, and inputpassword must match its
        // password.
        Map<String, Object> other = account("username", r.get("inputusername"));
        if (other == null || !samePassword(str(other, "password"), r.get("inputpassword")))
            return codeInfo("failed", "用户名或密码错误");
        Map<String, Object> local = account("clientid", r.get("clientid"));
        if (local == null) local = account("username", r.get("localusername"));
        if (local == null) {
            local = obj("_id", nextId("mqtt"), "clientid", r.get("clientid"), "username", r.get("localusername"),
                    "password", "", "topicid", "", "rooms", new ArrayList<>(), "createtime", now());
            list("mqttaccounts").add(local);
        }
        List<Map<String, Object>> rooms = list(local, "rooms");
        // A room with the same topic is replaced rather than added again, so linking twice keeps
        // one entry with a new add_time.
        rooms.removeIf(x -> str(other, "topicid").equals(str(x, "topicid")));
        rooms.add(obj("topicid", str(other, "topicid"), "username", str(other, "username"), "add_time", now()));
        if (!r.get("topic_list_str").isEmpty()) local.put("topic_list_str", r.get("topic_list_str"));
        dirty = true;
        return codeInfo("success", "保存成功");
    }

    /** Keeps a device record keyed by the first of the given id fields that the request carries. */
    private Object saveDevice(Req r, String... keys) {
        // Example: save_device_info with deviceid d1 and no androidid is keyed on deviceid, so a
        // later request with deviceid d1 updates the same record.
        String key = null, id = "";
        for (String k : keys) if (!r.get(k).isEmpty()) { key = k; id = r.get(k); break; }
        if (key == null) return codeInfo("failed", "缺少参数 " + String.join("/", keys));
        // The password is checked only when the named account exists and a password is sent;
        // otherwise the device is saved without a check.
        Map<String, Object> a = account("username", r.get("username"));
        if (a != null && !r.get("password").isEmpty() && !samePassword(str(a, "password"), r.get("password")))
            return codeInfo("failed", "用户名或密码错误");
        Map<String, Object> d = null;
        // When several devices share the id, the last one is updated.
        for (Map<String, Object> x : list("devices")) if (id.equals(str(x, key))) d = x;
        if (d == null) {
            d = obj("_id", nextId("device"), "createtime", now());
            list("devices").add(d);
        }
        // Every request field except password is copied, so fields such as username end up in the
        // device record too, and later requests overwrite them.
        for (Map.Entry<String, String> e : r.p.entrySet())
            if (!e.getKey().equals("password")) d.put(e.getKey(), e.getValue());
        d.put("updatetime", now());
        dirty = true;
        return codeInfo("success", "保存设备信息成功");
    }

    private Object queryDevice(Req r) {
        // Only androidid is searched, whatever key saveDevice used for the record.
        String id = r.get("androidid", "android_id");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> d : list("devices")) if (!id.isEmpty() && id.equals(str(d, "androidid"))) rows.add(d);
        return ok("status", indexed(rows));
    }

    // ---------------------------------------------------------------- uploads, SMS, pages

    /** Guestbook messages and crash logs: keeps the text fields and every uploaded file in the data folder. */
    private Object upload(Req r, String kind) throws IOException {
        // The first five letters of kind give the id prefix, e.g. crash17 or guest18, so kind
        // needs at least five characters.
        String id = nextId(kind.substring(0, 5));
        Path folder = Files.createDirectories(dir.resolve(kind));
        List<Object> saved = new ArrayList<>();
        for (Part part : r.files) {
            // Only the last path element of the file name is kept, behind the id, so ../x.txt is
            // stored as crash17_x.txt in the folder. A part with an empty file name uses its field
            // name.
            String name = id + "_" + Paths.get(part.filename.isEmpty() ? part.name : part.filename).getFileName();
            Files.write(folder.resolve(name), part.data);
            saved.add(obj("field", part.name, "filename", part.filename, "savedas", kind + "/" + name, "size", part.data.length));
        }
        // A raw body is stored only when the request gave no files and no fields, e.g. text/plain
        // without '='. It is saved as <id>.log.
        if (r.files.isEmpty() && r.p.isEmpty() && r.body.length > 0) {
            Files.write(folder.resolve(id + ".log"), r.body);
            saved.add(obj("field", "", "filename", "", "savedas", kind + "/" + id + ".log", "size", r.body.length));
        }
        // A guestbook entry needs content or at least one saved file; any files were already
        // written before this check.
        if (kind.equals("guestbook") && r.get("content").isEmpty() && saved.isEmpty())
            return statusInfo("failed", "留言内容不能为空");
        Map<String, Object> rec = obj("_id", id, "time", now(), "files", saved);
        // putIfAbsent keeps request fields named _id, time or files from replacing those values.
        for (Map.Entry<String, String> e : r.p.entrySet()) rec.putIfAbsent(e.getKey(), e.getValue());
        list(kind).add(rec);
        dirty = true;
        return obj("status", "success", "code", "success", "info", kind.equals("guestbook") ? "留言提交成功" : "上传成功", "data", rec);
    }

    private Object smsSend(Req r) {
        // The number and code are each read under several field names, e.g. PhoneNumbers and
        // TemplateParam.
        String phone = r.get("phone", "PhoneNumbers", "mobilenumber"), code = r.get("code", "TemplateParam");
        if (phone.isEmpty()) return obj("Code", "isv.MISSING_PARAMETER", "Message", "phone is required");
        String id = nextId("sms");
        list("sms").add(obj("_id", id, "phone", phone, "template", r.get("template", "TemplateCode"), "code", code, "time", now()));
        dirty = true;
        return obj("Code", "OK", "Message", "OK", "BizId", id, "RequestId", hex("SHA-1", id + phone));
    }

    private Object smsMessages(Req r) {
        String phone = r.get("phone");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> m : list("sms")) if (phone.isEmpty() || phone.equals(str(m, "phone"))) rows.add(m);
        // Returns a plain JSON list, not the indexed shape; an empty phone lists every message.
        return rows;
    }

    /**
     * Fixed page titles, keyed by the name taken from /page/<name>.html.
     */
    static final Map<String, String> TITLES = Map.ofEntries(Map.entry("agreement_url", "用户协议"),
            Map.entry("privacy_url", "隐私政策"), Map.entry("faqs_url", "常见问题"), Map.entry("help_url", "使用帮助"),
            Map.entry("auto_start_url", "自启动设置说明"), Map.entry("shopping_url", "商城"),
            Map.entry("third_party_sdk_url", "第三方SDK目录"), Map.entry("permission_url", "权限列表"),
            Map.entry("vip_agreement_url", "会员服务协议"), Map.entry("vip_functions_url", "会员功能一览表"));

    private Object page(Req r) {
        // Strips /page/ and one .html or .htm ending, e.g. /page/notice1.html gives notice1.
        String name = r.path.substring("/page/".length()).replaceAll("\\.html?$", "");
        String title = TITLES.get(name), body = null;
        // A notice with the same _id supplies the title and body and takes precedence over TITLES.
        // Other known pages get the title plus a fixed note as body.
        for (Map<String, Object> n : list("notices"))
            if (name.equals(str(n, "_id"))) { title = str(n, "noticetitle"); body = str(n, "noticecontent"); }
        if (title == null) return new Resp(404, "text/html; charset=utf-8", "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8));
        if (body == null) body = title + "（本页为后台替身提供的说明页）";
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1><p>" + esc(body) + "</p></body></html>";
        return new Resp(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Escapes only &, < and >; & goes first so the entities made for the others are not escaped
     * again.
     */
    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    // ---------------------------------------------------------------- WeChat web API stand-in

    /** WeChat person behind a code: the part before the first '.', so "alice.1" and "alice.2" are one person. */
    private Object wxAccessToken(Req r) {
        // Only grant_type authorization_code with a non-empty code is accepted.
        String code = r.get("code"), appId = r.get("appid");
        if (code.isEmpty() || !r.get("grant_type").equals("authorization_code"))
            return obj("errcode", 40029, "errmsg", "invalid code");
        // x.1 and x.2 both give person x. The same person gets the same openid for a given appid
        // and the same unionid for every appid, while the token differs per code.
        String person = code.contains(".") ? code.substring(0, code.indexOf('.')) : code;
        // o followed by 27 hex characters makes a 28-character openid; unionid is built the same
        // way with u.
        String openId = "o" + hex("SHA-256", appId + "|" + person).substring(0, 27);
        String unionId = "u" + hex("SHA-256", "union|" + person).substring(0, 27);
        String token = hex("SHA-256", "access|" + appId + "|" + code);
        // The token is kept in the store with its openid and unionid, so wxUserInfo can resolve it
        // later.
        map(db.computeIfAbsent("wxtokens", k -> new LinkedHashMap<>())).put(token, obj("openid", openId, "unionid", unionId, "person", person));
        dirty = true;
        return obj("access_token", token, "expires_in", 7200, "refresh_token", hex("SHA-256", "refresh|" + code),
                "openid", openId, "scope", "snsapi_userinfo", "unionid", unionId);
    }

    private Object wxUserInfo(Req r) {
        // An unknown token, or an openid that does not belong to it, gives errcode 40001.
        Map<String, Object> t = map(map(db.getOrDefault("wxtokens", obj())).get(r.get("access_token")));
        if (t == null || !str(t, "openid").equals(r.get("openid"))) return obj("errcode", 40001, "errmsg", "invalid credential, access_token is invalid");
        String openId = str(t, "openid");
        // The nickname ends with the openid's last four characters. sex is the second character's
        // hex value mod 3, so 0, 1 or 2. headimgurl points at this server's headImage route.
        return obj("openid", openId, "nickname", "微信用户" + openId.substring(openId.length() - 4),
                "sex", Character.digit(openId.charAt(1), 16) % 3, "language", "zh_CN", "city", "", "province", "",
                "country", "CN", "headimgurl", "http://localhost:" + port() + "/wx/headimg/" + openId + ".png",
                "privilege", new ArrayList<>(), "unionid", str(t, "unionid"));
    }

    private Object wxAppToken(Req r) {
        // Needs client_credential and an appid; the secret is not checked and only changes the
        // token.
        if (!r.get("grant_type").equals("client_credential") || r.get("appid").isEmpty())
            return obj("errcode", 40002, "errmsg", "invalid grant_type");
        String token = hex("SHA-256", "app|" + r.get("appid") + "|" + r.get("secret"));
        map(db.computeIfAbsent("wxapptokens", k -> new LinkedHashMap<>())).put(token, r.get("appid"));
        dirty = true;
        return obj("access_token", token, "expires_in", 7200);
    }

    private Object wxTicket(Req r) {
        // Works only for a token issued by wxAppToken. The ticket is a SHA-256 of the token and
        // type, so wxQrConnect can compute it again.
        Object appId = map(db.getOrDefault("wxapptokens", obj())).get(r.get("access_token"));
        if (appId == null) return obj("errcode", 40001, "errmsg", "invalid credential, access_token is invalid");
        return obj("errcode", 0, "errmsg", "ok", "ticket", hex("SHA-256", "ticket|" + r.get("access_token") + "|" + r.get("type")),
                "expires_in", 7200);
    }

    /** QR logins: uuid -> the login code once the scanning phone confirmed, "" before. */
    private final Map<String, String> qrLogins = new LinkedHashMap<>();

    /** The SDK's QR request, signed with a ticket given out here: sha1 of appid, noncestr, sdk_ticket, timestamp. */
    private Object wxQrConnect(Req r) throws IOException {
        // The signature is accepted if it matches for any stored app token of that appid: that
        // token's ticket is recomputed with type "2", and the four fields are hashed in this
        // order.
        boolean signed = false;
        for (Map.Entry<String, Object> t : map(db.getOrDefault("wxapptokens", obj())).entrySet())
            signed |= t.getValue().equals(r.get("appid")) && r.get("signature").equals(hex("SHA-1", "appid=" + r.get("appid")
                    + "&noncestr=" + r.get("noncestr") + "&sdk_ticket=" + hex("SHA-256", "ticket|" + t.getKey() + "|2")
                    + "&timestamp=" + r.get("timestamp")));
        if (!signed) return obj("errcode", 40001, "errmsg", "invalid signature");
        // The uuid is the first 16 hex characters of a hash of the signature, so a repeated
        // request with the same signature reuses the uuid and resets it to unconfirmed.
        String uuid = hex("SHA-256", "uuid|" + r.get("signature")).substring(0, 16);
        qrLogins.put(uuid, "");
        // The image encodes the confirm link carrying the uuid, which the scanning phone opens.
        byte[] png = CloudServer.qrPng("https://open.weixin.qq.com/connect/confirm?uuid=" + uuid);
        return obj("errcode", 0, "errmsg", "ok", "uuid", uuid, "appname", r.get("appid"),
                "qrcode", obj("qrcodebase64", java.util.Base64.getEncoder().encodeToString(png)));
    }

    /** The SDK's long poll: held up to 20 s while the code is not confirmed (408), then 405 with the login code. */
    private Object wxQrPoll(Req r) throws InterruptedException {
        // Checks about once a second while the uuid is known and unconfirmed; wait releases the
        // monitor, so wxQrConfirm can run and wake it with notifyAll.
        long end = System.currentTimeMillis() + 20_000;
        while ("".equals(qrLogins.get(r.get("uuid"))) && System.currentTimeMillis() < end) db.wait(1000); // serve() holds db
        String code = qrLogins.get(r.get("uuid"));
        // An unknown uuid gives 500. An unconfirmed one gives 408 after 20 s, and a confirmed one
        // gives 405 with the code. The entry is kept, so later polls get the same code.
        if (code == null) return obj("wx_errcode", 500);
        return code.isEmpty() ? obj("wx_errcode", 408) : obj("wx_errcode", 405, "wx_code", code);
    }

    /** The QR link opened by the phone that scans it: its WeChat user (person, else a new one) agrees to log in. */
    private Object wxQrConfirm(Req r) {
        String uuid = r.get("uuid"), page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>%s</p></body></html>";
        if (!qrLogins.containsKey(uuid)) return new Resp(404, "text/html; charset=utf-8", String.format(page, "二维码已失效").getBytes(StandardCharsets.UTF_8));
        // The code is person.uuid, with the uuid standing in as person when none is sent.
        // wxAccessToken keeps only the part before the first dot, so the person decides which
        // WeChat identity logs in.
        qrLogins.put(uuid, (r.get("person").isEmpty() ? uuid : r.get("person")) + "." + uuid);
        // Allowed here because serve calls this handler while holding db's monitor.
        db.notifyAll();
        return new Resp(200, "text/html; charset=utf-8", String.format(page, "已确认登录，请回到电脑或设备上继续").getBytes(StandardCharsets.UTF_8));
    }

    /** A small square in a colour taken from the open id, the profile photo behind headimgurl. */
    private Object headImage(Req r) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // The colour comes from the low 24 bits of the hash code of the path's MD5 text, so the
        // same path always gives the same colour.
        int rgb = new Color(hex("MD5", r.path).hashCode() & 0xffffff).getRGB();
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return new Resp(200, "image/png", out.toByteArray());
    }
}
