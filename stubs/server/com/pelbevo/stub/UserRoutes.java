package com.pelbevo.stub;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the server replacement: the user endpoints (quser/web captcha, register, login, password, points, user info; manage notices and my-life entries).
 */
public final class UserRoutes {

    /** Registered users by phone: userId, phone, password, userName, addr, imagePath, score, signDate. */
    static final Map<String, JSONObject> USERS = new HashMap<String, JSONObject>();

    /** The uploaded head pictures (PNG bytes) by the path they are served at. */
    static final Map<String, byte[]> HEADS = new ConcurrentHashMap<String, byte[]>();

    /** The last captcha sent to each phone. */
    static final Map<String, String> CAPTCHAS = new HashMap<String, String>();

    private UserRoutes() {
    }

    static void register() {
        StubServer.ROUTES.put("/quser/web/getCaptcha.do", UserRoutes::captcha);
        StubServer.ROUTES.put("/quser/web/regedit.do", UserRoutes::regedit);
        StubServer.ROUTES.put("/quser/web/login.do", UserRoutes::login);
        StubServer.ROUTES.put("/quser/web/forgetPassword.do", UserRoutes::forgetPassword);
        StubServer.ROUTES.put("/quser/web/writeScore.do", UserRoutes::writeScore);
        StubServer.ROUTES.put("/quser/web/scoreCenter.do", UserRoutes::scoreCenter);
        StubServer.ROUTES.put("/quser/web/updateUserInfo.do", UserRoutes::updateUserInfo);
        StubServer.ROUTES.put("/quser/web/uploadImage.do", UserRoutes::uploadImage);
        StubServer.ROUTES.put("/manage/find/publish.do", UserRoutes::publish);
        StubServer.ROUTES.put("/manage/notice/queryHasPublish.do", UserRoutes::notices);
    }

    /** The code a phone gets: four digits taken from the phone number (what the SMS would carry). */
    public static String codeFor(String phone) {
        return String.format("%04d", Math.floorMod(phone.hashCode(), 10000));
    }

