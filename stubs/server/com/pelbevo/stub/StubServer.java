package com.pelbevo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's servers (user/manage, real-time bus, custom bus, charter, travel): a small
 * loopback HTTP server that answers every endpoint the app calls, computed from the made-up city's
 * data file (city.json beside this file) and the request; users, favourites and orders are kept in
 * memory. The manifest's "server" meta-data points the app at {@link #BASE}. Each area adds its
 * endpoints to {@link #ROUTES}.
 */
public final class StubServer {

    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    /** One request: the path, the form and query parameters, a JSON body when one was sent, the body's bytes. */
    public static final class Request {
        public final String path;
        public final Map<String, String> form = new HashMap<String, String>();
        public JSONObject body;
        public byte[] raw;

        Request(String path) {
            this.path = path;
        }

        public String get(String key) {
            String value = form.get(key);
            return value == null ? "" : value;
        }
    }

    /** An endpoint answers the whole reply envelope. */
    public interface Endpoint {
        JSONObject answer(Request request) throws Exception;
    }

    public static final Map<String, Endpoint> ROUTES = new HashMap<String, Endpoint>();

    private static JSONObject city;
    private static HttpServer server;

    private StubServer() {
    }

    /** The city's data file, read once from the classpath. */
    public static synchronized JSONObject city() {
        if (city == null) {
            try (InputStream in = StubServer.class.getResourceAsStream("/city.json")) {
                city = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("city.json not on the classpath", e);
            }
        }
        return city;
    }

    public static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("resultCode", "1").put("resultDes", "").put("data", data);
    }

    public static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("resultCode", "0").put("resultDes", message);
    }

    /** Starts the server once on loopback; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        routes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    private static void routes() {
        ROUTES.put("/manage/ads.do", StubServer::ads);
        ROUTES.put("/bus/manage/syncs.do", StubServer::syncs);
        BusRoutes.register();
        CollectRoutes.register();
        UserRoutes.register();
        NewsRoutes.register();
        CbusRoutes.register();
        SpecialRoutes.register();
        TravelRoutes.register();
    }

    private static void handle(HttpExchange exchange) {
        try {
            // Paths as the app writes them: doubled slashes are the same path.
            String path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/");
            byte[] reply;
            String type = "application/json; charset=UTF-8";
            if (path.startsWith("/img/")) {
                reply = UserRoutes.HEADS.containsKey(path) ? UserRoutes.HEADS.get(path) : image(path);
                type = "image/png";
            } else if (path.startsWith("/page/")) {
                reply = ("<html><body><h3>" + path + "</h3></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=UTF-8";
            } else {
                Request request = new Request(path);
                readParams(exchange.getRequestURI().getRawQuery(), request);
                request.raw = exchange.getRequestBody().readAllBytes();
                String body = new String(request.raw, StandardCharsets.UTF_8);
                if (body.trim().startsWith("{")) {
                    request.body = new JSONObject(body);
                } else if (!body.startsWith("--")) { // a multipart upload is no form
                    readParams(body, request);
                }
                Endpoint endpoint = ROUTES.get(path);
                if (endpoint == null && path.lastIndexOf('/') > 0) {
                    // a path under a folder route, e.g. bus/enc/<token>
                    endpoint = ROUTES.get(path.substring(0, path.lastIndexOf('/') + 1));
                }
                JSONObject answer = endpoint == null ? fail("no such endpoint " + path) : endpoint.answer(request);
                reply = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the exchange is closed below
            }
        } finally {
            exchange.close();
        }
    }

    private static void readParams(String encoded, Request request) throws Exception {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                request.form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** A plain picture for an ad or article: one colour taken from its name. */
    private static byte[] image(String path) throws Exception {
        BufferedImage img = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** manage/ads.do: the ads and the groups that place them (group code = screen name, "-1" the splash). */
    private static JSONObject ads(Request request) throws Exception {
        JSONArray ads = new JSONArray();
        JSONArray source = city().getJSONArray("ads");
        for (int i = 0; i < source.length(); i++) {
            JSONObject ad = source.getJSONObject(i);
            String pic = BASE + "/img/ad" + ad.getString("id") + ".png";
            ads.put(new JSONObject().put("id", ad.getString("id")).put("pic", pic).put("xpic", pic)
                    .put("link", ad.getString("link")));
        }
        JSONArray normal = new JSONArray();
        JSONArray groups = city().getJSONArray("adGroups");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            JSONArray placed = new JSONArray();
            for (int j = 0; j < group.getJSONArray("ads").length(); j++) {
                placed.put(new JSONObject().put("id", group.getJSONArray("ads").getString(j)).put("s", "1"));
            }
            normal.put(new JSONObject().put("cid", group.getString("cid")).put("close", "0")
                    .put("code", group.getString("code")).put("ads", placed));
        }
        return ok(new JSONObject().put("ads", ads).put("normal", normal));
    }

    /** The stop of the city with this id. */
    public static JSONObject stop(String id) throws Exception {
        JSONArray stops = city().getJSONArray("stops");
        for (int i = 0; i < stops.length(); i++) {
            if (stops.getJSONObject(i).getString("id").equals(id)) {
                return stops.getJSONObject(i);
            }
        }
        return null;
    }

    /** bus/manage/syncs.do: the lines and stops changed on or after lastModifyTime (yyyy-MM-dd). */
    private static JSONObject syncs(Request request) throws Exception {
        String since = request.get("lastModifyTime");
        JSONArray lines = new JSONArray();
        JSONArray source = city().getJSONArray("lines");
        for (int i = 0; i < source.length(); i++) {
            JSONObject line = source.getJSONObject(i);
            if (line.getString("modified").compareTo(since) < 0) {
                continue;
            }
            JSONArray ids = line.getJSONArray("stops");
            lines.put(new JSONObject().put("i", line.getString("id")).put("n", line.getString("no"))
                    .put("m", line.getString("name")).put("d", line.getInt("direction"))
                    .put("f", line.getString("first")).put("l", line.getString("last"))
                    .put("s", stop(ids.getString(0)).getString("name"))
                    .put("e", stop(ids.getString(ids.length() - 1)).getString("name"))
                    .put("u", ids.length()));
        }
        JSONArray stops = new JSONArray();
        source = city().getJSONArray("stops");
        for (int i = 0; i < source.length(); i++) {
            JSONObject stop = source.getJSONObject(i);
            if (stop.getString("modified").compareTo(since) >= 0) {
                stops.put(new JSONObject().put("i", stop.getString("id")).put("n", stop.getString("name"))
                        .put("j", stop.getDouble("lng")).put("w", stop.getDouble("lat")));
            }
        }
        return ok(new JSONObject().put("lines", lines).put("stops", stops));
    }
}
