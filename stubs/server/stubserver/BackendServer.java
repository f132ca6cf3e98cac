// Replacement for the app's backend (not available here): in-memory, answers computed from its state; for tests and the start command.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/** HTTP front: a path -> handler router over {@link State}; answers {code, message, data}; bad tokens get HTTP 401. */
public final class BackendServer {

    /** A business refusal: sent as envelope code + message (HTTP 200), or as a real HTTP status when http is set. */
    static final class Fail extends RuntimeException {
        final int code;
        final boolean http;
        Fail(int code, String message) { this(code, message, false); }
        Fail(int code, String message, boolean http) { super(message); this.code = code; this.http = http; }
    }

    interface Handler { Object handle(Req r) throws Exception; }

    private static final class Route {
        final boolean auth; final Handler h;
        Route(boolean auth, Handler h) { this.auth = auth; this.h = h; }
    }

    /** One request: method, path, query + form parameters, the caller (if authenticated) and the base URL. */
    static final class Req {
        final String method, path, base, authorization;
        final Map<String, String> p = new HashMap<>();
        JSONObject user;
        Req(String method, String path, String base, String authorization) {
            this.method = method; this.path = path; this.base = base; this.authorization = authorization;
        }
        String s(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        String need(String k) {
            String v = s(k);
            if (v.isEmpty()) throw new Fail(400, "缺少参数 " + k);
            return v;
        }
        double d(String k, double def) { try { return Double.parseDouble(s(k)); } catch (NumberFormatException e) { return def; } }
        int i(String k, int def) { return (int) d(k, def); }
        long l(String k, long def) { try { return Long.parseLong(s(k)); } catch (NumberFormatException e) { return def; } }
        /** The named parameters that were sent, as a record. */
        JSONObject form(String csv) {
            JSONObject j = new JSONObject(true);
            for (String k : csv.split(",")) if (p.containsKey(k)) j.put(k, p.get(k));
            return j;
        }
        String uid() { return user.getString("userId"); }
        /** Server-relative path -> absolute URL on this server; absolute or empty values pass through. */
        String abs(String rel) {
            if (rel == null || rel.isEmpty() || rel.startsWith("http")) return rel == null ? "" : rel;
            return base + rel;
        }
    }