    private static boolean isMobile(String phone) {
        return phone.matches("1[3-9]\\d{9}");
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    /** The user when phone and password match, else null. */
    private static JSONObject user(StubServer.Request request) throws Exception {
        JSONObject user = USERS.get(request.get("phone"));
        return user != null && user.getString("password").equals(request.get("password")) ? user : null;
    }

    /** quser/web/getCaptcha.do: makes the code for the phone and keeps it. */
    private static synchronized JSONObject captcha(StubServer.Request request) throws Exception {
        String phone = request.get("phone");
        if (!isMobile(phone)) {
            return StubServer.fail("手机号码不正确");
        }
        CAPTCHAS.put(phone, codeFor(phone));
        return StubServer.ok(new JSONObject().put("phone", phone));
    }

    private static boolean captchaMatches(StubServer.Request request) {
        String code = CAPTCHAS.get(request.get("phone"));
        return code != null && code.equals(request.get("captcha"));
    }

    /** quser/web/regedit.do: registers the phone with the password when the code matches. */
    private static synchronized JSONObject regedit(StubServer.Request request) throws Exception {
        String phone = request.get("phone");
        if (USERS.containsKey(phone)) {
            return StubServer.fail("该手机号已注册");
        }
        if (!captchaMatches(request)) {
            return StubServer.fail("验证码错误");
        }
        CAPTCHAS.remove(phone);
        JSONObject user = new JSONObject().put("userId", String.valueOf(1000 + USERS.size() + 1))
                .put("phone", phone).put("password", request.get("password")).put("userName", "")
                .put("addr", "").put("imagePath", "").put("score", 0).put("signDate", "");
        USERS.put(phone, user);
        return StubServer.ok(new JSONObject().put("phone", phone).put("password", user.getString("password"))
                .put("userId", user.getString("userId")).put("score", 0));
    }

    /** quser/web/login.do: checks the registered password; answers the user and the phone's favourites. */
    private static synchronized JSONObject login(StubServer.Request request) throws Exception {
        JSONObject known = USERS.get(request.get("phone"));
        if (known == null) {
            return StubServer.fail("该手机号未注册");
        }
        JSONObject user = user(request);
        if (user == null) {
            return StubServer.fail("密码错误");
        }
        JSONArray collect = CollectRoutes.FAVOURITES.get(user.getString("phone"));
        return StubServer.ok(new JSONObject().put("addr", user.getString("addr"))
                .put("imagePath", user.getString("imagePath")).put("password", user.getString("password"))
                .put("phone", user.getString("phone")).put("score", user.getInt("score"))
                .put("userId", user.getString("userId")).put("userName", user.getString("userName"))
                .put("signFlag", today().equals(user.getString("signDate")) ? 0 : 1)
                .put("collect", collect == null ? new JSONArray() : collect));
    }

    /** quser/web/forgetPassword.do: sets the new password when the code matches. */
    private static synchronized JSONObject forgetPassword(StubServer.Request request) throws Exception {
        JSONObject user = USERS.get(request.get("phone"));
        if (user == null) {
            return StubServer.fail("该手机号未注册");
        }
        if (!captchaMatches(request)) {
            return StubServer.fail("验证码错误");
        }
        CAPTCHAS.remove(request.get("phone"));
        user.put("password", request.get("password"));
        return StubServer.ok(new JSONObject().put("phone", user.getString("phone")));
    }

    /** quser/web/writeScore.do: the operation's points (data file); signing in (id 2) once a day. */
    private static synchronized JSONObject writeScore(StubServer.Request request) throws Exception {
        JSONObject user = user(request);
        if (user == null) {
            return StubServer.fail("用户名或密码错误");
        }
        JSONObject operation = null;
        JSONArray operations = StubServer.city().getJSONArray("scoreOperations");
        for (int i = 0; i < operations.length(); i++) {
            if (operations.getJSONObject(i).getString("id").equals(request.get("operatingId"))) {
                operation = operations.getJSONObject(i);
            }
        }
        if (operation == null) {
            return StubServer.fail("没有该积分操作");
        }
        if ("2".equals(operation.getString("id"))) {
            if (today().equals(user.getString("signDate"))) {
                return StubServer.fail("今天已经签到过了");
            }
            user.put("signDate", today());
        }
        int add = operation.getInt("score");
        user.put("score", user.getInt("score") + add);
        return StubServer.ok(new JSONObject().put("addScore", add).put("score", user.getInt("score")));
    }

    /** quser/web/scoreCenter.do: the point actions of the data file, in their order. */
    private static JSONObject scoreCenter(StubServer.Request request) throws Exception {
        return StubServer.ok(StubServer.city().getJSONArray("scoreActions"));
    }

    /** quser/web/updateUserInfo.do: changes the name, address or password of the user. */
    private static synchronized JSONObject updateUserInfo(StubServer.Request request) throws Exception {
        JSONObject user = user(request);
        if (user == null) {
            return StubServer.fail("用户名或密码错误");
        }
        String[][] fields = { { "userName", "userName" }, { "addr", "addr" }, { "newPassword", "password" } };
        for (String[] field : fields) {
            if (request.form.containsKey(field[0])) {
                user.put(field[1], request.get(field[0]));
            }
        }
        return StubServer.ok(new JSONObject().put("userName", user.getString("userName"))
                .put("addr", user.getString("addr")).put("phone", user.getString("phone")));
    }

    /** quser/web/uploadImage.do (multipart, phone and password in the query): keeps the user's new head picture. */
    private static synchronized JSONObject uploadImage(StubServer.Request request) throws Exception {
        JSONObject user = user(request);
        if (user == null) {
            return StubServer.fail("用户名或密码错误");
        }
        String path = "/img/head" + user.getString("userId") + ".png";
        String parts = new String(request.raw, StandardCharsets.ISO_8859_1); // one char a byte
        HEADS.put(path, Arrays.copyOfRange(request.raw, parts.indexOf("\r\n\r\n") + 4, parts.lastIndexOf("\r\n--")));
        user.put("imagePath", StubServer.BASE + path);
        return StubServer.ok(new JSONObject().put("imagePath", user.getString("imagePath")));
    }

    /** manage/find/publish.do: the my-life entries of the data file, with their pictures. */
    private static JSONObject publish(StubServer.Request request) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray entries = StubServer.city().getJSONArray("lifeEntries");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = new JSONObject(entries.getJSONObject(i).toString());
            list.put(entry.put("picUrl", StubServer.BASE + "/img/life" + entry.getInt("id") + ".png"));
        }
        return StubServer.ok(new JSONObject().put("findList", list));
    }

    /** The crash logs the app posted (NetApi.crash: action /crash/add.do on the notices path). */
    public static final JSONArray CRASHES = new JSONArray();

    /** manage/notice/queryHasPublish.do: notices, newest first, PageSize per page from PageIndex 0. */
    private static JSONObject notices(StubServer.Request request) throws Exception {
        if (request.body != null && "/crash/add.do".equals(request.body.getJSONObject("head").getString("action"))) {
            JSONArray logs = request.body.getJSONObject("info").getJSONArray("CrashLogs");
            for (int i = 0; i < logs.length(); i++) {
                CRASHES.put(logs.get(i));
            }
            return StubServer.ok(new JSONObject());
        }
        JSONArray source = StubServer.city().getJSONArray("notices");
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (int i = 0; i < source.length(); i++) {
            all.add(source.getJSONObject(i));
        }
        all.sort((a, b) -> b.optString("publishDate").compareTo(a.optString("publishDate")));
        int size = Integer.parseInt(request.get("PageSize"));
        int from = Integer.parseInt(request.get("PageIndex")) * size;
        JSONArray rows = new JSONArray();
        for (int i = from; i < Math.min(from + size, all.size()); i++) {
            rows.put(all.get(i));
        }
        return StubServer.ok(new JSONObject().put("rows", rows).put("nextFlag", from + size < all.size() ? "Y" : "N"));
    }
}
