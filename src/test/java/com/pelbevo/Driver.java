package com.pelbevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calmefen.hdbus.R;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.stub.StubServer;
import com.pelbevo.stub.UserRoutes;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.BusDbHelper;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.service.SyncService;
import com.pelbevo.wbus.ui.LoginActivity;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Drives the app under Robolectric: the server replacement, looper waits, screens and their texts. */
public final class Driver {

    /**
     * Only static helpers; no instances.
     */
    private Driver() {
    }

    /**
     * Starts the server replacement, and gives the test the empty request queues of a new process:
     * Volley holds back a request while one to the same address waits for its delivery, and a test's
     * end drops the deliveries still queued for the main looper.
     */
    public static void startServer() throws Exception {
        StubServer.start();
        // These names must match NetApi's static fields; renaming one there makes getDeclaredField
        // throw NoSuchFieldException and fails every test that starts the server.
        for (String name : new String[] {"mRequestQueue", "mSubmitQueue", "mAdsRequestQueue"}) {
            Field field = NetApi.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        NetApi.init(RuntimeEnvironment.getApplication());
    }

    /** The server replacement, and the city's lines synced as the app's first start syncs them (SyncService). */
    public static void syncLines() throws Exception {
        startServer();
        Intent sync = new Intent(RuntimeEnvironment.getApplication(), SyncService.class)
                .putExtra("lastModifyTime", "2012-12-02");
        startService(SyncService.class, sync);
        DatabaseHelper db = DatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
        // Line "501" of the current city is taken as the sign that the sync has written the lines;
        // the wait allows 20 s.
        assertTrue(waitUntil(() -> BusDbHelper.queryBusLineById(db, CustomApplication.cityCode, "501") != null, 20000));
    }

    /** The last started service, held as the system holds a started one (the app's handlers hold it weakly). */
    private static Service started;

    /** Creates and starts the service as the system does for the app's startService. */
    public static void startService(Class<? extends Service> type, Intent intent) {
        // Flags 0 and start id 1. The static field keeps the service reachable until the next call
        // replaces it.
        started = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    /** Runs the main looper (timers and the network's deliveries) until the condition holds. */
    public static boolean waitUntil(BooleanSupplier condition, long millis) {
        // The deadline is wall-clock time, not the looper's clock. Each round sleeps at least 20
        // ms but moves the main looper 100 ms, so a 10000 ms wait can run timers up to about 50 s
        // ahead.
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the looper runs, so one that already holds returns true
        // at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restoring the flag makes every later sleep throw at once, so the loop keeps
                // polling without pausing until the deadline.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return true;
    }

    /** Waits up to 10 s for the screen to show the text. */
    public static boolean shows(Activity activity, String text) {
        return waitUntil(() -> texts(activity).contains(text), 10000);
    }

    /** Waits up to 10 s for the latest toast to say the text. */
    public static boolean toasted(String text) {
        // Before any toast the latest text is null, and equals(null) is false, so the wait goes
        // on.
        return waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** Waits for the next started activity's intent. */
    public static Intent started() {
        // The one-slot array lets the lambda hand out the intent. Each poll takes an intent off
        // the started queue, so each call consumes exactly one started activity.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                20000);
        assertNotNull("no activity started", next[0]);
        return next[0];
    }

    /** Waits for the next started activity, asserts its class and brings it up as the system would. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = started();
        // The match is by class name, so the started intent must name its component.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create and resume, and makes it
        // visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        // idle() runs only the tasks due now; it does not move the clock, so delayed work is left
        // for waitUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Hands the result a finished screen set to the screen that started it. */
    public static void handBack(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        // The result goes to the request `to` made with `from`'s own intent, so `from` must have
        // been opened with the intent `to` started.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A form POST to the server replacement, as another device of the user would send it. */
    public static JSONObject post(String path, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        // Pairs alternate name then value; an odd count throws on the last name. Only values are
        // URL-encoded, for example ("phone", "1 3") gives "phone=1+3".
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(StubServer.BASE + path).openConnection();
        // Turning on output makes HttpURLConnection send a POST. A non-2xx reply throws from
        // getInputStream, and the body must be one JSON object.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Registers the phone with the password "pw" + phone and the code its SMS carries (once a phone). */
    public static void register(String phone) throws Exception {
        // The captcha request goes first, so the registration below can send this phone's code.
        post("/quser/web/getCaptcha.do", "phone", phone);
        post("/quser/web/regedit.do", "phone", phone, "password", "pw" + phone, "captcha", UserRoutes.codeFor(phone));
    }

    /** Logs in on the login screen as the user types: the screen finishes (its flag knows the login) or says why not. */
    public static LoginActivity login(LoginActivity login, String phone, String password) {
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_pwd, password);
        // Clears earlier toasts so the wait below reacts only to a toast from this click.
        ShadowToast.reset();
        click(login, R.id.login_button);
        // The wait's result is not checked here; callers look at isFinishing or the toast
        // themselves.
        waitUntil(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null, 10000);
        return login;
    }

    /** Registers the phone and logs it in through the login screen, as the user centre opens it. */
    public static void login(String phone) throws Exception {
        register(phone);
        assertTrue(login(open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("flag", "userInfo")), phone, "pw" + phone).isFinishing());
    }

    /** The visible texts of a screen, one per line. */
    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The visible texts of a view (a dialog's decor view, a list row), one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Both GONE and INVISIBLE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews, so their texts count too. Empty texts add no
        // blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child order, so the texts follow the view tree's order.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
