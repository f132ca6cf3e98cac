// Replacement for the app's backend (not available here): in-memory, answers computed from its state; for tests and the start command.
package stubserver;

import static stubserver.State.o;
import static stubserver.State.pick;
import static stubserver.State.r2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer.Fail;
import stubserver.BackendServer.Req;

/** Car owners (car, sharing, income, ranks, documents), messages, both address books, long-term rental and VIP. */
final class OwnerApi {
    private OwnerApi() {}

    static void register(BackendServer s, State st) {
        // ---- owner's car ----
        s.api("/rest/api/carowner/getCarInfo", r -> {
            JSONObject car = car(st, r);
            double[] month = st.monthStats(r.uid());
            JSONObject back = st.addresses.get(car.getString("backAddressId"));
            return o("leaseTotalTime", (int) month[0], "monthData", o("totalAmount", month[1]),
                    "carInfo", o("doorStatus", car.getIntValue("doorStatus"), "quantity", car.getDoubleValue("quantity"), "rentOutStatus", st.shareStatus(car),
                            "isRun", busyTrip(st, car) != null && busyTrip(st, car).getIntValue("tripStatus") == 2 ? 2 : 1),
                    "backAddress", back == null ? null : pick(back, "addressId,address"));
        });
        s.api("/rest/api/vehicles/get", r -> {
            JSONObject car = car(st, r);
            return o("location", car.getString("location"), "info", pick(car, "lat,lgt,endurance,quantity"));
        });
        s.api("/rest/api/carowner/lockcar", r -> door(st, r, 0));
        s.api("/rest/api/carowner/unlockcar", r -> door(st, r, 1));
        s.api("/rest/api/carowner/changeRentOutStatus", r -> {
            JSONObject car = car(st, r);
            int status = r.i("rentOutStatus", 0);
            if (busyTrip(st, car) != null) throw new Fail(1008, "车辆正在被预约或使用中，无法修改共享状态");
            if (status == 1) {
                long start = r.l("rentOutStart", st.now()), end = r.l("rentOutEnd", 0);
                if (st.shareStatus(car) == 0) throw new Fail(1008, "车辆没有审核通过");
                if (st.enoughDevice(r.user) != 1) throw new Fail(1008, "请先缴纳设备押金");
                if (car.getIntValue("doorStatus") != 0) throw new Fail(1008, "请先锁好车门");
                if (end <= st.now() || end <= start || end - start > 12 * 3600_000L) throw new Fail(1008, "共享时间有误，最长12小时");
                if (!r.s("addressId").isEmpty()) {
                    JSONObject a = st.addresses.get(r.s("addressId"));
                    if (a == null || !r.uid().equals(a.getString("userId"))) throw new Fail(1008, "还车地址不存在");
                    car.put("backAddressId", a.getString("addressId"));
                }
                car.fluentPut("rentOutStart", start).fluentPut("rentOutEnd", end).fluentPut("parkingSubsidy", r.d("parkingSubsidy", 0))
                        .fluentPut("subsidyPerHours", r.d("subsidyPerHours", 0)).put("rentOutStatus", 1);
            } else if (status == 3) {
                if (st.shareStatus(car) == 0) throw new Fail(1008, "车辆没有审核通过");
                car.put("rentOutStatus", 3);
            } else throw new Fail(1008, "共享状态有误");
            return o("rentOutStatus", car.getIntValue("rentOutStatus"));
        });
        s.api("/rest/api/maintenance/queryByPage", r -> {
            String carId = car(st, r).getString("id");
            return o("maintenancePage", State.page(State.list(State.newest(st.maintenance), m -> carId.equals(m.getString("carId")), m -> m), r));
        });
        s.api("/rest/api/vehicles/pageOwnerTrip", r -> {
            return o("page", State.page(State.list(State.newest(st.trips.values()), t -> r.uid().equals(t.getString("carOwner")), st::tripItem), r));
        });
        s.pub("/rest/api/carowner/profileMonthRank", r -> rank(st, "leaseProfit", 1));
        s.pub("/rest/api/carowner/leaseTimeMonthRank", r -> rank(st, "leaseHours", 0));

        // ---- owner money ----
        s.api("/rest/api/account/withdraw", r -> {
            double amt = r2(r.d("amount", 0));
            if (amt <= 0 || amt > r.user.getDoubleValue("profit")) throw new Fail(400, "提现金额超出可提现收益");
            r.user.put("profit", r2(r.user.getDoubleValue("profit") - amt));
            st.log(r.uid(), 5, -amt);
            return RiderApi.record(st, r, "withdraw", o("amount", amt, "logonId", r.s("logonId")));
        });
        RiderApi.payOrders(s, st, "orderDeviceDeposit", r -> {
            if (st.enoughDevice(r.user) == 1) throw new Fail(400, "设备押金已缴纳");
            return st.newPayment("deviceDeposit", r.uid(), r2(st.cfg("deviceDeposit", 300) - r.user.getDoubleValue("deviceDeposit")), null);
        });
        s.api("/rest/api/account/withdrawDeviceDeposit", r -> {
            JSONObject car = st.ownerCar(r.uid());
            if (st.enoughDevice(r.user) != 1) throw new Fail(400, "没有可退的设备押金");
            if (car != null && (st.shareStatus(car) == 1 || busyTrip(st, car) != null)) throw new Fail(400, "请先结束共享");
            st.log(r.uid(), 9, r.user.getDoubleValue("deviceDeposit"));
            r.user.put("deviceDeposit", 0.0);
            return null;
        });

        // ---- owner registration ----
        s.api("/rest/api/registCar", r -> {
            JSONObject car = st.ownerCar(r.uid());
            if (car == null) {
                car = o("id", st.id("C"), "owner", r.uid(), "carType", "0", "carImg", "/static/img/owner_car.png", "seatNumber", 5,
                        "lat", st.cfg("centerLat", 39.91) + (st.rnd.nextDouble() - 0.5) * 0.02, "lgt", st.cfg("centerLng", 116.40) + (st.rnd.nextDouble() - 0.5) * 0.02,
                        "quantity", 1.0, "endurance", 300, "timeExpenses", st.cfg("ownerTimeExpenses", 0.2), "kilometreExpenses", st.cfg("ownerKilometreExpenses", 0.8),
                        "insuranceAmount", 0, "rentOutStatus", 0, "doorStatus", 0, "parkedSince", st.now());
                st.cars.put(car.getString("id"), car);
            }
            car.fluentPut("plateNumber", r.need("plateNumber")).fluentPut("carModel", r.need("carModel")).fluentPut("ownerName", r.s("owner"))
                    .fluentPut("regDate", r.s("regDate")).fluentPut("mileage", r.s("mileage")).fluentPut("regAddress", r.s("address"))
                    .put("location", r.s("parkingAddress").isEmpty() ? r.s("address") : r.s("parkingAddress"));
            r.user.fluentPut("realname", r.need("realname")).fluentPut("cardNum", r.s("cardNum")).put("updateTime", st.now());
            return null;
        });
        s.api("/rest/api/image/identiCarOwner", r -> {
            JSONObject d = st.docs.computeIfAbsent(r.uid(), k -> new JSONObject());
            for (String k : new String[]{"idimgOne", "idimgTwo", "permitOne", "permitTwo"})
                if (!r.s(k).isEmpty()) d.put(k, st.saveFile(r.s(k), r.s(k + "Ext")));
            return null;
        });
        s.api("/rest/api/identiCarOwner", r -> {
            JSONObject d = st.docs.getOrDefault(r.uid(), new JSONObject());
            JSONObject v = o("idimgOne", d.containsKey("idimgOne"), "idimgTwo", d.containsKey("idimgTwo"),
                    "drivingPermitOne", d.containsKey("permitOne"), "drivingPermitTwo", d.containsKey("permitTwo"));
            int status = r.user.getIntValue("carownerStatus");
            if (!v.containsValue(false) && st.ownerCar(r.uid()) != null && status != 1 && status != 2)
                r.user.fluentPut("isCarowner", 1).fluentPut("carownerStatus", 1).put("ownerApproveAt", st.now() + (long) st.cfg("approveDelayMs", 0));
            return v;
        });

        // ---- messages ----
        s.api("/rest/api/msg/queryByPage", r -> {
            List<String> types = List.of(r.s("messageTypes").split(","));
            return o("messagePage", State.page(State.list(State.newest(st.messages), m -> visible(m, r.uid())
                    && (r.s("userType").isEmpty() || r.s("userType").equals(m.getString("userType")))
                    && (r.s("messageTypes").isEmpty() || types.contains(m.getString("message_type"))), m -> pick(m, "id,message,message_type,createTime")), r),
                    "messageType", State.codes(State.MESSAGE_TYPES));
        });
        s.api("/rest/api/msg/deleteMsg", r -> mark(st, r, "deletedBy"));
        s.api("/rest/api/msg/markRead", r -> mark(st, r, "readBy"));

        // ---- address books: owner's return points and renter's long-rental delivery addresses ----
        s.api("/rest/api/backAddress/put", r -> {
            // the app sends WGS-84 (it converts the map's BD-09 point before sending)
            address(st, r, "back").fluentPut("address", r.need("address")).fluentPut("lat", r.d("lat", 0)).put("lng", r.d("lng", 0));
            return null;
        });
        s.api("/rest/api/backAddress/list", r -> o("backAddressList", book(st, r, "back", "addressId,address,lat,lng")));
        s.api("/rest/api/backAddress/del", r -> {
            JSONObject a = st.addresses.get(r.need("addressId"));
            if (a == null || !r.uid().equals(a.getString("userId"))) throw new Fail(404, "地址不存在");
            st.addresses.remove(a.getString("addressId"));
            return null;
        });
        s.api("/rest/api/useCarAddress/list", r -> o("addressList", book(st, r, "use", "addressId,linkman,phone,address")));
        s.api("/rest/api/useCarAddress/put", r -> {
            JSONObject a = address(st, r, "use").fluentPut("linkman", r.need("linkman")).fluentPut("phone", r.need("phone")).fluentPut("address", r.need("address"));
            return o("address", pick(a, "addressId,linkman,phone,address"));
        });

        // ---- long-term rental ----
        s.pub("/rest/api/longHire/list", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : st.cars.values()) {
                if (!c.containsKey("longHireType") || !match(r, "carType", c) || !match(r, "longHireType", c)
                        || !c.getString("carModel").contains(r.s("carModel"))) continue;
                StringBuilder imgs = new StringBuilder();
                for (String img : String.valueOf(c.getOrDefault("carImgs", "")).split(",")) if (!img.isEmpty()) imgs.append(imgs.length() > 0 ? "," : "").append(r.abs(img));
                l.add(pick(c, "id,carModel,plateNumber,carType,longHireType,expensesPerDay,expensesPerMonth,carDescription")
                        .fluentPut("carImgs", imgs.toString()).fluentPut("carImg", r.abs(c.getString("carImg"))));
            }
            return o("cars", State.page(l, r).get("data"));
        });
        s.api("/rest/api/longHire/reserved", r -> {
            JSONObject car = st.cars.get(r.need("carId")), a = st.addresses.get(r.s("addressId"));
            long start = r.l("startTime", 0), end = r.l("endTime", 0);
            if (car == null || !car.containsKey("longHireType")) throw new Fail(404, "车辆不存在");
            if (a == null || !r.uid().equals(a.getString("userId"))) throw new Fail(400, "请选择用车地址");
            if (end <= start || start < st.now() - 3600_000L) throw new Fail(400, "用车时间有误");
            for (JSONObject h : st.hires.values())
                if (car.getString("id").equals(h.getString("carId")) && !"4".equals(status(st, h)) && h.getLongValue("startTime") < end
                        && start < h.getLongValue("endTime")) throw new Fail(400, "该时间段车辆已被预订");
            int duration = duration(car, start, end);
            double total = r2(duration * price(car));
            JSONObject h = pick(car, "carModel,plateNumber,expensesPerDay,expensesPerMonth").fluentPut("carId", car.getString("id"))
                    .fluentPut("id", st.id("H")).fluentPut("userId", r.uid());
            h.fluentPut("linkman", a.get("linkman")).fluentPut("phone", a.get("phone")).fluentPut("address", a.get("address"))
                    .fluentPut("startTime", start).fluentPut("endTime", end).fluentPut("createTime", st.now()).fluentPut("totalDuration", String.valueOf(duration))
                    .fluentPut("totalAmount", total).fluentPut("isPay", "0").put("tripStatus", "1");
            st.hires.put(h.getString("id"), h);
            JSONObject p = st.newPayment("longHire", r.uid(), total, o("tripId", h.getString("id")));
            h.put("paymentNo", p.getString("paymentNo"));
            return o("payment", payView(p), "trip", hireView(st, h));
        });
        s.api("/rest/api/longHire/pageTrip", r -> {
            return o("page", State.page(State.list(State.newest(st.hires.values()), h -> r.uid().equals(h.getString("userId")), h -> hireView(st, h)), r));
        });
        s.api("/rest/api/longHire/queryTrip", r -> o("trip", hireView(st, hire(st, r))));
        s.api("/rest/api/longHire/cancel", r -> {
            JSONObject h = hire(st, r);
            if (!"1".equals(status(st, h))) throw new Fail(400, "订单已开始或已结束，无法取消");
            if ("1".equals(h.getString("isPay"))) {
                double paid = h.getDoubleValue("totalAmount");
                r.user.put("balance", r2(r.user.getDoubleValue("balance") + paid));
                st.log(r.uid(), 7, paid);
                h.fluentPut("isPay", "0").put("refunded", true);
            }
            for (JSONObject p : st.payments.values()) if (h.getString("id").equals(p.getString("tripId")) && p.getIntValue("isComplete") == 0) p.put("valid", 0);
            h.put("tripStatus", "4");
            return null;
        });
        s.api("/rest/api/longHire/renewal", r -> {
            JSONObject h = hire(st, r), car = st.cars.get(h.getString("carId"));
            long end = r.l("endTime", 0);
            if (!"1".equals(h.getString("isPay")) || "4".equals(status(st, h))) throw new Fail(400, "订单不能续租");
            if (end <= h.getLongValue("endTime")) throw new Fail(400, "续租时间有误");
            for (JSONObject o : st.hires.values())
                if (o != h && h.getString("carId").equals(o.getString("carId")) && !"4".equals(status(st, o)) && o.getLongValue("startTime") < end
                        && h.getLongValue("endTime") < o.getLongValue("endTime")) throw new Fail(400, "该时间段车辆已被预订");
            int duration = duration(car, h.getLongValue("startTime"), end);
            double extra = r2((duration - Integer.parseInt(h.getString("totalDuration"))) * price(car));
            if (extra <= 0) {
                h.fluentPut("endTime", end).put("totalDuration", String.valueOf(duration));
                return o("payment", null, "trip", hireView(st, h));
            }
            JSONObject p = st.newPayment("renewal", r.uid(), extra, o("tripId", h.getString("id"), "newEndTime", end, "newDuration", String.valueOf(duration)));
            return o("payment", payView(p), "trip", hireView(st, h));
        });
        RiderApi.payOrders(s, st, "vipOrderDeposit", r -> st.newPayment("vip", r.uid(), st.cfg("vipFee", 99), null));
    }

    static JSONObject car(State st, Req r) {
        JSONObject car = st.ownerCar(r.uid());
        if (car == null) throw new Fail(400, "您还没有登记车辆");
        return car;
    }

    static JSONObject busyTrip(State st, JSONObject car) { return st.busy(car.getString("id")); }

    static Object door(State st, Req r, int status) {
        JSONObject car = car(st, r);
        if (busyTrip(st, car) != null) throw new Fail(400, "车辆正在被预约或使用中，无法操作");
        car.put("doorStatus", status);
        return null;
    }

    /** Approved owners ranked by this month's profit (index 1) or leased hours (index 0). */
    static Object rank(State st, String key, int index) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject u : st.users.values())
            if (u.getIntValue("carownerStatus") == 2)
                l.add(o("headImg", u.getString("headImg"), "nickname", u.getString("nickname"), key, r2(st.monthStats(u.getString("userId"))[index])));
        l.sort((a, b) -> Double.compare(b.getDoubleValue(key), a.getDoubleValue(key)));
        return o("rankList", l);
    }

    static boolean visible(JSONObject m, String uid) {
        JSONArray del = m.getJSONArray("deletedBy");
        return (m.getString("userId") == null || uid.equals(m.getString("userId"))) && (del == null || !del.contains(uid));
    }

    static Object mark(State st, Req r, String key) {
        for (JSONObject m : st.messages)
            if (r.need("id").equals(m.getString("id")) && visible(m, r.uid())) {
                if (!m.containsKey(key)) m.put(key, new JSONArray());
                m.getJSONArray(key).add(r.uid());
                return null;
            }
        throw new Fail(404, "消息不存在");
    }

    /** The caller's address named by addressId (to update), or a new one in the given book. */
    static JSONObject address(State st, Req r, String bookName) {
        JSONObject a = st.addresses.get(r.s("addressId"));
        if (a == null || !r.uid().equals(a.getString("userId")) || !bookName.equals(a.getString("book"))) {
            if (!r.s("addressId").isEmpty()) throw new Fail(404, "地址不存在");
            a = o("addressId", st.id("A"), "userId", r.uid(), "book", bookName, "createTime", st.now());
            st.addresses.put(a.getString("addressId"), a);
        }
        return a;
    }

    static List<JSONObject> book(State st, Req r, String bookName, String fields) {
        return State.list(st.addresses.values(), a -> r.uid().equals(a.getString("userId")) && bookName.equals(a.getString("book")), a -> pick(a, fields));
    }

    static boolean match(Req r, String k, JSONObject c) { return r.s(k).isEmpty() || r.s(k).equals(c.getString(k)); }

    static boolean daily(JSONObject car) { return "0".equals(car.getString("longHireType")); }

    static double price(JSONObject car) { return Double.parseDouble(car.getString(daily(car) ? "expensesPerDay" : "expensesPerMonth")); }

    /** Whole days (daily cars) or 30-day months (monthly cars), rounded up. */
    static int duration(JSONObject car, long start, long end) {
        long unit = daily(car) ? 86400_000L : 30 * 86400_000L;
        return (int) ((end - start + unit - 1) / unit);
    }

    static JSONObject hire(State st, Req r) {
        JSONObject h = st.hires.get(r.need("tripId"));
        if (h == null || !r.uid().equals(h.getString("userId"))) throw new Fail(404, "订单不存在");
        return h;
    }

    /** Status from the clock: "4" ended/cancelled (unpaid orders lapse after 5 minutes), "2" in use, "1" booked. */
    static String status(State st, JSONObject h) {
        long now = st.now();
        if ("4".equals(h.getString("tripStatus"))) return "4";
        if ("1".equals(h.getString("isPay"))) return now >= h.getLongValue("endTime") ? "4" : now >= h.getLongValue("startTime") ? "2" : "1";
        return now - h.getLongValue("createTime") > 5 * 60_000L ? "4" : "1";
    }

    static JSONObject hireView(State st, JSONObject h) {
        return pick(h, "id,linkman,phone,address,carId,carModel,plateNumber,expensesPerDay,expensesPerMonth,totalDuration,isPay,totalAmount,"
                + "startTime,endTime,createTime,paymentNo").fluentPut("tripStatus", status(st, h));
    }

    static JSONObject payView(JSONObject p) {
        return o("paymentNo", p.getString("paymentNo"), "realPayAmount", String.format("%.2f", p.getDoubleValue("realPayAmount")));
    }
}