    final State state;
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private BackendServer(int port, JSONObject seed) throws Exception {
        state = new State(seed);
        RiderApi.register(this, state);
        OwnerApi.register(this, state);
        // Binds to the loopback address only, so unlike a deployed backend it cannot be reached
        // from any other machine.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    public static BackendServer start(int port, Path seedFile) throws Exception {
        return new BackendServer(port, JSON.parseObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)));
    }

    public static BackendServer start(int port, InputStream seed) throws Exception {
        return new BackendServer(port, JSON.parseObject(new String(seed.readAllBytes(), StandardCharsets.UTF_8)));
    }

    public int port() { return http.getAddress().getPort(); }
    public String url() { return "http://127.0.0.1:" + port(); }
    public void stop() { http.stop(0); pool.shutdownNow(); }

    // ---- test hooks (Java only, not reachable over HTTP) ----
    /** Text of the last captcha image served for this phone, or null. */
    public String captchaCode(String phone) { synchronized (state) { return state.captchas.get(phone); } }
    /** Last SMS code issued for this phone, or null. */
    public String smsCode(String phone) { synchronized (state) { JSONObject c = state.sms.get(phone); return c == null ? null : c.getString("code"); } }
    /** The payments (pending or settled) of the user with this phone, oldest first. */
    public java.util.List<JSONObject> payments(String phone) {
        synchronized (state) {
            JSONObject u = state.userByPhone(phone);
            return State.list(state.payments.values(), p -> u != null && u.getString("userId").equals(p.getString("userId")), p -> p);
        }
    }
    /** The stored records of this kind (invoice, trouble, guestbook, ...), oldest first. */
    public java.util.List<JSONObject> records(String kind) {
        synchronized (state) { return State.list(state.records, x -> kind.equals(x.getString("kind")), x -> x); }
    }
    /** Moves the server clock forward (token expiry, reservation fees, rental periods). */
    public void advanceClock(long ms) { synchronized (state) { state.clockOffset += ms; } }
    /** Publishes a new app version, as the operators would; forced or not. */
    public void releaseVersion(String version, boolean force) { releaseVersion(version, force ? 1 : 0); }
    /** Live record of the user with this phone (balance, deposit, statuses...), or null. */
    public JSONObject user(String phone) { synchronized (state) { return state.userByPhone(phone); } }
    /** Newest payment order (pending or settled) of the user with this phone, or null. */
    public JSONObject lastPayment(String phone) {
        synchronized (state) {
            JSONObject u = state.userByPhone(phone), last = null;
            for (JSONObject p : state.payments.values()) if (u != null && u.getString("userId").equals(p.getString("userId"))) last = p;
            return last;
        }
    }
    /** Live record of the trip or reservation with this id (status, cancelType, fees...), or null. */
    public JSONObject trip(String id) { synchronized (state) { return state.trips.get(id); } }
    /** Publishes a new app version (forceUpdate 0 = optional, else forced), as the operator would. */
    public void releaseVersion(String version, int forceUpdate) {
        synchronized (state) { state.version.fluentPut("version", version).put("forceUpdate", forceUpdate); }
    }
    /** Live records of the trips of the user with this phone, newest first. */
    public List<JSONObject> trips(String phone) {
        synchronized (state) {
            JSONObject u = state.userByPhone(phone);
            return State.list(State.newest(state.trips.values()), t -> u != null && u.getString("userId").equals(t.getString("userId")), t -> t);
        }
    }

    void pub(String path, Handler h) { routes.put(path, new Route(false, h)); }
    void api(String path, Handler h) { routes.put(path, new Route(true, h)); }

    private void serve(HttpExchange ex) {
        try (ex) {
            String host = ex.getRequestHeaders().getFirst("Host");
            Req r = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                    "http://" + (host == null ? "127.0.0.1:" + port() : host), ex.getRequestHeaders().getFirst("Authorization"));
            parseForm(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8), r.p);
            if (r.path.startsWith("/static/") || r.path.startsWith("/upload/") || r.path.startsWith("/download/")
                    || r.path.equals("/rest/api/vCode")) {
                serveFile(ex, r);
                return;
            }
            Route route = routes.get(r.path);
            int status = 200;
            JSONObject env = new JSONObject();
            try {
                if (route == null) throw new Fail(404, "接口不存在", true);
                Object data;
                synchronized (state) {
                    state.tick();
                    if (route.auth) r.user = state.userForToken(r.authorization);
                    data = route.h.handle(r);
                }
                env.fluentPut("code", 200).fluentPut("message", "ok").put("data", data == null ? new JSONObject() : data);
            } catch (Fail f) {
                if (f.http) status = f.code;
                env.fluentPut("code", f.code).fluentPut("message", f.getMessage()).put("data", new JSONObject());
            } catch (Exception e) {
                status = 500;
                env.fluentPut("code", 500).fluentPut("message", "服务器错误: " + e).put("data", new JSONObject());
            }
            send(ex, status, "application/json;charset=UTF-8",
                    JSON.toJSONString(env, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    /** Captcha, uploaded files, placeholder images and pages, and the APK download. */
    private void serveFile(HttpExchange ex, Req r) throws Exception {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (r.path.equals("/rest/api/vCode")) {
            // The captcha is a random four-digit number kept per phone in state, where the
            // captchaCode test hook can read it.
            String code = String.format("%04d", new Random().nextInt(10000));
            synchronized (state) { state.captchas.put(r.s("phone"), code); }
            send(ex, 200, "image/png", captchaPng(code));
        } else if (r.path.startsWith("/upload/")) {
            byte[] b;
            synchronized (state) { b = state.files.get(r.path); }
            if (b == null) send(ex, 404, "text/plain", "not found".getBytes());
            else send(ex, 200, "image/" + name.substring(name.lastIndexOf('.') + 1), b);
        } else if (r.path.startsWith("/download/")) {
            // The download body is a short text rather than an installable package; only the
            // content type and the file name taken from the path are like a real APK download.
            send(ex, 200, "application/vnd.android.package-archive", ("PK stand-in package " + name).getBytes());
        } else if (name.endsWith(".html")) {
            // Each html page is a one-line placeholder whose title comes from PAGES, or from the
            // file name when the name is not listed, not the real document text.
            String title = PAGES.getOrDefault(name.replace(".html", ""), name.replace(".html", ""));
            send(ex, 200, "text/html;charset=UTF-8", ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                    + title + "</h3><p>" + title + "（测试环境页面）</p></body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            // Any other static path, whatever file it names, gets a plain 160 by 100 PNG filled
            // with one colour computed from the path's hash rather than a stored picture, so the
            // same path always gives the same colour.
            BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x404040 | (r.path.hashCode() & 0xBFBFBF)));
            g.fillRect(0, 0, 160, 100);
            g.dispose();
            send(ex, 200, "image/png", png(img));
        }
    }

    private static final Map<String, String> PAGES = Map.ofEntries(Map.entry("explain", "计费说明"), Map.entry("Denominated", "计价规则"),
            Map.entry("Faq", "常见问题"), Map.entry("Recharge", "充值协议"), Map.entry("InvoiceProtocol", "开票说明"),
            Map.entry("CarownerProtocol", "车主协议"), Map.entry("ServiceProtocol", "用户服务协议"), Map.entry("CreditRule", "信用分规则"),
            // the guides (用户指南, 操作指南)
            Map.entry("Register", "用户注册"), Map.entry("UseRule", "用车规则"), Map.entry("DepositRule", "押金规则"),
            Map.entry("InvoiceRule", "发票规则"), Map.entry("Violation", "交通违章"), Map.entry("Accident", "交通事故"),
            Map.entry("Breakdown", "车辆故障"), Map.entry("HowCertify", "如何认证成为车主"), Map.entry("HowAudit", "资料审核需要多久"),
            Map.entry("HowShare", "如何共享车辆"), Map.entry("HowLook", "如何查看收益"), Map.entry("HowAlipay", "如何绑定支付宝"),
            Map.entry("HowWithdraw", "如何提现"));

    /** Digits drawn as seven-segment figures (no fonts needed), with some noise lines. */
    static byte[] captchaPng(String code) throws Exception {
        int[] seg = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F}; // bits a..g
        int[][] rect = {{2, 0, 12, 3}, {14, 2, 3, 13}, {14, 17, 3, 13}, {2, 30, 12, 3}, {0, 17, 3, 13}, {0, 2, 3, 13}, {2, 15, 12, 3}};
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Random rnd = new Random();
        g.setColor(new Color(235, 240, 245));
        g.fillRect(0, 0, 100, 40);
        for (int k = 0; k < code.length(); k++) {
            g.setColor(new Color(rnd.nextInt(120), rnd.nextInt(120), rnd.nextInt(160)));
            int x0 = 10 + k * 22, y0 = 3 + rnd.nextInt(4), bits = seg[code.charAt(k) - '0'];
            for (int s = 0; s < 7; s++) if ((bits >> s & 1) == 1) g.fillRect(x0 + rect[s][0], y0 + rect[s][1], rect[s][2], rect[s][3]);
        }
        for (int k = 0; k < 4; k++) {
            g.setColor(new Color(rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256)));
            g.drawLine(rnd.nextInt(100), rnd.nextInt(40), rnd.nextInt(100), rnd.nextInt(40));
        }
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** java stubserver.BackendServer [port] [seed.json] */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.json");
        BackendServer s = start(port, seed);
        System.out.println("Backend stand-in listening on " + s.url());
    }
}
