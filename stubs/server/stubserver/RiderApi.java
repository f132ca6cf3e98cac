// Replacement for the app's backend (not available here): in-memory, answers computed from its state; for tests and the start command.
package stubserver;

import static stubserver.State.o;
import static stubserver.State.pick;
import static stubserver.State.r2;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Function;

import stubserver.BackendServer.Fail;
import stubserver.BackendServer.Req;

/** Login, profile, verification, short-term rental, wallet, coupons, credits, invoices. */
final class RiderApi {
    private RiderApi() {}

    static void register(BackendServer s, State st) {
        // ---- auth ----
        s.pub("/rest/api/smsCode", r -> {
            String phone = r.need("phone"), shown = st.captchas.get(phone);
            if (!r.s("vCode").isEmpty() && shown != null && !shown.equalsIgnoreCase(r.s("vCode"))) throw new Fail(400, "图片验证码错误");
            String code = st.digits(6);
            st.sms.put(phone, o("code", code, "exp", st.now() + 10 * 60000));
            return o("smsCode", code);
        });
        s.pub("/rest/oauth/token", r -> {
            String h = r.authorization == null ? "" : r.authorization.trim();
            String[] pc = h.startsWith("SMS ") ? new String(Base64.getMimeDecoder().decode(h.substring(4).trim()), StandardCharsets.UTF_8).trim().split(":", 2)
                    : new String[0];
            if (pc.length != 2 || !smsOk(st, pc[0], pc[1])) throw new Fail(400, "验证码错误或已过期");
            st.sms.remove(pc[0]);
            JSONObject u = st.userByPhone(pc[0]);
            if (u == null) u = st.newUser(pc[0]);
            return o("accessToken", st.issueToken(u.getString("userId"), null), "user", st.userView(u, r),
                    "unfinishTrip", st.unfinishView(st.openTrip(u.getString("userId"))));
        });
        s.pub("/rest/oauth/refreshToken", r -> {
            JSONObject u = st.userFor(r.authorization, "Token", "refresh");
            String refresh = r.authorization.substring(6).trim();
            return o("accessToken", st.issueToken(u.getString("userId"), refresh), "user", st.userView(u, r));
        });

        // ---- profile and misc ----
        s.api("/rest/api/user", r -> {
            JSONObject u = r.user;
            if (r.method.equals("POST")) {
                for (String k : new String[]{"nickname", "sex", "alipayUser"}) if (r.p.containsKey(k)) u.put(k, r.s(k));
                u.put("updateTime", st.now());
                return null;
            }
            JSONObject t = st.openTrip(r.uid()), own = st.ownerCar(r.uid());
            JSONObject tripCar = t != null && t.getIntValue("tripStatus") <= 2 ? st.cars.get(t.getString("carId")) : null;
            JSONObject doorCar = tripCar != null ? tripCar : own;
            return o("user", st.userView(u, r), "unfinishTrip", st.unfinishView(t), "doorStatus", doorCar == null ? 0 : doorCar.getIntValue("doorStatus"),
                    "carRentOutStatus", own == null ? 0 : st.shareStatus(own));
        });
        s.api("/rest/api/image/avatarUpdate", r -> {
            r.user.put("headImg", st.saveFile(r.need("fileData"), r.s("fileExt")));
            return o("imgUrl", r.abs(r.user.getString("headImg")));
        });
        s.api("/rest/api/modifyPhone", r -> {
            String phone = r.need("phone");
            if (!smsOk(st, phone, r.s("smsCode"))) throw new Fail(400, "验证码错误或已过期");
            if (st.userByPhone(phone) != null) throw new Fail(400, "该手机号已被注册");
            st.sms.remove(phone);
            r.user.fluentPut("phone", phone).put("updateTime", st.now());
            return null;
        });
        s.pub("/rest/api/version/get", r -> {
            JSONObject v = st.version.clone();
            v.put("downloadUrl", r.abs(v.getString("downloadUrl")));
            return o("version", v);
        });
        s.pub("/rest/api/advertisements/get", r -> {
            JSONObject a = st.ads.getJSONObject(r.s("customerType").isEmpty() ? "1" : r.s("customerType"));
            return o("activity", o("imgAndUrl", absParts(r, a == null ? "" : a.getString("activity"))),
                    "advertisement", o("imgAndUrl", absParts(r, a == null ? "" : a.getString("advertisement"))));
        });
        s.pub("/rest/api/activity/redirect", r -> {
            String to = st.redirects.getString(r.s("id"));
            if (to == null) throw new Fail(404, "活动不存在");
            return o("result", o("redirect", r.abs(to)));
        });
        s.api("/rest/api/spread/get", r -> {
            if (!r.user.containsKey("spreadCode")) r.user.put("spreadCode", "FT" + State.sha(r.uid()).substring(0, 6));
            return o("spreadCode", o("spreadCode", r.user.getString("spreadCode")));
        });
        s.api("/rest/api/guestbook/submit", r ->
                record(st, r, "guestbook", o("guestbookContent", r.need("guestbookContent"))));
        s.api("/rest/api/trouble/submit", r -> {
            JSONObject rec = r.form("troubleType,tripId,carId,troubleInfo");
            for (int i = 1; i <= 4; i++)
                if (!r.s("picture" + i).isEmpty()) rec.put("picture" + i, st.saveFile(r.s("picture" + i), r.s("picture" + i + "Ext")));
            return record(st, r, "trouble", rec);
        });

        // ---- renter verification and deposit ----
        s.api("/rest/api/image/identiRentalUser", r -> {
            JSONObject d = st.docs.computeIfAbsent(r.uid(), k -> new JSONObject());
            for (String k : new String[]{"idimgOne", "idimgTwo", "licenseOne", "licenseTwo"})
                if (!r.s(k).isEmpty()) d.put(k, st.saveFile(r.s(k), r.s(k + "Ext")));
            boolean licence = r.p.containsKey("licenseOne") || r.p.containsKey("licenseTwo");
            return o("idimgOneUrl", r.abs(d.getString(licence ? "licenseOne" : "idimgOne")),
                    "idimgTwoUrl", r.abs(d.getString(licence ? "licenseTwo" : "idimgTwo")));
        });
        s.api("/rest/api/identiRentalUser", r -> {
            JSONObject d = st.docs.getOrDefault(r.uid(), new JSONObject());
            JSONObject v = o("idimgOne", d.containsKey("idimgOne"), "idimgTwo", d.containsKey("idimgTwo"),
                    "drivingLicenseOne", d.containsKey("licenseOne"), "drivingLicenseTwo", d.containsKey("licenseTwo"));
            if (!v.containsValue(false) && r.user.getIntValue("rentaluserStatus") != 2 && r.user.getIntValue("rentaluserStatus") != 1) {
                r.user.fluentPut("isRentaluser", 1).fluentPut("rentaluserStatus", 1)
                        .put("rentalApproveAt", st.now() + (long) st.cfg("approveDelayMs", 0));
            }
            return v;
        });
        payOrders(s, st, "orderDeposit", r -> {
            double due = r2(st.cfg("depositRequired", 500) - r.user.getDoubleValue("deposit"));
            if (due <= 0) throw new Fail(400, "押金已缴纳");
            return st.newPayment("deposit", r.uid(), due, null);
        });
        s.api("/rest/api/account/withdrawDeposit", r -> {
            if (st.openTrip(r.uid()) != null) throw new Fail(400, "您有未完成的行程，暂不能退押金");
            double dep = r.user.getDoubleValue("deposit");
            if (dep <= 0) throw new Fail(400, "没有可退的押金");
            r.user.put("deposit", 0.0);
            st.log(r.uid(), 6, dep);
            return null;
        });

        // ---- short-term rental ----
        s.pub("/rest/api/vehicles/nearby", r -> {
            double lat = r.d("latitude", 0), lng = r.d("longitude", 0), radius = r.d("radius", 40000);
            List<JSONObject> cars = new ArrayList<>();
            for (JSONObject c : st.cars.values()) {
                boolean owned = c.getString("owner") != null;
                if (c.containsKey("longHireType") || st.busy(c.getString("id")) != null
                        || (owned && (st.shareStatus(c) != 1 || c.getLongValue("rentOutStart") > st.now()))
                        || (!r.s("carType").isEmpty() && !r.s("carType").equals(c.getString("carType")))
                        || State.dist(lat, lng, c.getDoubleValue("lat"), c.getDoubleValue("lgt")) > radius) continue;
                JSONObject v = pick(c, "id,plateNumber,carModel,carImg,location,lat,lgt,quantity,endurance,timeExpenses,kilometreExpenses,"
                        + "seatNumber,insuranceAmount");
                JSONObject back = st.addresses.get(c.getString("backAddressId"));
                v.fluentPut("carType", "1".equals(c.getString("carType")) ? "舒适型" : "经济型").fluentPut("rentOutStatus", owned ? 2 : 1)
                        .fluentPut("backAddress", owned && back != null ? back.getString("address") : c.getString("location"))
                        .fluentPut("rentOutEndTime", owned ? c.getLongValue("rentOutEnd") : 0).fluentPut("parkingSubsidy", owned ? c.getDoubleValue("parkingSubsidy") : 0)
                        .put("parkingLength", Math.max(0, st.now() - c.getLongValue("parkedSince")));
                cars.add(v);
            }
            return o("cars", cars);
        });
        s.api("/rest/api/vehicles/reserved", r -> {
            JSONObject u = r.user, car = st.cars.get(r.need("carId"));
            if (u.getIntValue("rentaluserStatus") != 2) throw new Fail(1007, "请先完成实名认证");
            if (st.enoughDeposit(u) != 1) throw new Fail(1007, "请先缴纳押金");
            if (st.openTrip(r.uid()) != null) throw new Fail(1007, "您有未完成的行程");
            if (car == null || car.containsKey("longHireType") || st.busy(car.getString("id")) != null) throw new Fail(1007, "该车辆已被预约，请选择其他车辆");
            if (r.uid().equals(car.getString("owner"))) throw new Fail(1007, "不能预约自己的车辆");
            if (car.getString("owner") != null && st.shareStatus(car) != 1) throw new Fail(1007, "该车辆已结束共享");
            JSONObject back = car.getString("owner") == null ? null : st.addresses.get(car.getString("backAddressId"));
            JSONObject t = o("id", st.id("T"), "userId", r.uid(), "carId", car.getString("id"), "carOwner", car.getString("owner"), "tripStatus", 1,
                    "createTime", st.now(), "startTime", 0L, "unlockCode", car.getString("unlockCode"),
                    "fromLat", car.getDoubleValue("lat"), "fromLgt", car.getDoubleValue("lgt"), "fromLoc", car.getString("location"),
                    "toLat", back != null ? back.getDoubleValue("lat") : car.getDoubleValue("lat"),
                    "toLgt", back != null ? back.getDoubleValue("lng") : car.getDoubleValue("lgt"),
                    "toLoc", back != null ? back.getString("address") : car.getString("location"),
                    "plateNumber", car.getString("plateNumber"), "carModel", car.getString("carModel"), "carImg", car.getString("carImg"),
                    "timeExpenses", car.getDoubleValue("timeExpenses"), "kilometreExpenses", car.getDoubleValue("kilometreExpenses"),
                    "occupancyAmount", 0.0, "kilometre", 0.0, "timeLength", 0L, "realPayAmount", 0.0, "totalAmount", 0.0);
            st.trips.put(t.getString("id"), t);
            JSONObject tv = pick(t, "id,userId,tripStatus,unlockCode,fromLat,fromLgt,fromLoc,toLat,toLgt,toLoc,createTime,startTime,plateNumber,carModel,"
                    + "kilometreExpenses,timeExpenses");
            tv.put("img", t.getString("carImg"));
            return o("trip", tv, "carInfo", o("backLat", t.get("toLat"), "backLgt", t.get("toLgt"), "backAddress", t.get("toLoc")));
        });
        s.api("/rest/api/vehicles/cancel", r -> {
            JSONObject t = st.trip(r.need("tripId"), r.uid());
            if (t.getIntValue("tripStatus") != 1) throw new Fail(400, "该预约无法取消");
            double fee = st.occupancyFee(t);
            t.fluentPut("cancelType", r.i("cancelType", 0)).fluentPut("endTime", st.now()).fluentPut("occupancyAmount", fee)
                    .fluentPut("totalAmount", fee).fluentPut("realPayAmount", fee).put("tripStatus", fee > 0 ? 3 : 4);
            st.credit(r.uid(), -1, 3);
            JSONObject pay = null;
            if (fee > 0) {
                JSONObject p = st.newPayment("trip", r.uid(), fee, o("tripId", t.getString("id"), "occupancyAmount", fee));
                t.put("paymentNo", p.getString("paymentNo"));
                pay = pick(p, "paymentNo,tripId,occupancyAmount,totalAmount,realPayAmount");
            }
            return o("trip", o("id", t.getString("id"), "tripStatus", t.getIntValue("tripStatus")), "payment", pay);
        });
        s.api("/rest/api/vehicles/lookfor", r -> {
            JSONObject t = st.trip(r.need("tripId"), r.uid());
            if (t.getIntValue("tripStatus") > 2) throw new Fail(400, "行程已结束");
            t.put("lookfor", t.getIntValue("lookfor") + 1); // horn and lights sent to the car
            return null;
        });
        s.api("/rest/api/image/uploadCarImg", r -> {
            JSONObject t = st.trip(r.need("tripId"), r.uid());
            String when = t.getIntValue("tripStatus") == 1 ? "before" : "after";
            for (String k : new String[]{"one", "two", "three", "four"})
                if (!r.s(k).isEmpty()) t.put(when + Character.toUpperCase(k.charAt(0)) + k.substring(1), st.saveFile(r.s(k), r.s(k + "Ext")));
            return null;
        });
        s.api("/rest/api/vehicles/unlock", r -> {
            JSONObject t = st.trip(r.need("tripId"), r.uid());
            if (t.getIntValue("tripStatus") > 2) throw new Fail(400, "行程已结束");
            if (!r.s("code").equals(t.getString("unlockCode"))) throw new Fail(800, "密码错误");
            if (t.getIntValue("tripStatus") == 1) {
                t.fluentPut("occupancyAmount", st.occupancyFee(t)).fluentPut("tripStatus", 2).put("startTime", st.now());
                st.cars.get(t.getString("carId")).put("doorStatus", 1);
            }
            return o("trip", pick(t, "id,tripStatus,startTime"));
        });
        s.api("/rest/api/vehicles/lockInTrip", r -> {
            JSONObject t = inTrip(st, r);
            t.put("doorCode", st.digits(6));
            st.cars.get(t.getString("carId")).put("doorStatus", 0);
            return o("password", t.getString("doorCode"));
        });
        s.api("/rest/api/vehicles/unlockInTrip", r -> {
            JSONObject t = inTrip(st, r);
            if (!r.s("code").equals(t.getString("doorCode"))) throw new Fail(400, "开锁失败");
            st.cars.get(t.getString("carId")).put("doorStatus", 1);
            return null;
        });
        s.api("/rest/api/vehicles/stopTrip", r -> stopTrip(st, r));
        s.api("/rest/api/vehicles/trip", r -> {
            JSONObject t = st.trip(r.need("tripId"), r.uid()), p = st.payments.get(t.getString("paymentNo"));
            JSONObject pay = pick(p != null ? p : t, "paymentNo,tripId,couponId,createTime,isComplete,valid,realPayAmount,totalAmount,"
                    + "couponDeduction,overtimeLengthAmount,overtimeDistanceAmount,parkingSubsidy");
            pay.fluentPut("tripId", t.getString("id")).fluentPut("insuranceAmount", t.getIntValue("insuranceAmount"))
                    .fluentPut("paymentNo", p == null ? "" : p.getString("paymentNo"));
            for (String k : new String[]{"occupancyAmount", "timeLengthAmount", "kilometreAmount"}) pay.put(k, String.valueOf(t.getDoubleValue(k)));
            List<JSONObject> track = new ArrayList<>();
            Object pts = t.get("track");
            if (pts instanceof List) for (Object x : (List<?>) pts) track.add((JSONObject) x);
            else track.add(o("latitude", t.get("fromLat"), "longitude", t.get("fromLgt")));
            return o("trip", st.tripItem(t).fluentPut("unlockCode", t.getString("unlockCode")), "payment", pay, "tripTrack", track);
        });
        s.api("/rest/api/vehicles/pageTrip", r -> o("page", State.page(State.list(State.newest(st.trips.values()),
                t -> r.uid().equals(t.getString("userId")) && (r.s("tripStatus").isEmpty() || r.s("tripStatus").equals(t.getString("tripStatus"))),
                st::tripItem), r)));

        // ---- payments and wallet ----
        s.api("/rest/api/accountPay/order", r -> {
            JSONObject p = pending(st, r);
            double amt = p.getDoubleValue("realPayAmount");
            if (p.getString("kind").equals("recharge")) throw new Fail(400, "充值订单不能用余额支付");
            if (r.user.getDoubleValue("balance") < amt) throw new Fail(600, "余额不足，请充值或选择其他支付方式");
            r.user.put("balance", r2(r.user.getDoubleValue("balance") - amt));
            p.fluentPut("isComplete", 1).put("channel", "account");
            st.paid(p);
            return null;
        });
        payOrders(s, st, "order", r -> pending(st, r));
        payOrders(s, st, "recharge", r -> {
            double amt = r.d("amount", 0);
            if (amt <= 0) throw new Fail(400, "请选择充值金额");
            return st.newPayment("recharge", r.uid(), amt, null);
        });
        s.api("/rest/api/account/get", r -> {
            JSONObject u = r.user;
            return o("deposit", Math.max(0, r2(st.cfg("depositRequired", 500) - u.getDoubleValue("deposit"))), "deviceDeposit", st.cfg("deviceDeposit", 300),
                    "account", o("balance", u.getDoubleValue("balance"), "deposit", u.getDoubleValue("deposit"), "enoughDeposit", st.enoughDeposit(u),
                            "profit", u.getDoubleValue("profit"), "enoughDeviceDeposite", st.enoughDevice(u)), "subsidyLogs", new ArrayList<>());
        });
        s.api("/rest/api/account/queryByPage", r -> {
            List<String> types = List.of(r.s("operateTypes").split(","));
            return o("accountLogPage", State.page(State.list(State.newest(st.logs), x -> r.uid().equals(x.getString("userId"))
                    && (r.s("operateTypes").isEmpty() || types.contains(x.getString("operateType"))), x -> pick(x, "id,amount,createTime,operateType")), r),
                    "operateType", State.codes(State.OPERATE_TYPES), "payType", State.codes(new String[]{"", "余额", "支付宝", "微信"}));
        });

        // ---- coupons, credits, invoices ----
        s.api("/rest/api/coupon/validateCode", r -> {
            JSONObject type = st.couponTypes.get(r.need("code").toUpperCase());
            if (type == null) throw new Fail(400, "兑换码无效");
            for (JSONObject c : st.userCoupons)
                if (r.uid().equals(c.getString("userId")) && type.getString("code").equals(c.getString("code"))) throw new Fail(400, "该兑换码已使用");
            JSONObject c = pick(type, "code,couponName,amount,discount,useMinAmount");
            c.fluentPut("id", st.id("Q")).fluentPut("userId", r.uid()).fluentPut("createTime", st.now())
                    .put("failureTime", st.now() + type.getLongValue("validDays") * 86400000L);
            st.userCoupons.add(c);
            return null;
        });
        s.api("/rest/api/coupon/queryByPage", r -> o("page", State.page(State.list(st.userCoupons,
                c -> r.uid().equals(c.getString("userId")) && !c.containsKey("usedAt") && c.getLongValue("failureTime") > st.now(),
                c -> pick(c, "id,couponName,amount,discount,useMinAmount,failureTime")), r)));
        s.api("/rest/api/credits/get", r -> o("credits", o("credits", r.user.getIntValue("credits"),
                "updateTime", r.user.containsKey("creditsUpdateTime") ? r.user.getLongValue("creditsUpdateTime") : r.user.getLongValue("createTime"))));
        s.api("/rest/api/credits/queryByPage", r -> o("page", State.page(State.list(State.newest(st.creditLogs),
                x -> r.uid().equals(x.getString("userId")), x -> x), r), "code", State.codes(State.CREDIT_TYPES)));
        s.api("/rest/api/invoice/getTrip", r -> o("noInvoiceTripList", State.list(State.newest(st.trips.values()), t -> invoiceable(t, r.uid()),
                t -> o("tripId", t.get("id"), "fromLoc", t.get("fromLoc"), "toLoc", t.get("toLoc"), "actualAmount", t.get("realPayAmount"),
                        "startTime", t.get("startTime")))));
        s.api("/rest/api/invoice/sumbit", r -> {
            List<JSONObject> chosen = new ArrayList<>();
            for (String id : r.need("tripIds").split(",")) {
                JSONObject t = st.trips.get(id.trim());
                if (t == null || !invoiceable(t, r.uid())) throw new Fail(400, "行程不可开票");
                chosen.add(t);
            }
            double sum = 0;
            for (JSONObject t : chosen) { t.put("invoiced", true); sum += t.getDoubleValue("realPayAmount"); }
            JSONObject rec = r.form("tripIds,rise,invoiceType,taxpayerId,regAddress,regPhone,bank,"
                    + "bankAccount,taxpayerName,area,address,phone,email,remarkes");
            return record(st, r, "invoice", rec.fluentPut("amount", r2(sum)));
        });
    }

