/*
 * Covers the account flows of the user centre against the server that Driver starts: registering
 * with an SMS code, logging in and out, replacing a forgotten password, the daily sign-in, and the
 * login screen's refusals and result codes. Login state is kept in SettingPreference and
 * CustomApplication, and tests read it back through preference(). The package-level helpers are
 * also used by UserCentreTest. The server keeps its users for the whole run, so each test
 * registers a fresh number from newPhone.
 */
package com.pelbevo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.calmefen.hdbus.R;
import com.pelbevo.Driver;
import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.core.util.PubFun;
import com.pelbevo.hdbus.ui.HomePageActivity;
import com.pelbevo.hdbus.ui.UserActivity;
import com.pelbevo.stub.UserRoutes;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.ForgetPwdActivity;
import com.pelbevo.wbus.ui.LoginActivity;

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

    /**
     * This counter is shared by all calls in the JVM and only increases.
     */
    private static int phones;

    @Before
    public void setUp() throws Exception {
        Driver.startServer();
    }

    /** A new phone number for each use (the server keeps its users for the whole run). */
    static String newPhone() {
        // The number is "139", then the process id mod 10000 as four digits, then the counter as
        // four digits. For example, pid 123456 on the third call gives 13934560003. Once the
        // counter passes 9999 it prints five digits, and the number grows past eleven digits.
        return String.format("139%04d%04d", ProcessHandle.current().pid() % 10000, ++phones);
    }

    static SettingPreference preference() {
        // A new SettingPreference is built over the app's database helper on each call, so it
        // reads whatever the screens last saved.
        return new SettingPreference(DatabaseHelper.getHelper(RuntimeEnvironment.getApplication()));
    }

    /** The screen comes back to the front (pause, then resume). */
    static void resume(Activity activity) {
        // Going through the instrumentation runs the activity's own onPause and onResume. The
        // tests rely on this to make the user centre reread the stored user.
        Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
    }

    /** Asks for the SMS code, which the server sends; the user then types the code it carries. */
    static void touchCaptcha(ForgetPwdActivity screen, String phone) {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (0,0) is dispatched to the code button instead of a click.
        screen.findViewById(R.id.register_yz_btn).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(Driver.toasted("短信已发送，请注意查收！"));
        // UserRoutes.codeFor returns the code the server issued for this phone, so the form
        // receives a code the server will accept.
        Driver.type(screen, R.id.register_yz, UserRoutes.codeFor(phone));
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
        // The title's right button on the login screen opens the registration form, which is a
        // ForgetPwdActivity.
        Driver.click(login, R.id.titleSave);
        ForgetPwdActivity register = Driver.next(ForgetPwdActivity.class);
        String phone = newPhone();
        Driver.type(register, R.id.register_phone, phone);
        touchCaptcha(register, phone);
        Driver.type(register, R.id.register_pwd, "pw1234");
        Driver.click(register, R.id.register_button);
        // Registration finishes asynchronously, so the test waits up to five seconds for the form
        // to close.
        assertTrue(Driver.waitUntil(register::isFinishing, 5000));
        // Results are handed back in order, from form to login and from login to centre. The
        // centre is then resumed so it shows the new user.
        Driver.handBack(register, login);
        Driver.handBack(login, centre);
        resume(centre);
        assertTrue(Driver.texts(centre).contains("还没有昵称"));
        // A newly registered user has no nickname and 0 points.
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
        Driver.handBack(Driver.login(Driver.next(LoginActivity.class), phone, "pw1234"), centre);
        resume(centre);
        assertTrue(Driver.texts(centre).contains("还没有昵称"));
        assertEquals(phone, CustomApplication.sharedApp().user.getPhone());
    }

    @Test
    public void forgottenPasswordIsReplacedWithTheCode() throws Exception {
        String phone = newPhone();
        Driver.register(phone);
        // The flag "userInfo" decides the result code the login screen sets once the login
        // succeeds.
        LoginActivity login = Driver.open(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("flag", "userInfo"));
        Driver.click(login, R.id.login_forget_pwd);
        ForgetPwdActivity forget = Driver.next(ForgetPwdActivity.class);
        assertTrue(Driver.texts(forget).contains("找回密码"));
        Driver.type(forget, R.id.register_phone, phone);
        touchCaptcha(forget, phone);
        Driver.type(forget, R.id.register_pwd, "new222");
        Driver.click(forget, R.id.register_button);
        assertTrue(Driver.waitUntil(forget::isFinishing, 5000));

        // The new password is accepted, the result is Constant.USERINFO for the "userInfo" flag,
        // and the logged-in user is saved.
        assertEquals(Constant.USERINFO, shadowOf(Driver.login(login, phone, "new222")).getResultCode());
        assertEquals(phone, preference().getUser().getPhone());
    }

    @Test
    public void signsInOnceADayForPointsLoggingInFirst() throws Exception {
        String phone = newPhone();
        Driver.register(phone);
        UserActivity centre = Driver.open(UserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserActivity.class));
        // Signing in while logged out first opens the login screen with the flag "qiandao".
        Driver.click(centre, R.id.attend_button);
        LoginActivity login = Driver.next(LoginActivity.class);
        assertEquals("qiandao", login.getIntent().getStringExtra("flag"));
        Driver.handBack(Driver.login(login, phone, "pw" + phone), centre);
        // After login the sign-in completes on its own. Points rise to 5 and today's date is
        // stored, so the button turns off.
        assertTrue(Driver.waitUntil(() -> preference().getUser().getScore() == 5, 5000));
        assertEquals(PubFun.getCurrentDate(), preference().getUser().getSignDate());
        assertTrue(Driver.texts(centre).contains("积分：5"));
        assertFalse(centre.findViewById(R.id.attend_button).isEnabled());

        // a sign date from an earlier day turns the button back on; the server still counts today once
        User user = preference().getUser();
        // An older sign date makes the screen enable the button again on resume. The server still
        // refuses a second sign-in today and leaves the points at 5.
        user.setSignDate("2000-01-01");
        preference().setUser(user);
        resume(centre);
        assertTrue(centre.findViewById(R.id.attend_button).isEnabled());
        Driver.click(centre, R.id.attend_button);
        assertTrue(Driver.toasted("今天已经签到过了"));
        assertEquals(5, preference().getUser().getScore());
    }

    @Test
    public void loginRulesAndResultCodes() throws Exception {
        String phone = newPhone();
        String password = "pw" + phone;
        Driver.register(phone);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        LoginActivity login = Driver.open(LoginActivity.class, intent.putExtra("flag", "qiandao"));
        // Each row holds a phone, a password and the toast expected for it. An empty field, a
        // short phone, a wrong password and an unknown number are each refused without closing the
        // screen.
        String[][] refused = { { "", password, "信息不完整" }, { phone, "", "信息不完整" },
                { "12345", password, "手机格式不正确" }, { phone, "wrong", "密码错误" },
                { "13800000000", password, "该手机号未注册" } };
        for (String[] attempt : refused) {
            Driver.login(login, attempt[0], attempt[1]);
            assertEquals(attempt[2], ShadowToast.getTextOfLatestToast());
            assertFalse(login.isFinishing());
        }
        // Each flag maps to the result code the login screen sets. For example, "travel_login"
        // gives 97. The flag is the assertion message, so a failure names it.
        String[][] codes = { { "qiandao", "22" }, { "userInfo", "23" }, { "scoreAction", "49" },
                { "dz_login", "65" }, { "special_book", "81" }, { "special_order", "82" },
                { "travel_login", "97" } };
        for (String[] flag : codes) {
            login = Driver.login(Driver.open(LoginActivity.class, new Intent(intent).putExtra("flag", flag[0])),
                    phone, password);
            assertEquals(flag[0], Integer.parseInt(flag[1]), shadowOf(login).getResultCode());
        }
        // signFlag 0 (signed today) keeps today's date, so the sign-in button is off
        Driver.post("/quser/web/writeScore.do", "phone", phone, "password", password, "operatingId", "2");
        // Logging in again loads the sign state that the server now holds for the user.
        Driver.login(phone);
        assertEquals(PubFun.getCurrentDate(), preference().getUser().getSignDate());
        UserActivity centre = Driver.open(UserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserActivity.class));
        assertFalse(centre.findViewById(R.id.attend_button).isEnabled());
    }
}
