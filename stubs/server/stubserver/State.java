// Replacement for the app's backend (not available here): in-memory, answers computed from its state; for tests and the start command.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import stubserver.BackendServer.Fail;
import stubserver.BackendServer.Req;

/** Everything the server knows: records are JSONObjects keyed by their wire field names. */
final class State {
    final JSONObject cfg, ads, version, redirects;
    long clockOffset;
    final Random rnd = new Random();
    final Map<String, JSONObject> users = new LinkedHashMap<>(), cars = new LinkedHashMap<>(), trips = new LinkedHashMap<>(),
            hires = new LinkedHashMap<>(), payments = new LinkedHashMap<>(), addresses = new LinkedHashMap<>(),
            couponTypes = new LinkedHashMap<>(), tokens = new HashMap<>(), sms = new HashMap<>(), docs = new HashMap<>();
    final List<JSONObject> logs = new ArrayList<>(), creditLogs = new ArrayList<>(), messages = new ArrayList<>(),
            userCoupons = new ArrayList<>(), maintenance = new ArrayList<>(), records = new ArrayList<>();
    final Map<String, String> captchas = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    private int seq = 1000;

    static final String[] OPERATE_TYPES = {"", "用车消费", "余额充值", "押金缴纳", "车主收益", "车主提现", "押金退还", "长租支付", "设备押金缴纳", "设备押金退还"};
    static final String[] CREDIT_TYPES = {"", "认证通过", "完成行程", "取消预约", "违规还车"};
    static final String[] MESSAGE_TYPES = {"通知", "审核", "收益", "优惠", "活动"};

    @SuppressWarnings("unchecked")
    State(JSONObject seed) {
        resolveTimes(seed, now());
        cfg = obj(seed, "config");
        ads = obj(seed, "ads");
        version = obj(seed, "version");
        redirects = obj(seed, "redirects");
        index(seed, "users", "userId", users);
        index(seed, "cars", "id", cars);
        index(seed, "trips", "id", trips);
        index(seed, "hires", "id", hires);
        index(seed, "addresses", "addressId", addresses);
        index(seed, "couponTypes", "code", couponTypes);
        for (Object[] l : new Object[][]{{"logs", logs}, {"creditLogs", creditLogs}, {"messages", messages}, {"userCoupons", userCoupons},
                {"maintenance", maintenance}}) {
            JSONArray a = seed.getJSONArray((String) l[0]);
            if (a != null) for (int i = 0; i < a.size(); i++) ((List<JSONObject>) l[1]).add(a.getJSONObject(i));
        }
        for (JSONObject c : userCoupons)
            if (!c.containsKey("failureTime")) c.put("failureTime", now() + c.getLongValue("validDays") * 86400000L);
    }

    private static JSONObject obj(JSONObject seed, String k) { JSONObject o = seed.getJSONObject(k); return o == null ? new JSONObject() : o; }

    private static void index(JSONObject seed, String k, String idKey, Map<String, JSONObject> into) {
        JSONArray a = seed.getJSONArray(k);
        if (a != null) for (int i = 0; i < a.size(); i++) into.put(a.getJSONObject(i).getString(idKey), a.getJSONObject(i));
    }

    private static final Pattern REL = Pattern.compile("now(?:([+-]\\d+(?:\\.\\d+)?)([smhd]))?");

