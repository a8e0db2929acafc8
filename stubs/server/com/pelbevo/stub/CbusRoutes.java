/*
 * Serves the custom-bus endpoints from the city.json data, keeping orders, refunds and the order
 * serial in static fields that last only as long as the JVM. Each newjson route takes the ORDERS
 * lock, loads the seeded orders on its first call, and turns a Refusal into a fail reply carrying
 * its message. An order starts at status 1, or at status 2 for staff bookings. It moves from 1 to
 * 2 only through paid(String) or by being removed by closeOrder. Refunds add dates to the
 * passenger's refunded array and a row to REFUNDS. Ride dates are worked out from today on each
 * call, so the same data gives different periods on different days.
 */
package com.pelbevo.stub;

import com.pelbevo.stub.StubServer.Request;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the server replacement: the custom-bus endpoints (newjson/*, the custom-bus payment orders).
 * Lines, schedules, notices and messages come from city.json (cbus* keys); orders and refunds are kept in
 * memory, the seeded unpaid orders of city.json being their first state. Only a test's own call ({@link #paid})
 * makes an order paid.
 * A schedule's ride period starts "start" days from today ("mode" 0: on the next Monday from there) and
 * lasts "days" days; its rest days are the period's days on "restWeekdays" (1 Monday .. 7 Sunday).
 */
public final class CbusRoutes {

    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private static final Map<String, JSONObject> ORDERS = new LinkedHashMap<String, JSONObject>();
    private static final List<JSONObject> REFUNDS = new ArrayList<JSONObject>();
    private static int serial = 100;
    private static boolean seeded;

    private CbusRoutes() {
    }

    static void register() {
        route("getIndex.do", CbusRoutes::index);
        route("getStationLineInfo.do", CbusRoutes::lineInfo);
        route("orderPrice.do", r -> StubServer.ok(new JSONObject().put("price", money(price(r)))
                .put("singlePrice", schedule(r.get("stationLineId")).getString("price"))));
        route("orderSave.do", CbusRoutes::orderSave);
        // The tn returned is the order id itself, not a transaction number issued by a payment
        // gateway; nothing here talks to a payment service.
        StubServer.ROUTES.put("/unionPay/client_cer_zf.do", r -> StubServer.ok(new JSONObject()
                .put("tn", unpaid(r).getString("orderId"))));
        StubServer.ROUTES.put("/ali/client_zf.do", CbusRoutes::aliOrder);
        StubServer.ROUTES.put("/dzgjWeixin/client_zf.do", CbusRoutes::wxOrder);
        route("myOrder.do", CbusRoutes::myOrder);
        route("myOrderInfo.do", CbusRoutes::orderInfo);
        route("closeOrder.do", CbusRoutes::closeOrder);
        route("applyBack.do", CbusRoutes::applyBack);
        route("backPrice.do", r -> StubServer.ok(new JSONObject().put("price", money(refund(r, false)))));
        route("orderBackClientSave.do", r -> {
            refund(r, true);
            return StubServer.ok(new JSONObject()).put("resultDes", "退款申请已提交，请等待审核");
        });
        route("backOrder.do", CbusRoutes::backOrder);
        route("needbackSave.do", CbusRoutes::survey);
        route("getNotice.do", r -> StubServer.ok(StubServer.city().getJSONArray("cbusNotices")));
        route("getCkxz.do", r -> StubServer.ok(StubServer.city().getJSONArray("cbusPassengerNotices")));
        route("messageBoard.do", CbusRoutes::messageBoard);
        route("messageAdd.do", CbusRoutes::messageAdd);
    }

    private static void route(String name, StubServer.Endpoint endpoint) {
        StubServer.ROUTES.put("/newjson/" + name, request -> {
            synchronized (ORDERS) {
                try {
                    seed();
                    return endpoint.answer(request);
                } catch (Refusal refusal) {
                    return StubServer.fail(refusal.getMessage());
                }
            }
        });
    }

    /** A request the server turns down with a message. */
    private static final class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    private static void check(boolean ok, String message) {
        if (!ok) {
            throw new Refusal(message);
        }
    }

    // ---------------------------------------------------------------- lines and dates

    /** The schedule (one child of a line group) with this id, with its group under "group". */
    static JSONObject schedule(String id) throws Exception {
        JSONArray groups = StubServer.city().getJSONArray("cbusLines");
        for (int i = 0; i < groups.length(); i++) {
            JSONArray schedules = groups.getJSONObject(i).getJSONArray("schedules");
            for (int j = 0; j < schedules.length(); j++) {
                if (schedules.getJSONObject(j).getString("id").equals(id)) {
                    return new JSONObject(schedules.getJSONObject(j).toString()).put("group", groups.getJSONObject(i));
                }
            }
        }
        throw new Refusal("线路不存在");
    }

    static LocalDate first(JSONObject schedule) throws Exception {
        LocalDate start = LocalDate.now().plusDays(schedule.getInt("start"));
        return "0".equals(schedule.getString("mode")) ? start.with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY)) : start;
    }

    static LocalDate last(JSONObject schedule) throws Exception {
        return first(schedule).plusDays(schedule.getInt("days") - 1);
    }

    /** The period's days that are (rest false) or are not (rest true) service days. */
    static List<String> days(JSONObject schedule, boolean rest) throws Exception {
        List<String> days = new ArrayList<String>();
        JSONArray restWeekdays = schedule.getJSONArray("restWeekdays");
        for (LocalDate day = first(schedule); !day.isAfter(last(schedule)); day = day.plusDays(1)) {
            boolean resting = false;
            for (int i = 0; i < restWeekdays.length(); i++) {
                resting |= restWeekdays.getInt(i) == day.getDayOfWeek().getValue();
            }
            if (resting == rest) {
                days.add(day.toString());
            }
        }
        return days;
    }

    private static String repeat(String value, int times) {
        String[] values = new String[times];
        Arrays.fill(values, value);
        return String.join(",", values);
    }

    private static JSONObject index(Request r) throws Exception {
        JSONArray answer = new JSONArray();
        JSONArray groups = StubServer.city().getJSONArray("cbusLines");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            if (!String.valueOf(group.getInt("open")).equals(r.get("state"))) {
                continue;
            }
            JSONArray rows = new JSONArray();
            JSONArray schedules = group.getJSONArray("schedules");
            for (int j = 0; j < schedules.length(); j++) {
                JSONObject s = schedules.getJSONObject(j);
                if (s.getString("type").equals(r.get("type"))) {
                    rows.put(new JSONObject().put("id", s.getString("id")).put("departureTime", s.getString("departureTime"))
                            .put("price", s.getString("price")).put("onStation", s.getString("onStation"))
                            .put("offStation", s.getString("offStation")));
                }
            }
            if (rows.length() > 0) {
                answer.put(new JSONObject().put("lineId", group.getString("lineId")).put("startName", group.getString("startName"))
                        .put("endName", group.getString("endName")).put("lineNum", group.getString("lineNum")).put("data", rows));
            }
        }
        check(answer.length() > 0, "暂无线路");
        return StubServer.ok(answer);
    }

    private static String imageUrl(JSONObject s) throws Exception {
        return s.getString("image").isEmpty() ? "" : StubServer.BASE + "/page/" + s.getString("image") + ".html";
    }

    private static JSONObject lineInfo(Request r) throws Exception {
        JSONObject s = schedule(r.get("stationLineId"));
        JSONObject group = s.getJSONObject("group");
        int times = s.getString("departureTime").split(",").length;
        JSONObject line = new JSONObject().put("stationLineId", s.getString("id")).put("saddle", "")
                .put("departureTime", s.getString("departureTime")).put("roleTime", s.getString("roleTime"))
                .put("price", s.getString("price")).put("lineNum", group.getString("lineNum"))
                .put("distance", s.getString("distance")).put("startName", group.getString("startName"))
                .put("endName", group.getString("endName")).put("onStation", s.getString("onStation"))
                .put("offStation", s.getString("offStation")).put("mapImage", "").put("streeImage", "")
                .put("imageUrl", imageUrl(s)).put("androidDes", s.getString("onStation") + " → " + s.getString("offStation"))
                .put("restList", String.join(",", days(s, true))).put("state", s.getString("mode"))
                .put("type", s.getString("type"));
        return StubServer.ok(new JSONObject().put("startDate", repeat(first(s).toString(), times))
                .put("endDate", repeat(last(s).toString(), times)).put("stationLineJson", line));
    }

    // ---------------------------------------------------------------- booking

    private static String money(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }

    private static List<String> list(String joined) {
        List<String> list = new ArrayList<String>();
        for (String item : joined.split(",")) {
            if (!item.trim().isEmpty()) {
                list.add(item.trim());
            }
        }
        return list;
    }

    /** The ride days of a booking: the chosen dates (mode 1, each a service day) or the whole period. */
    private static List<String> rideDays(JSONObject s, String dateList) throws Exception {
        if (!"1".equals(s.getString("mode"))) {
            return days(s, false);
        }
        List<String> dates = list(dateList);
        check(!dates.isEmpty(), "请选择乘车日期");
        List<String> service = days(s, false);
        for (String date : dates) {
            check(service.contains(date) && LocalDate.parse(date).isAfter(LocalDate.now()), "所选日期" + date + "不发车");
        }
        return dates;
    }

    /** orderPrice.do: unit price × passengers × ride days. */
    private static BigDecimal price(Request r) throws Exception {
        check(!r.get("phone").isEmpty(), "请先登录");
        JSONObject s = schedule(r.get("stationLineId"));
        int num = r.get("num").matches("[1-5]") ? Integer.parseInt(r.get("num")) : 0;
        check(num > 0, "乘客人数应为1至5人");
        return new BigDecimal(s.getString("price")).multiply(BigDecimal.valueOf((long) num * rideDays(s, r.get("dateList")).size()));
    }

    private static JSONObject orderSave(Request r) throws Exception {
        BigDecimal total = price(r);
        JSONObject s = schedule(r.get("stationLineId"));
        int num = Integer.parseInt(r.get("num"));
        String[] names = r.get("names").split(",", -1);
        String[] phones = r.get("phones").split(",", -1);
        String[] stops = r.get("lineNames").split(",", -1);
        String[] codes = r.get("userNumber").split(",", -1);
        boolean staff = "1".equals(r.get("userType"));
        check(phones.length == num && stops.length == num, "乘客信息不完整");
        check(Arrays.asList(s.getString("departureTime").split(",")).contains(r.get("time")), "请选择发车时间");
        check(new java.util.HashSet<String>(Arrays.asList(phones)).size() == num, "不能存在相同的手机号码");
        JSONArray passengers = new JSONArray();
        for (int i = 0; i < num; i++) {
            String who = staff ? (i < codes.length ? codes[i] : "") : (i < names.length ? names[i] : "");
            check(!who.trim().isEmpty(), staff ? "职工编号不能为空" : "姓名不能为空");
            check(phones[i].matches("1\\d{10}"), "手机号码" + phones[i] + "有误");
            check(Arrays.asList(s.getString("onStation").split(",")).contains(stops[i]), "上车站点有误");
            passengers.put(new JSONObject().put("name", staff ? "" : names[i]).put("userNumber", staff ? codes[i] : "")
                    .put("phone", phones[i]).put("address", stops[i]));
        }
        JSONObject order = new JSONObject().put("orderId", "C" + (LocalDate.now().toString().replace("-", "")) + (++serial))
                .put("phone", r.get("phone")).put("schedule", s.getString("id")).put("time", r.get("time"))
                .put("status", staff ? "2" : "1").put("userType", staff ? "1" : "0").put("orderDate", LocalDateTime.now().format(MINUTE))
                .put("total", money(total)).put("passengers", passengers);
        List<String> days = rideDays(s, r.get("dateList"));
        for (int i = 0; i < passengers.length(); i++) {
            passengers.getJSONObject(i).put("orderUserId", order.getString("orderId") + "-" + (i + 1))
                    .put("dates", new JSONArray(days)).put("refunded", new JSONArray());
        }
        ORDERS.put(order.getString("orderId"), order);
        return StubServer.ok(new JSONObject().put("orderId", order.getString("orderId")));
    }

    /** The seeded orders of city.json, once. */
    private static void seed() throws Exception {
        if (seeded) {
            return;
        }
        seeded = true;
        JSONArray seeds = StubServer.city().getJSONArray("cbusOrders");
        for (int i = 0; i < seeds.length(); i++) {
            JSONObject order = new JSONObject(seeds.getJSONObject(i).toString());
            JSONObject s = schedule(order.getString("schedule"));
            List<String> days = days(s, false).subList(0, order.getInt("days"));
            JSONArray passengers = order.getJSONArray("passengers");
            for (int j = 0; j < passengers.length(); j++) {
                passengers.getJSONObject(j).put("orderUserId", order.getString("orderId") + "-" + (j + 1))
                        .put("userNumber", "").put("dates", new JSONArray(days)).put("refunded", new JSONArray());
            }
            order.put("userType", "0").put("total", money(new BigDecimal(s.getString("price"))
                    .multiply(BigDecimal.valueOf((long) days.size() * passengers.length()))));
            ORDERS.put(order.getString("orderId"), order);
        }
    }

    private static List<String> strings(JSONArray array) throws Exception {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    // ---------------------------------------------------------------- payment orders

    /** The payment's notice that an unpaid order was paid; only tests call it. */
    public static void paid(String orderId) throws Exception {
        synchronized (ORDERS) {
            seed();
            ORDERS.get(orderId).put("status", "2");
        }
    }

    /** The caller's order, which must still be waiting for payment. */
    private static JSONObject unpaid(Request r) throws Exception {
        synchronized (ORDERS) {
            seed();
            JSONObject order = ORDERS.get(r.get("orderId"));
            check(order != null && order.getString("phone").equals(r.get("phone")), "订单不存在");
            check("1".equals(order.getString("status")), "订单已支付或已关闭");
            return order;
        }
    }

    private static JSONObject aliOrder(Request r) throws Exception {
        try {
            JSONObject order = unpaid(r);
            // The order string uses a fixed partner id, and its sign is the order id rather than
            // an RSA signature over the string. A real payment SDK would reject it; the app only
            // gets something well formed to hand on.
            String info = "partner=\"2088000000000000\"&out_trade_no=\"" + order.getString("orderId") + "\"&subject=\"定制巴士车票\""
                    + "&total_fee=\"" + order.getString("total") + "\"&notify_url=\"" + StubServer.BASE + "/ali/notify.do\"";
            return StubServer.ok(new JSONObject().put("params", info + "&sign=\"" + order.getString("orderId") + "\"&sign_type=\"RSA\""));
        } catch (Refusal refusal) {
            return StubServer.fail(refusal.getMessage());
        }
    }

    private static JSONObject wxOrder(Request r) throws Exception {
        try {
            JSONObject order = unpaid(r);
            String stamp = String.valueOf(System.currentTimeMillis() / 1000);
            String prepay = "wx" + order.getString("orderId");
            // The prepay id, nonce and paySign are built from the order id and the current second,
            // not from a payment service's prepay call or a signature. They are fixed in shape
            // only, so only code that does not verify them accepts them.
            return StubServer.ok(new JSONObject().put("params", new JSONObject().put("partnerid", "1900000109")
                    .put("prepayid", prepay).put("nonceStr", stamp).put("timeStamp", stamp)
                    .put("packageStr", "Sign=WXPay").put("paySign", prepay + stamp)));
        } catch (Refusal refusal) {
            return StubServer.fail(refusal.getMessage());
        }
    }

    // ---------------------------------------------------------------- orders

    private static JSONObject order(Request r) throws Exception {
        JSONObject order = ORDERS.get(r.get("orderId"));
        check(order != null && order.getString("phone").equals(r.get("phone")), "订单不存在");
        return order;
    }

    /** A passenger's dates that can still be refunded: after today and not refunded yet. */
    private static List<String> refundable(JSONObject passenger) throws Exception {
        List<String> dates = strings(passenger.getJSONArray("dates"));
        dates.removeAll(strings(passenger.getJSONArray("refunded")));
        dates.removeIf(date -> !LocalDate.parse(date).isAfter(LocalDate.now()));
        return dates;
    }

    private static JSONObject myOrder(Request r) throws Exception {
        check(!r.get("phone").isEmpty(), "请先登录");
        JSONArray rows = new JSONArray();
        List<JSONObject> orders = new ArrayList<JSONObject>(ORDERS.values());
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject order = orders.get(i);
            if (order.getString("phone").equals(r.get("phone")) && order.getString("status").equals(r.get("status"))) {
                JSONObject group = schedule(order.getString("schedule")).getJSONObject("group");
                rows.put(new JSONObject().put("stationLineId", order.getString("schedule"))
                        .put("startName", group.getString("startName")).put("endName", group.getString("endName"))
                        .put("orderDate", order.getString("orderDate")).put("canPay", "1".equals(order.getString("status")) ? "1" : "0")
                        .put("totalPrice", order.getString("total")).put("status", order.getString("status"))
                        .put("orderId", order.getString("orderId")));
            }
        }
        check(rows.length() > 0, "没有订单");
        return StubServer.ok(new JSONObject().put("orderArray", rows));
    }

    private static JSONObject orderInfo(Request r) throws Exception {
        JSONObject order = order(r);
        JSONObject s = schedule(order.getString("schedule"));
        JSONObject group = s.getJSONObject("group");
        boolean paid = "2".equals(order.getString("status"));
        boolean refund = !paid;
        JSONArray users = new JSONArray();
        JSONArray passengers = order.getJSONArray("passengers");
        for (int i = 0; i < passengers.length(); i++) {
            JSONObject p = passengers.getJSONObject(i);
            List<String> dates = strings(p.getJSONArray("dates"));
            refund |= paid && !refundable(p).isEmpty();
            users.put(new JSONObject().put("orderUserId", p.getString("orderUserId")).put("phone", p.getString("phone"))
                    .put("name", p.getString("name")).put("userNumber", p.getString("userNumber"))
                    .put("address", p.getString("address")).put("dateList", String.join(",", dates))
                    .put("startTime", dates.get(0)).put("endTime", dates.get(dates.size() - 1))
                    .put("code", paid ? p.getString("orderUserId") : "").put("userType", order.getString("userType")));
        }
        List<String> first = strings(passengers.getJSONObject(0).getJSONArray("dates"));
        JSONObject line = new JSONObject().put("stationLineId", s.getString("id")).put("departureTime", order.getString("time"))
                .put("lineNum", group.getString("lineNum")).put("startName", group.getString("startName"))
                .put("endName", group.getString("endName")).put("mapImage", "").put("streeImage", "").put("androidDes", "")
                .put("imageUrl", imageUrl(s)).put("onStation", s.getString("onStation")).put("offStation", s.getString("offStation"))
                .put("state", s.getString("mode")).put("userArray", users);
        return StubServer.ok(new JSONObject().put("orderJson", new JSONObject().put("refund", refund ? "1" : "0")
                .put("totalPrice", order.getString("total")).put("singlePrice", s.getString("price"))
                .put("days", String.valueOf(first.size())).put("num", String.valueOf(passengers.length()))
                .put("status", order.getString("status")).put("orderDate", order.getString("orderDate"))
                .put("orderId", order.getString("orderId")).put("startDate", first.get(0)).put("stationLineJson", line)));
    }

    private static JSONObject closeOrder(Request r) throws Exception {
        JSONObject order = order(r);
        check("1".equals(order.getString("status")), "已支付的订单不能删除");
        ORDERS.remove(order.getString("orderId"));
        return StubServer.ok(new JSONObject());
    }

    // ---------------------------------------------------------------- refunds

    private static JSONObject paid(Request r) throws Exception {
        JSONObject order = order(r);
        check("2".equals(order.getString("status")), "订单未支付，不能退款");
        return order;
    }

    private static JSONObject applyBack(Request r) throws Exception {
        JSONObject order = paid(r);
        JSONObject s = schedule(order.getString("schedule"));
        JSONObject group = s.getJSONObject("group");
        JSONArray users = new JSONArray();
        JSONArray passengers = order.getJSONArray("passengers");
        for (int i = 0; i < passengers.length(); i++) {
            JSONObject p = passengers.getJSONObject(i);
            List<String> dates = strings(p.getJSONArray("dates"));
            List<String> open = refundable(p);
            users.put(new JSONObject().put("orderUserId", p.getString("orderUserId")).put("phone", p.getString("phone"))
                    .put("name", p.getString("name")).put("address", p.getString("address"))
                    .put("dateList", String.join(",", open)).put("startTime", dates.get(0))
                    .put("endTime", dates.get(dates.size() - 1)).put("startDate", dates.get(0))
                    .put("price", money(new BigDecimal(s.getString("price")).multiply(BigDecimal.valueOf(open.size())))));
        }
        JSONObject line = new JSONObject().put("stationLineId", s.getString("id")).put("startName", group.getString("startName"))
                .put("endName", group.getString("endName")).put("state", s.getString("mode")).put("userArray", users);
        return StubServer.ok(new JSONObject().put("orderJson", new JSONObject().put("stationLineId", s.getString("id"))
                .put("totalPrice", order.getString("total")).put("days", String.valueOf(strings(passengers.getJSONObject(0)
                        .getJSONArray("dates")).size())).put("num", String.valueOf(passengers.length()))
                .put("status", order.getString("status")).put("orderDate", order.getString("orderDate"))
                .put("orderId", order.getString("orderId")).put("stationLineJson", line)));
    }

    /** backPrice.do / orderBackClientSave.do: the refund of a passenger's chosen (mode 1) or remaining days. */
    private static BigDecimal refund(Request r, boolean save) throws Exception {
        JSONObject order = paid(r);
        JSONObject s = schedule(order.getString("schedule"));
        check(!r.get("reason").trim().isEmpty(), "退款原因不能为空");
        JSONObject passenger = null;
        JSONArray passengers = order.getJSONArray("passengers");
        for (int i = 0; i < passengers.length(); i++) {
            if (passengers.getJSONObject(i).getString("orderUserId").equals(r.get("orderUserId"))) {
                passenger = passengers.getJSONObject(i);
            }
        }
        check(passenger != null, "请选择退款乘客");
        List<String> open = refundable(passenger);
        List<String> dates = "1".equals(s.getString("mode")) ? list(r.get("dateList")) : open;
        check(!dates.isEmpty(), "没有可退款的日期");
        check(open.containsAll(dates), "所选日期不能退款");
        if (save) {
            addRefund(order, passenger, dates);
            for (String date : dates) {
                passenger.getJSONArray("refunded").put(date);
            }
        }
        return new BigDecimal(s.getString("price")).multiply(BigDecimal.valueOf(dates.size()));
    }

    private static void addRefund(JSONObject order, JSONObject passenger, List<String> dates) throws Exception {
        JSONObject s = schedule(order.getString("schedule"));
        JSONObject group = s.getJSONObject("group");
        // A refund row is created with status 1, and nothing in this class ever changes it, so
        // every refund shown by backOrder stays at its first status.
        REFUNDS.add(new JSONObject().put("phone", order.getString("phone")).put("status", "1")
                .put("totalPrice", money(new BigDecimal(s.getString("price")).multiply(BigDecimal.valueOf(dates.size()))))
                .put("orderBackId", "B" + order.getString("orderId").substring(1) + (REFUNDS.size() + 1))
                .put("userName", passenger.getString("name")).put("orderId", order.getString("orderId"))
                .put("orderDate", LocalDateTime.now().format(MINUTE)).put("startName", group.getString("startName"))
                .put("endName", group.getString("endName")).put("startTime", dates.get(0)).put("endTime", dates.get(dates.size() - 1))
                .put("dateList", String.join(",", dates)).put("state", s.getString("mode")));
    }

    private static JSONObject backOrder(Request r) throws Exception {
        check(!r.get("phone").isEmpty(), "请先登录");
        JSONArray rows = new JSONArray();
        for (int i = REFUNDS.size() - 1; i >= 0; i--) {
            if (REFUNDS.get(i).getString("phone").equals(r.get("phone"))) {
                rows.put(REFUNDS.get(i));
            }
        }
        check(rows.length() > 0, "没有订单");
        return StubServer.ok(new JSONObject().put("orderBackArray", rows));
    }

    // ---------------------------------------------------------------- survey and message board

    private static JSONObject survey(Request r) throws Exception {
        check(!r.get("homeArea").isEmpty() && !r.get("workArea").isEmpty(), "请选择家和单位所在区域");
        check(r.get("wayType").matches("[123]") && r.get("tripWay").matches("[1-4]"), "请选择出行方式");
        check(!r.get("wayType").matches("[13]") || !r.get("morningTime").isEmpty(), "请选择出行时间");
        check(!r.get("wayType").matches("[23]") || !r.get("nightTime").isEmpty(), "请选择出行时间");
        // Only the form is validated; the survey answers are neither stored nor returned.
        return StubServer.ok(new JSONObject()).put("resultDes", "提交成功，感谢您参与出行调查");
    }

    private static JSONObject messageBoard(Request r) throws Exception {
        JSONArray all = StubServer.city().getJSONArray("cbusMessages");
        int size = r.get("PageSize").matches("\\d+") ? Math.max(1, Integer.parseInt(r.get("PageSize"))) : 10;
        int page = r.get("PageIndex").matches("\\d+") ? Integer.parseInt(r.get("PageIndex")) : 0;
        JSONArray rows = new JSONArray();
        for (int i = page * size; i < Math.min(all.length(), (page + 1) * size); i++) {
            JSONObject m = all.getJSONObject(i);
            rows.put(new JSONObject().put("userName", m.getString("userName")).put("questionContent", m.getString("questionContent"))
                    .put("answerContent", m.getString("answerContent")).put("makeTimeFormat", m.getString("makeTime")));
        }
        return StubServer.ok(new JSONObject().put("rows", rows).put("nextFlag", (page + 1) * size < all.length() ? "Y" : "N"));
    }

    /** messageAdd.do: a new message waits for review before the board shows it. */
    private static JSONObject messageAdd(Request r) throws Exception {
        check(!r.get("phone").isEmpty(), "请先登录");
        String content = r.get("content").trim();
        check(!content.isEmpty(), "输入不能为空");
        check(content.length() <= 200, "内容不能大于200个字符");
        // The message passes the checks but is not stored anywhere. messageBoard reads only
        // city.json's cbusMessages, so an added message never appears, whatever review might
        // follow.
        return StubServer.ok(new JSONObject());
    }
}
