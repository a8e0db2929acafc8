package com.pelbevo.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the server replacement: the travel endpoints (lxs/json/*). Agencies, lines, stations,
 * piers, ships, ads, ticket stock, passenger notice and contact come from city.json (travel* keys);
 * orders and added comments are kept in memory. Payments go to a billing stand-in that answers
 * "unpaid" unless a test sets {@link #billing} to "paid".
 */
public final class TravelRoutes {

    /** The billing service's answer for an order whose payment was started: "unpaid" or "paid". */
    public static volatile String billing = "unpaid";

    private static final String PATH = "/lxs/json/";
    private static final Map<String, JSONObject> ORDERS = new LinkedHashMap<String, JSONObject>();
    private static List<JSONObject> comments;
    private static int sequence;

    private TravelRoutes() {
    }

    static void register() {
        StubServer.ROUTES.put(PATH + "getIndexAd.do", TravelRoutes::index);
        StubServer.ROUTES.put(PATH + "getAllLine.do", TravelRoutes::lines);
        StubServer.ROUTES.put(PATH + "getLineInfoById.do", TravelRoutes::lineInfo);
        StubServer.ROUTES.put(PATH + "getStationInfoById.do", TravelRoutes::station);
        StubServer.ROUTES.put(PATH + "getCommentByLineId.do", TravelRoutes::commentList);
        StubServer.ROUTES.put(PATH + "addLineComment.do", TravelRoutes::addComment);
        StubServer.ROUTES.put(PATH + "getOrderedNumByDateAndLine.do", TravelRoutes::ticketStock);
        StubServer.ROUTES.put(PATH + "lineOrderSave.do", TravelRoutes::saveOrder);
        StubServer.ROUTES.put(PATH + "myOrder.do", TravelRoutes::myOrders);
        StubServer.ROUTES.put(PATH + "myOrderInfo.do", TravelRoutes::orderInfo);
        StubServer.ROUTES.put(PATH + "checkAppOrder.do", TravelRoutes::orderInfo);
        StubServer.ROUTES.put(PATH + "closeOrder.do", TravelRoutes::closeOrder);
        StubServer.ROUTES.put(PATH + "saveBackOrder.do", TravelRoutes::refund);
        StubServer.ROUTES.put(PATH + "orderPay.do", TravelRoutes::pay);
        StubServer.ROUTES.put(PATH + "getCkxz.do", r -> StubServer.ok(StubServer.city().getJSONArray("travelNotice")));
        StubServer.ROUTES.put(PATH + "contactUs.do", r -> StubServer.ok(StubServer.city().getJSONObject("travelContact")));
    }

    private static String image(String name) {
        return StubServer.BASE + "/img/" + name + ".png";
    }

    private static JSONObject find(String key, String id) throws Exception {
        JSONArray all = StubServer.city().getJSONArray(key);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** One page of rows with the paging keys the list screens read (PageIndex from 0). */
    private static JSONObject page(List<JSONObject> rows, StubServer.Request request) throws Exception {
        int size = request.get("PageSize").isEmpty() ? 10 : Integer.parseInt(request.get("PageSize"));
        int index = request.get("PageIndex").isEmpty() ? 0 : Integer.parseInt(request.get("PageIndex"));
        JSONArray out = new JSONArray();
        for (int i = index * size; i < Math.min(rows.size(), (index + 1) * size); i++) {
            out.put(rows.get(i));
        }
        return StubServer.ok(new JSONObject().put("rows", out)
                .put("nextFlag", (index + 1) * size < rows.size() ? "Y" : "N"));
    }

    private static JSONObject index(StubServer.Request request) throws Exception {
        JSONArray ads = new JSONArray();
        JSONArray source = StubServer.city().getJSONArray("travelAds");
        for (int i = 0; i < source.length(); i++) {
            JSONObject ad = source.getJSONObject(i);
            ads.put(new JSONObject().put("id", ad.getString("id")).put("url", ad.getString("link"))
                    .put("image", image("travelad" + ad.getString("id"))));
        }
        JSONArray agencies = new JSONArray();
        source = StubServer.city().getJSONArray("travelAgencies");
        for (int i = 0; i < source.length(); i++) {
            JSONObject agency = source.getJSONObject(i);
            agencies.put(new JSONObject().put("id", agency.getString("id")).put("name", agency.getString("name"))
                    .put("image", image("agency" + agency.getString("id"))));
        }
        return StubServer.ok(new JSONObject().put("image", ads).put("travelAgency", agencies));
    }

    /** Tickets of a line taken by orders that still hold them (not cancelled or refunded), on one date or all. */
    private static synchronized int taken(String lineId, String date) throws Exception {
        int taken = 0;
        for (JSONObject order : ORDERS.values()) {
            int status = order.getInt("status");
            if (order.getString("lineId").equals(lineId) && (date == null || order.getString("orderDate").equals(date))
                    && status != 4 && status != 5 && status != 6) {
                taken += order.getInt("num");
            }
        }
        return taken;
    }

    private static JSONObject lines(StubServer.Request request) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        JSONArray source = StubServer.city().getJSONArray("travelLines");
        for (int i = 0; i < source.length(); i++) {
            JSONObject line = source.getJSONObject(i);
            if (line.getString("agencyId").equals(request.get("travelAgencyId"))) {
                rows.add(new JSONObject().put("id", line.getString("id")).put("name", line.getString("name"))
                        .put("image", image("line" + line.getString("id"))).put("priceDes", line.getString("priceDes"))
                        .put("orderNum", line.getInt("sold") + taken(line.getString("id"), null)));
            }
        }
        return page(rows, request);
    }

    private static synchronized List<JSONObject> comments(String lineId) throws Exception {
        if (comments == null) {
            comments = new ArrayList<JSONObject>();
            JSONArray seed = StubServer.city().getJSONArray("travelComments");
            for (int i = 0; i < seed.length(); i++) {
                comments.add(seed.getJSONObject(i));
            }
        }
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject comment : comments) {
            if (comment.getString("lineId").equals(lineId)) {
                out.add(0, comment); // newest first
            }
        }
        return out;
    }

    private static JSONObject lineInfo(StubServer.Request request) throws Exception {
        JSONObject line = find("travelLines", request.get("lineId"));
        if (line == null) {
            return StubServer.fail("线路不存在");
        }
        JSONArray stations = new JSONArray();
        for (int i = 0; i < line.getJSONArray("stations").length(); i++) {
            JSONObject station = find("travelStations", line.getJSONArray("stations").getString(i));
            stations.put(new JSONObject().put("id", station.getString("id")).put("name", station.getString("name"))
                    .put("sort", i + 1));
        }
        List<JSONObject> list = comments(line.getString("id"));
        int[] count = new int[6];
        int sum = 0;
        for (JSONObject comment : list) {
            count[comment.getInt("score")]++;
            sum += comment.getInt("score");
        }
        int total = list.size();
        JSONObject scale = new JSONObject();
        String[] keys = { "", "onescore", "twoscore", "threescore", "fourscore", "fivescore" };
        for (int star = 1; star <= 5; star++) {
            scale.put(keys[star], total == 0 ? "0" : String.format(Locale.ROOT, "%.1f", count[star] * 100.0 / total));
        }
        return StubServer.ok(new JSONObject().put("id", line.getString("id")).put("totalComment", total)
                .put("loginWharfName", find("travelPiers", line.getString("loginWharf")).getString("name"))
                .put("logoutWharfName", find("travelPiers", line.getString("logoutWharf")).getString("name"))
                .put("cruisesName", find("travelShips", line.getString("ship")).getString("name"))
                .put("price", String.valueOf(line.getInt("price"))).put("openTime", line.getString("openTime"))
                .put("priceDes", line.getString("priceDes")).put("scheduling", line.getString("scheduling"))
                .put("stationArr", stations)
                .put("avgScore", total == 0 ? "0" : String.format(Locale.ROOT, "%.1f", sum * 1.0 / total))
                .put("scoreScaleList", new JSONArray().put(scale)));
    }

    private static JSONObject station(StubServer.Request request) throws Exception {
        JSONObject station = find("travelStations", request.get("stationId"));
        if (station == null) {
            return StubServer.fail("站点不存在");
        }
        JSONArray images = new JSONArray();
        for (int i = 1; i <= station.getInt("images"); i++) {
            images.put(image("station" + station.getString("id") + "-" + i));
        }
        return StubServer.ok(new JSONObject().put("id", station.getString("id")).put("name", station.getString("name"))
                .put("des", station.getString("des")).put("imageList", images));
    }

    private static JSONObject commentList(StubServer.Request request) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject comment : comments(request.get("lineId"))) {
            rows.add(new JSONObject().put("id", comment.getString("id")).put("lineId", comment.getString("lineId"))
                    .put("userName", comment.getString("userName")).put("content", comment.getString("content"))
                    .put("commentTime", comment.getString("commentTime")));
        }
        return page(rows, request);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date());
    }

    private static JSONObject addComment(StubServer.Request request) throws Exception {
        String phone = request.get("phone");
        int score = request.get("score").matches("[1-5]") ? Integer.parseInt(request.get("score")) : 0;
        if (phone.isEmpty()) {
            return StubServer.fail("请先登录");
        } else if (find("travelLines", request.get("lineId")) == null) {
            return StubServer.fail("线路不存在");
        } else if (score == 0 || request.get("content").trim().isEmpty()) {
            return StubServer.fail("请填写评分和评论内容");
        }
        String name = phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
        synchronized (TravelRoutes.class) {
            comments(request.get("lineId"));
            comments.add(new JSONObject().put("id", "c" + (comments.size() + 1)).put("lineId", request.get("lineId"))
                    .put("userName", name).put("score", score).put("content", request.get("content"))
                    .put("commentTime", now("yyyy-MM-dd HH:mm")));
        }
        return StubServer.ok("");
    }

    private static JSONObject ticketStock(StubServer.Request request) throws Exception {
        JSONObject line = find("travelLines", request.get("lineId"));
        if (line == null || request.get("date").isEmpty()) {
            return StubServer.fail("线路或日期有误");
        }
        return StubServer.ok(new JSONObject().put("orderedNum", taken(line.getString("id"), request.get("date")))
                .put("maxNum", line.getInt("maxNum")));
    }

    private static synchronized JSONObject saveOrder(StubServer.Request request) throws Exception {
        JSONObject line = find("travelLines", request.get("lineId"));
        int num = request.get("num").matches("\\d{1,4}") ? Integer.parseInt(request.get("num")) : 0;
        if (request.get("phone").isEmpty()) {
            return StubServer.fail("请先登录");
        } else if (line == null || num == 0 || request.get("orderDate").isEmpty()) {
            return StubServer.fail("订单信息有误");
        } else if (num > line.getInt("maxNum") - taken(line.getString("id"), request.get("orderDate"))) {
            return StubServer.fail("剩余票数不足");
        }
        String id = String.format(Locale.ROOT, "LX%06d", ++sequence);
        ORDERS.put(id, new JSONObject().put("id", id).put("phone", request.get("phone"))
                .put("lineId", line.getString("id")).put("lineName", line.getString("name")).put("num", num)
                .put("orderDate", request.get("orderDate")).put("singlePrice", String.valueOf(line.getInt("price")))
                .put("price", String.valueOf(num * line.getInt("price"))).put("status", 0)
                .put("ticketerName", request.get("ticketerName")).put("ticketerPhone", request.get("ticketerPhone"))
                .put("ticketerIdentity", request.get("ticketerIdentity")).put("backPrice", "0").put("applyTime", ""));
        return StubServer.ok(new JSONObject().put("orderId", id));
    }

    /** The caller's order; a started payment is settled with the billing service first. */
    private static JSONObject order(StubServer.Request request) throws Exception {
        JSONObject order = ORDERS.get(request.get("orderId"));
        if (order == null || request.get("phone").isEmpty() || !order.getString("phone").equals(request.get("phone"))) {
            return null;
        }
        return settle(order);
    }

    private static JSONObject settle(JSONObject order) throws Exception {
        int status = order.getInt("status");
        if (order.has("tn") && (status == 0 || status == 2) && "paid".equals(billing)) {
            order.put("status", 1).put("backPrice", order.getString("price"));
        }
        return order;
    }

    private static synchronized JSONObject myOrders(StubServer.Request request) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject order : ORDERS.values()) {
            if (order.getString("phone").equals(request.get("phone"))) {
                settle(order);
                rows.add(0, new JSONObject().put("id", order.getString("id")).put("orderDate", order.getString("orderDate"))
                        .put("num", String.valueOf(order.getInt("num"))).put("lineName", order.getString("lineName"))
                        .put("status", String.valueOf(order.getInt("status"))));
            }
        }
        return page(rows, request);
    }

    private static synchronized JSONObject orderInfo(StubServer.Request request) throws Exception {
        JSONObject order = order(request);
        if (order == null) {
            return StubServer.fail("订单不存在");
        }
        JSONObject out = new JSONObject(order.toString());
        out.put("num", String.valueOf(order.getInt("num"))).put("status", String.valueOf(order.getInt("status")));
        out.remove("tn");
        return StubServer.ok(out);
    }

    private static synchronized JSONObject closeOrder(StubServer.Request request) throws Exception {
        JSONObject order = order(request);
        if (order == null) {
            return StubServer.fail("订单不存在");
        } else if (order.getInt("status") != 0 && order.getInt("status") != 2) {
            return StubServer.fail("该订单不能取消");
        }
        order.put("status", 4);
        return StubServer.ok("");
    }

    private static synchronized JSONObject refund(StubServer.Request request) throws Exception {
        JSONObject order = order(request);
        int status = order == null ? -1 : order.getInt("status");
        if (order == null) {
            return StubServer.fail("订单不存在");
        } else if (status != 1 && status != 8 && status != 9) {
            return StubServer.fail("该订单不能退款");
        } else if (request.get("des").trim().isEmpty()) {
            return StubServer.fail("请填写退款原因");
        }
        order.put("status", 10).put("backPrice", order.getString("price")).put("applyTime", now("yyyy-MM-dd HH:mm"))
                .put("backReason", request.get("des"));
        return StubServer.ok("");
    }

    /** orderPay.do: starts a payment of an unpaid order; the reply's shape follows payType (1 UnionPay, 5 Alipay, 4 WeChat). */
    private static synchronized JSONObject pay(StubServer.Request request) throws Exception {
        JSONObject order = order(request);
        if (order == null) {
            return StubServer.fail("订单不存在");
        } else if (order.getInt("status") != 0 && order.getInt("status") != 2) {
            return StubServer.fail("该订单不能支付");
        }
        String tn = order.getString("id") + now("HHmmss");
        order.put("tn", tn);
        String payType = request.get("payType");
        if ("1".equals(payType)) {
            return StubServer.ok(new JSONObject().put("tn", tn));
        } else if ("5".equals(payType)) {
            return StubServer.ok(new JSONObject().put("params", "out_trade_no=\"" + tn + "\"&total_fee=\""
                    + order.getString("price") + "\""));
        } else if ("4".equals(payType)) {
            return StubServer.ok(new JSONObject().put("params", new JSONObject().put("appId", request.get("appId"))
                    .put("partnerid", "travel").put("prepayid", tn).put("nonceStr", tn.substring(tn.length() - 6))
                    .put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000)).put("packageStr", "Sign=WXPay")
                    .put("paySign", Integer.toHexString(tn.hashCode()))));
        }
        return StubServer.fail("不支持的支付方式");
    }
}