    static boolean smsOk(State st, String phone, String code) {
        JSONObject c = st.sms.get(phone);
        return c != null && c.getString("code").equals(code.trim()) && c.getLongValue("exp") > st.now();
    }

    /** "img;link[,img;link]" with both parts made absolute. */
    static String absParts(Req r, String v) {
        if (v == null || v.isEmpty()) return "";
        StringBuilder b = new StringBuilder();
        for (String part : v.split(",")) {
            String[] il = part.split(";", 2);
            b.append(b.length() == 0 ? "" : ",").append(r.abs(il[0])).append(';').append(il.length > 1 ? r.abs(il[1]) : "");
        }
        return b.toString();
    }

    static Object record(State st, Req r, String kind, JSONObject rec) {
        st.records.add(rec.fluentPut("id", st.id("R")).fluentPut("kind", kind).fluentPut("userId", r.uid()).fluentPut("createTime", st.now()));
        return null;
    }

    static boolean invoiceable(JSONObject t, String uid) {
        return uid.equals(t.getString("userId")) && t.getIntValue("tripStatus") == 4 && t.getDoubleValue("realPayAmount") > 0 && !t.getBooleanValue("invoiced");
    }

    /** alipay/<what> answers the signed order string, wxpay/<what> the WechatPayVO fields; the payment stays pending. */
    static void payOrders(BackendServer s, State st, String what, Function<Req, JSONObject> payment) {
        s.api("/rest/api/alipay/" + what, r -> o("singnedPayStr", st.alipayOrder(payment.apply(r), what)));
        s.api("/rest/api/wxpay/" + what, r -> st.wxOrder(payment.apply(r)));
    }