    /** Seed values written "now", "now-3d", "now+2h" (s/m/h/d) become epoch ms relative to the start. */
    private static void resolveTimes(Object node, long now) {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            for (Map.Entry<String, Object> e : o.entrySet()) {
                Matcher m = e.getValue() instanceof String ? REL.matcher((String) e.getValue()) : null;
                if (m != null && m.matches()) {
                    double n = m.group(1) == null ? 0 : Double.parseDouble(m.group(1));
                    long unit = m.group(2) == null ? 0 : new long[]{1000L, 60000L, 3600000L, 86400000L}["smhd".indexOf(m.group(2))];
                    e.setValue(now + (long) (n * unit));
                } else resolveTimes(e.getValue(), now);
            }
        } else if (node instanceof JSONArray) for (Object x : (JSONArray) node) resolveTimes(x, now);
    }

    // ---- small helpers ----
    long now() { return System.currentTimeMillis() + clockOffset; }
    String id(String prefix) { return prefix + (++seq); }
    String digits(int n) { StringBuilder b = new StringBuilder(); for (int i = 0; i < n; i++) b.append(rnd.nextInt(10)); return b.toString(); }
    double cfg(String k, double def) { return cfg.containsKey(k) ? cfg.getDoubleValue(k) : def; }
    static double r2(double v) { return Math.round(v * 100) / 100.0; }
    static String money(double v) { return (v >= 0 ? "+" : "-") + String.format("%.2f", Math.abs(v)); }

    static JSONObject with(JSONObject j, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    static JSONObject o(Object... kv) { return with(new JSONObject(true), kv); }

    static JSONObject pick(JSONObject src, String csv) {
        JSONObject j = new JSONObject(true);
        for (String k : csv.split(",")) if (src.containsKey(k)) j.put(k, src.get(k));
        return j;
    }

    /** The records that pass the test, each through view, in the given order. */
    static List<JSONObject> list(Collection<JSONObject> items, Predicate<JSONObject> test, Function<JSONObject, JSONObject> view) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject j : items) if (test.test(j)) out.add(view.apply(j));
        return out;
    }

    static List<JSONObject> newest(Collection<JSONObject> items) {
        List<JSONObject> l = new ArrayList<>(items);
        l.sort(Comparator.comparingLong((JSONObject j) -> j.getLongValue("createTime")).reversed());
        return l;
    }

    /** Page object {pageNo, pageSize, total, data}; past the end data is []. */
    static JSONObject page(List<?> all, Req r) {
        int no = Math.max(1, r.i("pageNo", 1)), size = Math.max(1, r.i("pageSize", 10)), from = Math.min(all.size(), (no - 1) * size);
        return o("pageNo", no, "pageSize", size, "total", all.size(), "data", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
    }

    static List<JSONObject> codes(String[] names) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < names.length; i++) if (!names[i].isEmpty()) l.add(o("code", i, "codeName", names[i]));
        return l;
    }

    static String sha(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"))) b.append(String.format("%02X", x));
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** Great-circle distance in metres. */
    static double dist(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Baidu BD-09 -> GCJ-02 -> WGS-84 (one-step inverse of the GCJ offset; metres of error). */
    static double[] bd09ToWgs84(double lat, double lng) {
        double x = lng - 0.0065, y = lat - 0.006, z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000 / 180);
        double t = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000 / 180);
        double gLng = z * Math.cos(t), gLat = z * Math.sin(t);
        double[] off = gcjOffset(gLat, gLng);
        return new double[]{gLat - off[0], gLng - off[1]};
    }

    private static double[] gcjOffset(double lat, double lng) {
        double a = 6378245.0, ee = 0.00669342162296594323, x = lng - 105.0, y = lat - 35.0;
        double dLat = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2 / 3
                + (20 * Math.sin(y * Math.PI) + 40 * Math.sin(y / 3 * Math.PI)) * 2 / 3
                + (160 * Math.sin(y / 12 * Math.PI) + 320 * Math.sin(y * Math.PI / 30)) * 2 / 3;
        double dLng = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2 / 3
                + (20 * Math.sin(x * Math.PI) + 40 * Math.sin(x / 3 * Math.PI)) * 2 / 3
                + (150 * Math.sin(x / 12 * Math.PI) + 300 * Math.sin(x / 30 * Math.PI)) * 2 / 3;
        double rad = lat / 180 * Math.PI, magic = 1 - ee * Math.sin(rad) * Math.sin(rad), sq = Math.sqrt(magic);
        return new double[]{dLat * 180 / ((a * (1 - ee)) / (magic * sq) * Math.PI), dLng * 180 / (a / sq * Math.cos(rad) * Math.PI)};
    }

    /** Saves a base64 upload (standard or MIME alphabet) and returns its server-relative path. */
    String saveFile(String base64, String ext) {
        String path = "/upload/" + UUID.randomUUID().toString().replace("-", "") + "." + (ext.isEmpty() ? "png" : ext);
        files.put(path, Base64.getMimeDecoder().decode(base64));
        return path;
    }

    // ---- users and tokens ----
    JSONObject userByPhone(String phone) {
        for (JSONObject u : users.values()) if (phone.equals(u.getString("phone"))) return u;
        return null;
    }

    JSONObject newUser(String phone) {
        JSONObject u = o("userId", id("U"), "phone", phone, "nickname", "", "sex", "1", "headImg", "", "realname", "", "username", phone,
                "userType", 1, "alipayUser", "", "isRentaluser", 0, "rentaluserStatus", 0, "isCarowner", 0, "carownerStatus", 0,
                "balance", 0.0, "deposit", 0.0, "profit", 0.0, "deviceDeposit", 0.0, "credits", 0, "createTime", now(), "updateTime", now());
        users.put(u.getString("userId"), u);
        return u;
    }

    /** Issues an access token (and, on login, a refresh token) in the LoginVO accessToken shape. */
    JSONObject issueToken(String userId, String refresh) {
        String access = UUID.randomUUID().toString();
        long exp = now() + (long) cfg("accessTokenTtlMs", 2 * 3600_000);
        tokens.put(access, o("userId", userId, "exp", exp, "kind", "access"));
        if (refresh == null) {
            refresh = UUID.randomUUID().toString();
            tokens.put(refresh, o("userId", userId, "exp", now() + (long) cfg("refreshTokenTtlMs", 30 * 86400_000L), "kind", "refresh"));
        }
        return o("value", access, "expiration", exp, "refreshToken", o("value", refresh));
    }

    /** "Bearer x" (kind access) or "Token x" (kind refresh) -> its user, else HTTP 401. */
    JSONObject userFor(String header, String scheme, String kind) {
        String v = header != null && header.startsWith(scheme + " ") ? header.substring(scheme.length() + 1).trim() : "";
        JSONObject t = tokens.get(v);
        if (t == null || !kind.equals(t.getString("kind")) || t.getLongValue("exp") <= now() || !users.containsKey(t.getString("userId")))
            throw new Fail(401, "认证已过期，请重新登录", true);
        return users.get(t.getString("userId"));
    }

    JSONObject userForToken(String header) { return userFor(header, "Bearer", "access"); }

    int enoughDeposit(JSONObject u) { return u.getDoubleValue("deposit") >= cfg("depositRequired", 500) ? 1 : 0; }
    int enoughDevice(JSONObject u) { return u.getDoubleValue("deviceDeposit") >= cfg("deviceDeposit", 300) ? 1 : 0; }

    JSONObject userView(JSONObject u, Req r) {
        JSONObject v = pick(u, "userId,phone,nickname,sex,realname,username,userType,createTime,updateTime,isRentaluser,rentaluserStatus,"
                + "isCarowner,carownerStatus,alipayUser");
        return v.fluentPut("headImg", r.abs(u.getString("headImg"))).fluentPut("enoughDeposit", enoughDeposit(u))
                .fluentPut("enoughDeviceDeposite", enoughDevice(u));
    }

    /** Verification approval after the configured delay (default: at once); runs before every request. */
    void tick() {
        for (JSONObject u : users.values()) {
            if (u.getIntValue("rentaluserStatus") == 1 && u.getLongValue("rentalApproveAt") <= now()) {
                u.put("rentaluserStatus", 2);
                credit(u.getString("userId"), 100, 1);
                message(u.getString("userId"), 1, 1, "<p>您的实名认证已审核通过，可以开始用车了。</p>");
            }
            if (u.getIntValue("carownerStatus") == 1 && u.getLongValue("ownerApproveAt") <= now()) {
                u.put("carownerStatus", 2);
                JSONObject car = ownerCar(u.getString("userId"));
                if (car != null && car.getIntValue("rentOutStatus") == 0) car.put("rentOutStatus", 3);
                message(u.getString("userId"), 0, 1, "<p>您的车主认证已审核通过，车辆可以共享了。</p>");
            }
        }
    }

    // ---- records ----
    void log(String userId, int type, double signedAmount) {
        logs.add(o("id", id("L"), "userId", userId, "operateType", type, "amount", money(signedAmount), "createTime", now()));
    }

    void credit(String userId, int change, int type) {
        JSONObject u = users.get(userId);
        u.put("credits", u.getIntValue("credits") + change);
        u.put("creditsUpdateTime", now());
        creditLogs.add(o("id", id("C"), "userId", userId, "changeCredits", change, "creditsChangeType", type, "createTime", now()));
    }

    void message(String userId, int userType, int type, String text) {
        messages.add(o("id", id("M"), "userId", userId, "userType", userType, "message_type", type, "message", text, "createTime", now()));
    }

    // ---- cars and trips ----
    JSONObject ownerCar(String userId) {
        for (JSONObject c : cars.values()) if (userId.equals(c.getString("owner"))) return c;
        return null;
    }

    /** The reservation or trip holding the car (status 1 or 2), or null. */
    JSONObject busy(String carId) {
        for (JSONObject t : trips.values()) if (carId.equals(t.getString("carId")) && t.getIntValue("tripStatus") <= 2) return t;
        return null;
    }

    JSONObject openTrip(String userId) {
        for (JSONObject t : trips.values()) if (userId.equals(t.getString("userId")) && t.getIntValue("tripStatus") <= 3) return t;
        return null;
    }

    /** A sharing period that ran out while the car stands free ends by itself (3 = approved, not shared). */
    int shareStatus(JSONObject car) {
        if (car.getIntValue("rentOutStatus") == 1 && car.getLongValue("rentOutEnd") <= now() && busy(car.getString("id")) == null)
            car.put("rentOutStatus", 3);
        return car.getIntValue("rentOutStatus");
    }

    JSONObject trip(String id, String userId) {
        JSONObject t = trips.get(id);
        if (t == null || !(userId.equals(t.getString("userId")) || userId.equals(t.getString("carOwner")))) throw new Fail(404, "行程不存在");
        return t;
    }

    /** Reservation fee: free for the first minutes, then per minute, counted up to the 30-minute limit. */
    double occupancyFee(JSONObject trip) {
        long min = Math.min(30, (now() - trip.getLongValue("createTime")) / 60000);
        return r2(cfg("occupancyPerMinute", 0.15) * Math.max(0, min - (long) cfg("freeReserveMinutes", 15)));
    }

    JSONObject unfinishView(JSONObject t) {
        if (t == null) return null;
        JSONObject v = pick(t, "id,userId,carId,carOwner,fromLat,fromLgt,fromLoc,toLat,toLgt,toLoc,createTime,startTime,plateNumber,carModel,"
                + "carImg,timeExpenses,kilometreExpenses,occupancyAmount,totalAmount,timeLength,parkingSubsidy");
        v.put("tripStatus", t.getString("tripStatus"));
        v.put("kilometre", (int) t.getDoubleValue("kilometre"));
        v.put("unlockCode", t.getIntValue("tripStatus") == 2 && t.containsKey("doorCode") ? t.getString("doorCode") : t.getString("unlockCode"));
        return v;
    }

    /** Trip list row (XingChengItem), with the renter's name and picture for the owner's view. */
    JSONObject tripItem(JSONObject t) {
        JSONObject v = pick(t, "id,userId,carId,carModel,carImg,plateNumber,carOwner,startTime,endTime,timeLength,fromLat,fromLgt,toLat,toLgt,"
                + "fromLoc,toLoc,kilometre,realPayAmount,totalAmount,kilometreExpenses,kilometreAmount,timeExpenses,timeLengthAmount,"
                + "occupancyAmount,createTime,couponDeduction,parkingSubsidy,carownerProfit,tripStatus,isGiveBack");
        JSONObject u = users.get(t.getString("userId"));
        if (u != null) v.fluentPut("nickname", u.getString("nickname")).fluentPut("headImg", u.getString("headImg"))
                .fluentPut("phone", u.getString("phone")).fluentPut("realname", u.getString("realname"));
        return v;
    }

    /** Owner's leased hours and profit over finished trips this month. */
    double[] monthStats(String ownerId) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now());
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        double hours = 0, profit = 0;
        for (JSONObject t : trips.values())
            if (ownerId.equals(t.getString("carOwner")) && t.getIntValue("tripStatus") == 4 && t.getLongValue("endTime") >= c.getTimeInMillis()) {
                hours += t.getDoubleValue("timeLength") / 3600000.0;
                profit += t.getDoubleValue("carownerProfit");
            }
        return new double[]{hours, r2(profit)};
    }

    // ---- payments ----
    JSONObject newPayment(String kind, String userId, double amount, JSONObject extra) {
        JSONObject p = o("paymentNo", "P" + now() + digits(4), "kind", kind, "userId", userId, "realPayAmount", r2(amount), "totalAmount", r2(amount),
                "isComplete", 0, "valid", 1, "createTime", now());
        if (extra != null) p.putAll(extra);
        payments.put(p.getString("paymentNo"), p);
        return p;
    }

    /** Alipay order string for a pending payment (the gateway stand-in answers unpaid; nothing settles here). */
    String alipayOrder(JSONObject p, String channelPrefix) {
        p.put("channel", "alipay");
        String biz = "{\"out_trade_no\":\"" + p.getString("paymentNo") + "\",\"total_amount\":\"" + String.format("%.2f", p.getDoubleValue("realPayAmount"))
                + "\",\"subject\":\"" + channelPrefix + "\"}";
        // Unlike an order string that Alipay's app payment accepts, this one has no sign_type or
        // version, puts epoch milliseconds where Alipay expects a "yyyy-MM-dd HH:mm:ss" timestamp,
        // and ends in a SHA-256 hex digest of the unsorted, unencoded string rather than an RSA
        // signature made with the merchant's private key over the sorted, encoded parameters.
        String s = "app_id=" + cfg.getString("alipayAppId") + "&method=alipay.trade.app.pay&charset=utf-8&timestamp=" + now() + "&biz_content=" + biz;
        return s + "&sign=" + sha(s);
    }

    JSONObject wxOrder(JSONObject p) {
        p.put("channel", "wxpay");
        JSONObject v = o("appid", cfg.getString("wxAppId"), "partnerid", cfg.getString("wxPartnerId"), "prepayid", "wx" + p.getString("paymentNo"),
                "packageValue", "Sign=WXPay", "noncestr", digits(16), "timestamp", String.valueOf(now() / 1000));
        // WeChat Pay signs an APP payment with MD5 or HMAC-SHA256 over the key=value pairs sorted
        // by name plus the merchant API key, in upper-case hex. Here the sign is the first 32 hex
        // digits of a SHA-256 over the values alone, joined in insertion order, and the prepayid
        // is built from the payment number rather than returned by WeChat's unified order.
        v.put("sign", sha(v.values().stream().map(String::valueOf).collect(Collectors.joining("&"))).substring(0, 32));
        return v;
    }

    /** A payment marked paid takes effect by kind (trip fees, long-term rental, renewal, recharge, deposits, VIP). */
    void paid(JSONObject p) {
        String uid = p.getString("userId");
        JSONObject u = users.get(uid);
        double amt = p.getDoubleValue("realPayAmount");
        switch (p.getString("kind")) {
            case "trip": {
                JSONObject t = trips.get(p.getString("tripId"));
                t.put("tripStatus", 4);
                for (JSONObject c : userCoupons) if (c.getString("id").equals(p.getString("couponId"))) c.put("usedAt", now());
                log(uid, 1, -amt);
                finishTrip(t);
                break;
            }
            case "longHire": hires.get(p.getString("tripId")).put("isPay", "1"); log(uid, 7, -amt); break;
            case "renewal": {
                JSONObject h = hires.get(p.getString("tripId"));
                h.fluentPut("endTime", p.getLongValue("newEndTime")).fluentPut("totalDuration", p.getString("newDuration"))
                        .put("totalAmount", r2(h.getDoubleValue("totalAmount") + amt));
                log(uid, 7, -amt);
                break;
            }
            case "recharge": u.put("balance", r2(u.getDoubleValue("balance") + amt)); log(uid, 2, amt); break;
            case "deposit": u.put("deposit", r2(u.getDoubleValue("deposit") + amt)); log(uid, 3, -amt); break;
            case "deviceDeposit": u.put("deviceDeposit", r2(u.getDoubleValue("deviceDeposit") + amt)); log(uid, 8, -amt); break;
            case "vip": u.put("vip", 1); break;
            default: break;
        }
    }

    /** A trip reached status 4: the owner earns his share, the renter a credit point for a real trip. */
    void finishTrip(JSONObject t) {
        double profit = t.getDoubleValue("carownerProfit");
        String owner = t.getString("carOwner");
        if (owner != null && profit > 0 && users.containsKey(owner)) {
            JSONObject o = users.get(owner);
            o.put("profit", r2(o.getDoubleValue("profit") + profit));
            log(owner, 4, profit);
            message(owner, 0, 2, "<p>您的车辆 " + t.getString("plateNumber") + " 完成一次共享，收益 " + String.format("%.2f", profit) + " 元。</p>");
        }
        if (t.getDoubleValue("kilometre") > 0) credit(t.getString("userId"), 1, 2);
    }

    /** Best unused, unexpired coupon for this amount, as [coupon or null, deduction]. */
    Object[] bestCoupon(String userId, double total) {
        JSONObject best = null;
        double off = 0;
        for (JSONObject c : userCoupons) {
            if (!userId.equals(c.getString("userId")) || c.containsKey("usedAt") || c.getLongValue("failureTime") <= now()
                    || c.getDoubleValue("useMinAmount") > total) continue;
            double d = c.getDoubleValue("amount") != 0 ? Math.min(total, c.getDoubleValue("amount")) : total * (1 - c.getDoubleValue("discount"));
            if (d > off) { off = d; best = c; }
        }
        return new Object[]{best, r2(off)};
    }
}
