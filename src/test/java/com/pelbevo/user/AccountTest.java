package com.pelbevo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.EditText;

import com.calmefen.hdbus.R;
import com.pelbevo.Driver;
import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.core.util.JsonUtil;
import com.pelbevo.core.util.PubFun;
import com.pelbevo.hdbus.ui.HomePageActivity;
import com.pelbevo.hdbus.ui.UserActivity;
import com.pelbevo.stub.StubServer;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.ForgetPwdActivity;
import com.pelbevo.wbus.ui.LoginActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** User centre account: register, log in, forgotten password, daily sign-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static int phones;

    @Before
    public void setUp() throws Exception {
        Driver.startServer();
        device();
    }

    /** The phone's IMEI, which registration sends (a device with telephony). */
    static void device() {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("865000000000001");
    }

    /** A new phone number for each use (the server keeps its users for the whole run). */
    static String newPhone() {
        return String.format("139%04d%04d", ProcessHandle.current().pid() % 10000, ++phones);
    }

    /** The code getCaptcha.do sends, computed the way the server replacement makes it. */
    static String code(String phone) {
        return String.format("%04d", Math.floorMod(phone.hashCode(), 10000));
    }

    static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.BASE + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Registers the phone on the server (the test's own calls) and stores it as LoginActivity does. */
    static User loggedIn(String phone, String password) throws Exception {
        post("/quser/web/getCaptcha.do", "phone=" + phone);
        JSONObject data = post("/quser/web/regedit.do", "phone=" + phone + "&password=" + password
                + "&captcha=" + code(phone)).getJSONObject("data");
        User user = new User();
        user.setPhone(phone);
        user.setPassword(password);
        user.setUserId(data.getString("userId"));
        preference().setUser(user);
        return user;
    }

    static SettingPreference preference() {
        return new SettingPreference(DatabaseHelper.getHelper(RuntimeEnvironment.getApplication()));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Hands a finished screen's result to the screen that started it. */
    static void handBack(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** The screen comes back to the front (pause, then resume). */
    static void resume(Activity activity) {
        Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
    }

    static void touchCaptcha(ForgetPwdActivity screen) {
        long now = SystemClock.uptimeMillis();
        screen.findViewById(R.id.register_yz_btn).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(Driver.waitUntil(() -> "短信已发送，请注意查收！".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    static LoginActivity login(LoginActivity login, String phone, String password) {
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_pwd, password);
        Driver.click(login, R.id.login_button);
        Driver.waitUntil(login::isFinishing, 5000);
        return login;
    }

    @Test
    public void registersFromTheUserCentreThenLogsIn() throws Exception {
        HomePageActivity home = Driver.open(HomePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class));
        Driver.click(home, R.id.home_page_me_linear);
        UserActivity centre = Driver.next(UserActivity.class);
        assertTrue(Driver.texts(centre).contains("未登录"));
        Driver.click(centre, R.id.user_layout);
        LoginActivity login = Driver.next(LoginActivity.class);
        Driver.click(login, R.id.titleSave);
        ForgetPwdActivity register = Driver.next(ForgetPwdActivity.class);
        String phone = newPhone();
        type(register, R.id.register_phone, phone);
        touchCaptcha(register);
        type(register, R.id.register_pwd, "pw1234");
        type(register, R.id.register_yz, code(phone));
        Driver.click(register, R.id.register_button);
        assertTrue(Driver.waitUntil(register::isFinishing, 5000));
        handBack(login, register);
        handBack(centre, login);
        resume(centre);
        assertTrue(Driver.texts(centre).contains("还没有昵称"));
        assertTrue(Driver.texts(centre).contains("积分：0"));
        // Requests carry the user: the JSON head names the user id.
        User user = preference().getUser();
        assertEquals(phone, user.getPhone());
        assertEquals(user.getUserId(), ParseJSON.getRequest("addCollect", new JSONObject())
                .getJSONObject("head").getString("id"));

        // logged out, the header leads to login, where the registered password is accepted
        preference().setUser(new User());
        resume(centre);
        Driver.click(centre, R.id.user_layout);
        handBack(centre, login(Driver.next(LoginActivity.class), phone, "pw1234"));
        resume(centre);
        assertTrue(Driver.texts(centre).contains("还没有昵称"));
        assertEquals(phone, CustomApplication.sharedApp().user.getPhone());
    }

    @Test
    public void forgottenPasswordIsReplacedWithTheCode() throws Exception {
        String phone = newPhone();
        loggedIn(phone, "old111");
        preference().setUser(new User());
        LoginActivity login = Driver.open(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("flag", "userInfo"));
        Driver.click(login, R.id.login_forget_pwd);
        ForgetPwdActivity forget = Driver.next(ForgetPwdActivity.class);
        assertTrue(Driver.texts(forget).contains("找回密码"));
        type(forget, R.id.register_phone, phone);
        touchCaptcha(forget);
        type(forget, R.id.register_pwd, "new222");
        type(forget, R.id.register_yz, code(phone));
        Driver.click(forget, R.id.register_button);
        assertTrue(Driver.waitUntil(forget::isFinishing, 5000));

        assertEquals(Constant.USERINFO, shadowOf(login(login, phone, "new222")).getResultCode());
        assertEquals(phone, preference().getUser().getPhone());
    }

    @Test
    public void signsInOnceADayForPointsLoggingInFirst() throws Exception {
        String phone = newPhone();
        loggedIn(phone, "pw5555");
        preference().setUser(new User());
        UserActivity centre = Driver.open(UserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserActivity.class));
        Driver.click(centre, R.id.attend_button);
        LoginActivity login = Driver.next(LoginActivity.class);
        assertEquals("qiandao", login.getIntent().getStringExtra("flag"));
        handBack(centre, login(login, phone, "pw5555"));
        assertTrue(Driver.waitUntil(() -> preference().getUser().getScore() == 5, 5000));
        assertEquals(PubFun.getCurrentDate(), preference().getUser().getSignDate());
        assertTrue(Driver.texts(centre).contains("积分：5"));
        assertFalse(centre.findViewById(R.id.attend_button).isEnabled());

        // a sign date from an earlier day turns the button back on; the server still counts today once
        User user = preference().getUser();
        user.setSignDate("2000-01-01");
        preference().setUser(user);
        resume(centre);
        assertTrue(centre.findViewById(R.id.attend_button).isEnabled());
        Driver.click(centre, R.id.attend_button);
        assertTrue(Driver.waitUntil(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(5, preference().getUser().getScore());
    }

    @Test
    public void loginRulesAndResultCodes() throws Exception {
        String phone = newPhone();
        loggedIn(phone, "pw7777");
        preference().setUser(new User());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        LoginActivity login = Driver.open(LoginActivity.class, intent.putExtra("flag", "qiandao"));
        String[][] refused = { { "", "pw7777", "信息不完整" }, { phone, "", "信息不完整" },
                { "12345", "pw7777", "手机格式不正确" }, { phone, "wrong", "密码错误" },
                { "13800000000", "pw7777", "该手机号未注册" } };
        for (String[] attempt : refused) {
            login(login, attempt[0], attempt[1]);
            assertEquals(attempt[2], ShadowToast.getTextOfLatestToast());
            assertFalse(login.isFinishing());
        }
        String[][] codes = { { "qiandao", "22" }, { "userInfo", "23" }, { "scoreAction", "49" },
                { "dz_login", "65" }, { "special_book", "81" }, { "special_order", "82" },
                { "travel_login", "97" } };
        for (String[] flag : codes) {
            login = login(Driver.open(LoginActivity.class, new Intent(intent).putExtra("flag", flag[0])),
                    phone, "pw7777");
            assertEquals(flag[0], Integer.parseInt(flag[1]), shadowOf(login).getResultCode());
        }
        // signFlag 0 (signed today) keeps today's date, so the sign-in button is off
        post("/quser/web/writeScore.do", "phone=" + phone + "&password=pw7777&operatingId=2");
        login(Driver.open(LoginActivity.class, new Intent(intent).putExtra("flag", "userInfo")), phone, "pw7777");
        assertEquals(PubFun.getCurrentDate(), preference().getUser().getSignDate());
        UserActivity centre = Driver.open(UserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserActivity.class));
        assertFalse(centre.findViewById(R.id.attend_button).isEnabled());

        // JsonUtil's user round trip; no stored user reads as an empty one
        User user = preference().getUser();
        user.setUserName("小明");
        user.setAddress("江汉路1号");
        user.setHeadImagePath("http://x/h.png");
        User back = JsonUtil.getUserData(JsonUtil.setUserData(user));
        assertEquals(JsonUtil.setUserData(user), JsonUtil.setUserData(back));
        assertEquals("小明", back.getUserName());
        assertEquals(user.getScore(), back.getScore());
        assertEquals("", JsonUtil.getUserData("").getPhone());
    }
}