    /** The caller's pending payment named by paymentNo. */
    static JSONObject pending(State st, Req r) {
        JSONObject p = st.payments.get(r.need("paymentNo"));
        if (p == null || !r.uid().equals(p.getString("userId")) || p.getIntValue("valid") != 1) throw new Fail(400, "订单不存在");
        if (p.getIntValue("isComplete") == 1) throw new Fail(400, "订单已支付");
        return p;
    }

    static JSONObject inTrip(State st, Req r) {
        JSONObject t = st.trip(r.need("tripId"), r.uid());
        if (t.getIntValue("tripStatus") != 2) throw new Fail(400, "当前不在行程中");
        return t;
    }

    /**
     * Ends a trip. The car is taken to stand at the return point unless the request names where it is (latitude/longitude,
     * WGS-84). Distance is simulated (no telematics): 1.3 x the straight line, or 0.4 km per minute when it ends within 300 m
     * of where it started.
     */
    static Object stopTrip(State st, Req r) {
        JSONObject t = st.trip(r.need("tripId"), r.uid());
        if (t.getIntValue("tripStatus") != 2) throw new Fail(1001, "当前没有进行中的行程，无法还车");
        JSONObject car = st.cars.get(t.getString("carId"));
        long now = st.now(), length = Math.max(1000, now - t.getLongValue("startTime")), minutes = (length + 59999) / 60000;
        double endLat = r.d("latitude", t.getDoubleValue("toLat")), endLng = r.d("longitude", t.getDoubleValue("toLgt"));
        double line = State.dist(t.getDoubleValue("fromLat"), t.getDoubleValue("fromLgt"), endLat, endLng);
        double km = Math.max(0.1, Math.round((line > 300 ? line * 1.3 / 1000 : minutes * 0.4) * 10) / 10.0);
        double timeAmt = r2(minutes * t.getDoubleValue("timeExpenses")), kmAmt = r2(km * t.getDoubleValue("kilometreExpenses"));
        boolean owned = t.getString("carOwner") != null;
        double away = State.dist(endLat, endLng, t.getDoubleValue("toLat"), t.getDoubleValue("toLgt"));
        double overDist = owned && away > 300 ? (away <= 50000 ? 200 : 500) : 0;
        long overMs = owned ? Math.max(0, now - car.getLongValue("rentOutEnd")) : 0;
        double overLen = r2((overMs + 59999) / 60000 * t.getDoubleValue("timeExpenses"));
        double subsidy = owned && overDist == 0 && overMs == 0 ? car.getDoubleValue("parkingSubsidy")
                + r2(car.getDoubleValue("subsidyPerHours") * Math.ceil(length / 3600000.0)) : 0;
        int insurance = car.getIntValue("insuranceAmount");
        double total = r2(t.getDoubleValue("occupancyAmount") + timeAmt + kmAmt + overLen + overDist + insurance);
        Object[] coupon = st.bestCoupon(r.uid(), total);
        double pay = r2(Math.max(0, total - (double) coupon[1] - subsidy));
        List<JSONObject> track = new ArrayList<>();
        for (int i = 0; i <= 10; i++)
            track.add(o("latitude", t.getDoubleValue("fromLat") + (endLat - t.getDoubleValue("fromLat")) * i / 10,
                    "longitude", t.getDoubleValue("fromLgt") + (endLng - t.getDoubleValue("fromLgt")) * i / 10));
        t.fluentPut("endTime", now).fluentPut("timeLength", length).fluentPut("kilometre", km).fluentPut("timeLengthAmount", timeAmt)
                .fluentPut("kilometreAmount", kmAmt).fluentPut("overtimeLengthAmount", overLen).fluentPut("overtimeDistanceAmount", overDist)
                .fluentPut("parkingSubsidy", r2(subsidy)).fluentPut("parkingSubsidyPerhours", car.getDoubleValue("subsidyPerHours"))
                .fluentPut("insuranceAmount", insurance).fluentPut("totalAmount", total).fluentPut("couponDeduction", coupon[1])
                .fluentPut("realPayAmount", pay).fluentPut("carownerProfit", owned ? r2((timeAmt + kmAmt) * st.cfg("ownerShare", 0.7)) : 0)
                .fluentPut("isGiveBack", away <= 300 ? 1 : 0).fluentPut("track", track).put("tripStatus", pay > 0 ? 3 : 4);
        car.fluentPut("lat", endLat).fluentPut("lgt", endLng).fluentPut("doorStatus", 0).put("parkedSince", now);
        if (away <= 300) car.put("location", t.getString("toLoc"));
        if (overDist > 0) st.credit(r.uid(), -10, 4);
        JSONObject payment = null;
        if (pay > 0) {
            JSONObject p = st.newPayment("trip", r.uid(), pay, pick(t, "occupancyAmount,timeLengthAmount,kilometreAmount,overtimeLengthAmount,"
                    + "overtimeDistanceAmount,couponDeduction,parkingSubsidy,insuranceAmount").fluentPut("tripId", t.getString("id"))
                    .fluentPut("totalAmount", total).fluentPut("couponId", coupon[0] == null ? null : ((JSONObject) coupon[0]).getString("id")));
            t.put("paymentNo", p.getString("paymentNo"));
            payment = pick(p, "paymentNo,tripId,totalAmount,couponDeduction,occupancyAmount,timeLengthAmount,kilometreAmount,overtimeLengthAmount,"
                    + "overtimeDistanceAmount,realPayAmount");
        } else {
            if (coupon[0] != null) ((JSONObject) coupon[0]).put("usedAt", now);
            st.finishTrip(t);
        }
        return o("trip", pick(t, "id,tripStatus,carId,kilometre,timeLength,parkingSubsidy,parkingSubsidyPerhours,insuranceAmount,createTime,endTime,"
                + "fromLat,fromLgt,occupancyAmount,couponDeduction"), "payment", payment);
    }
}
