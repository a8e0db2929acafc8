package com.pelbevo.stub;

import static com.pelbevo.stub.StubServer.BASE;
import static com.pelbevo.stub.StubServer.city;
import static com.pelbevo.stub.StubServer.fail;
import static com.pelbevo.stub.StubServer.ok;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the server replacement: the charter endpoints (dzzcjson/*, the charter payment orders).
 * Car types, the car catalogue, drivers and notices come from city.json (special* keys); the
 * requirements (charter orders) users send are kept in memory by phone. An order is priced when it
 * is sent: type price x cars needed for the passengers x days (x 2 with a return trip). States:
 * 0 unpaid (pay, cancel), 1 paid (delay once, refund, comment), 2 cancelled, 4 refund asked,
 * 5 delayed (refund, comment). Only the payment gateway's notice ({@link #paid}) makes an order paid;
 * the pay-order endpoints just hand out the payment order.
 */
public final class SpecialRoutes {

    private static final String[] STATE_NAMES = {"待支付", "已支付", "已取消", "", "退款审核中", "已延期"};

    /** The requirements by id, in the order they were sent. */
    static final Map<String, JSONObject> REQUIRES = new LinkedHashMap<String, JSONObject>();
    private static int nextId = 1001;

    private SpecialRoutes() {
    }

    static void register() {
        StubServer.ROUTES.put("/dzzcjson/getDzzcIndex.do", SpecialRoutes::carTypes);
        StubServer.ROUTES.put("/dzzcjson/getAllCar.do", SpecialRoutes::cars);
        StubServer.ROUTES.put("/dzzcjson/saveRequireInfo.do", SpecialRoutes::save);
        StubServer.ROUTES.put("/dzzcjson/getMyRequire.do", SpecialRoutes::mine);
        StubServer.ROUTES.put("/dzzcjson/getRequireInfo.do", SpecialRoutes::detail);
        StubServer.ROUTES.put("/dzzcjson/cancelRequire.do", SpecialRoutes::cancel);
        StubServer.ROUTES.put("/dzzcjson/applyDelayRequire.do", SpecialRoutes::delay);
        StubServer.ROUTES.put("/dzzcjson/saveRequireBack.do", SpecialRoutes::refund);
        StubServer.ROUTES.put("/dzzcjson/addRequireComment.do", SpecialRoutes::comment);
        StubServer.ROUTES.put("/dzzcjson/getCkxz.do", r -> ok(city().getJSONArray("specialPassengerNotices")));
        StubServer.ROUTES.put("/dzzcjson/getNotice.do", r -> ok(city().getJSONArray("specialBulletins")));
        StubServer.ROUTES.put("/requireUnionPay/dzzc_client_cer_zf.do", SpecialRoutes::unionPay);
        StubServer.ROUTES.put("/dzzcAli/client_zf.do", SpecialRoutes::aliPay);
        StubServer.ROUTES.put("/dzzcWeixin/client_zf.do", SpecialRoutes::weixinPay);
    }

    /** The payment gateway's notice that an unpaid order was paid: it gets its driver and car. */
    public static synchronized void paid(String requireId) throws Exception {
        JSONObject order = REQUIRES.get(requireId);
        if (order != null && order.getInt("state") == 0) {
            JSONArray drivers = city().getJSONArray("specialDrivers");
            JSONObject driver = drivers.getJSONObject(Integer.parseInt(requireId.substring(1)) % drivers.length());
            order.put("state", 1).put("driverName", driver.getString("name"))
                    .put("driverPhone", driver.getString("phone")).put("carLicense", driver.getString("license"));
        }
    }

    private static JSONObject type(String id) throws Exception {
        JSONArray types = city().getJSONArray("specialCarTypes");
        for (int i = 0; i < types.length(); i++) {
            if (types.getJSONObject(i).getString("id").equals(id)) {
                return types.getJSONObject(i);
            }
        }
        return null;
    }

    /** One page of rows as the list screens read it: data.rows and data.nextFlag. */
    private static JSONObject page(List<JSONObject> all, StubServer.Request request) throws Exception {
        int size = request.get("PageSize").isEmpty() ? 10 : Integer.parseInt(request.get("PageSize"));
        int index = request.get("PageIndex").isEmpty() ? 0 : Integer.parseInt(request.get("PageIndex"));
        JSONArray rows = new JSONArray();
        for (int i = index * size; i < Math.min(all.size(), (index + 1) * size); i++) {
            rows.put(all.get(i));
        }
        return ok(new JSONObject().put("rows", rows).put("nextFlag", (index + 1) * size < all.size() ? "Y" : "N"));
    }

    /** getDzzcIndex.do: the car types for the booking form. */
    private static JSONObject carTypes(StubServer.Request request) throws Exception {
        JSONArray types = city().getJSONArray("specialCarTypes");
        JSONArray data = new JSONArray();
        for (int i = 0; i < types.length(); i++) {
            data.put(new JSONObject().put("id", types.getJSONObject(i).getString("id"))
                    .put("name", types.getJSONObject(i).getString("name")));
        }
        return ok(data);
    }

    /** getAllCar.do: the car catalogue, paged; anyone may look (phone may be empty). */
    private static JSONObject cars(StubServer.Request request) throws Exception {
        JSONArray cars = city().getJSONArray("specialCars");
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (int i = 0; i < cars.length(); i++) {
            JSONObject car = cars.getJSONObject(i);
            all.add(new JSONObject().put("carId", car.getString("id"))
                    .put("name", car.getString("name") + " " + type(car.getString("type")).getString("name"))
                    .put("carPrice", car.getString("price"))
                    .put("carUrl", BASE + "/page/car/" + car.getString("id"))
                    .put("appImages", BASE + "/img/car" + car.getString("id") + ".png"));
        }
        return page(all, request);
    }

    /** The requirement with this id when it is the caller's, else null. */
    private static JSONObject own(StubServer.Request request) {
        JSONObject order = REQUIRES.get(request.get("requireId"));
        return order != null && !request.get("phone").isEmpty() && order.optString("phone").equals(request.get("phone"))
                ? order : null;
    }

    private static boolean blank(StubServer.Request request, String... keys) {
        for (String key : keys) {
            if (request.get(key).trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static boolean count(String value) {
        return value.matches("[1-9][0-9]{0,3}");
    }

    /** saveRequireInfo.do: a new requirement, priced at once and waiting for payment. */
    private static synchronized JSONObject save(StubServer.Request request) throws Exception {
        if (request.get("phone").isEmpty()) {
            return fail("请先登录");
        }
        boolean back = "1".equals(request.get("isNeedBack"));
        JSONObject type = type(request.get("departCarType"));
        if (type == null) {
            return fail("请选择车型");
        }
        if (blank(request, "departDate", "departTime", "departPlace", "departDeliveryPlace", "departPassenger")
                || back && blank(request, "backTime", "backPlace", "backDeliveryPlace", "backPassenger")) {
            return fail("填写不能有空");
        }
        if (!count(request.get("departPassenger")) || back && !count(request.get("backPassenger"))) {
            return fail("乘车人数有误");
        }
        int passengers = Integer.parseInt(request.get("departPassenger"));
        if (back) {
            passengers = Math.max(passengers, Integer.parseInt(request.get("backPassenger")));
        }
        int cars = (passengers + type.getInt("seats") - 1) / type.getInt("seats");
        int days = request.get("departDate").split(",").length;
        int price = Integer.parseInt(type.getString("price")) * cars * days * (back ? 2 : 1);
        String id = "Z" + nextId++;
        JSONObject order = new JSONObject().put("requireId", id).put("phone", request.get("phone")).put("state", 0)
                .put("departDate", request.get("departDate")).put("departTime", request.get("departTime"))
                .put("departPlace", request.get("departPlace"))
                .put("departDeliveryPlace", request.get("departDeliveryPlace"))
                .put("departCarTypeName", type.getString("name")).put("departPassenger", request.get("departPassenger"))
                .put("remark", request.get("remark")).put("isNeedBack", back ? "1" : "0")
                .put("backDate", back ? request.get("backDate") : "").put("backTime", back ? request.get("backTime") : "")
                .put("backPlace", back ? request.get("backPlace") : "")
                .put("backDeliveryPlace", back ? request.get("backDeliveryPlace") : "")
                .put("backPassenger", back ? request.get("backPassenger") : "")
                .put("unitPrice", type.getString("price")).put("departCarNum", String.valueOf(cars))
                .put("payPrice", String.valueOf(price)).put("routePlan", BASE + "/page/routePlan/" + id)
                .put("driverName", "").put("driverPhone", "").put("carLicense", "").put("delayed", false);
        REQUIRES.put(id, order);
        return ok(new JSONObject().put("requireId", id));
    }

    /** The requirement as getRequireInfo.do answers it, with what its state allows. */
    private static JSONObject view(JSONObject order) throws Exception {
        int state = order.getInt("state");
        JSONObject out = new JSONObject(order.toString());
        out.remove("phone");
        out.remove("state");
        out.remove("delayed");
        boolean paid = state == 1 || state == 5;
        return out.put("requireStatus", String.valueOf(state)).put("stateName", STATE_NAMES[state])
                .put("isCanPay", state == 0 ? "1" : "0")
                .put("isCanDelay", state == 1 && !order.getBoolean("delayed") ? "1" : "0")
                .put("isCanBack", paid ? "1" : "0")
                .put("isCanComment", paid && !order.has("star") ? "1" : "0")
                .put("backPrice", order.optString("backPrice")).put("backApplyTime", order.optString("backApplyTime"))
                .put("star", order.optString("star")).put("des", order.optString("des"));
    }

    /** getMyRequire.do: the caller's requirements, newest first, paged. */
    private static synchronized JSONObject mine(StubServer.Request request) throws Exception {
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (JSONObject order : REQUIRES.values()) {
            if (!request.get("phone").isEmpty() && order.getString("phone").equals(request.get("phone"))) {
                all.add(0, view(order));
            }
        }
        return page(all, request);
    }

    private static synchronized JSONObject detail(StubServer.Request request) throws Exception {
        JSONObject order = own(request);
        return order == null ? fail("订单不存在") : ok(view(order));
    }

    /** cancelRequire.do: only an unpaid order can be cancelled. */
    private static synchronized JSONObject cancel(StubServer.Request request) throws Exception {
        JSONObject order = own(request);
        if (order == null) {
            return fail("订单不存在");
        }
        if (order.getInt("state") != 0) {
            return fail("订单当前状态不能取消");
        }
        order.put("state", 2);
        return ok("");
    }

    /** applyDelayRequire.do: a paid order may move its dates once, keeping their number. */
    private static synchronized JSONObject delay(StubServer.Request request) throws Exception {
        JSONObject order = own(request);
        if (order == null) {
            return fail("订单不存在");
        }
        if (order.getInt("state") != 1 || order.getBoolean("delayed")) {
            return fail("订单当前状态不能延期");
        }
        boolean back = "1".equals(order.getString("isNeedBack"));
        if (blank(request, "departDate", "departTime") || back && blank(request, "backTime")) {
            return fail("请填写完整信息");
        }
        if (request.get("departDate").split(",").length != order.getString("departDate").split(",").length) {
            return fail("请保持修改后的发车日期数量与之前一致");
        }
        order.put("departDate", request.get("departDate")).put("departTime", request.get("departTime"))
                .put("state", 5).put("delayed", true);
        if (back) {
            order.put("backDate", request.get("backDate")).put("backTime", request.get("backTime"));
        }
        return ok("");
    }

    /** saveRequireBack.do: a paid order may ask for its money back, all of it. */
    private static synchronized JSONObject refund(StubServer.Request request) throws Exception {
        JSONObject order = own(request);
        if (order == null) {
            return fail("订单不存在");
        }
        if (order.getInt("state") != 1 && order.getInt("state") != 5) {
            return fail("订单当前状态不能退款");
        }
        if (blank(request, "backReason")) {
            return fail("退款原因不能为空");
        }
        order.put("state", 4).put("backReason", request.get("backReason")).put("backPrice", order.getString("payPrice"))
                .put("backApplyTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        return ok("");
    }

    /** addRequireComment.do: one rating (1-5) and text per paid order. */
    private static synchronized JSONObject comment(StubServer.Request request) throws Exception {
        JSONObject order = own(request);
        if (order == null) {
            return fail("订单不存在");
        }
        if (order.getInt("state") != 1 && order.getInt("state") != 5 || order.has("star")) {
            return fail("订单当前状态不能评价");
        }
        if (!request.get("star").matches("[1-5]") || blank(request, "des")) {
            return fail("请评分并填写评价");
        }
        order.put("star", request.get("star")).put("des", request.get("des"));
        return ok("");
    }

    /** The unpaid order a pay-order request names, or null. */
    private static JSONObject payable(StubServer.Request request) throws Exception {
        JSONObject order = own(request);
        return order != null && order.getInt("state") == 0 ? order : null;
    }

    /** requireUnionPay/dzzc_client_cer_zf.do: the UnionPay payment order number (tn). */
    private static synchronized JSONObject unionPay(StubServer.Request request) throws Exception {
        JSONObject order = payable(request);
        return order == null ? fail("订单不可支付")
                : ok(new JSONObject().put("tn", order.getString("requireId") + System.currentTimeMillis()));
    }

    /** dzzcAli/client_zf.do: the Alipay order string. */
    private static synchronized JSONObject aliPay(StubServer.Request request) throws Exception {
        JSONObject order = payable(request);
        return order == null ? fail("订单不可支付")
                : ok(new JSONObject().put("params", "out_trade_no=\"" + order.getString("requireId")
                        + "\"&subject=\"专车预订\"&total_fee=\"" + order.getString("payPrice") + "\""));
    }

    /** dzzcWeixin/client_zf.do: the WeChat prepay order for the app id the app names. */
    private static synchronized JSONObject weixinPay(StubServer.Request request) throws Exception {
        JSONObject order = payable(request);
        if (order == null) {
            return fail("订单不可支付");
        }
        String stamp = String.valueOf(System.currentTimeMillis() / 1000);
        return ok(new JSONObject().put("params", new JSONObject().put("appId", request.get("appId"))
                .put("partnerid", "special").put("prepayid", "wx" + order.getString("requireId") + stamp)
                .put("nonceStr", Long.toHexString(stamp.hashCode())).put("timeStamp", stamp)
                .put("packageStr", "Sign=WXPay")
                .put("paySign", Integer.toHexString((order.getString("requireId") + stamp).hashCode()))));
    }
}
