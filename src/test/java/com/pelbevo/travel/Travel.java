package com.pelbevo.travel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevo.Driver;
import com.pelbevo.stub.StubServer;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.User;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Small helpers shared by the travel tests (not a test). */
final class Travel {

    static final String ID_CARD = "420106199001011231";

    private Travel() {
    }

    static Intent intent(Class<?> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The rows of an XListView, without its header and footer. */
    static int count(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Logs a user in the way LoginActivity stores it. */
    static void login(String phone) {
        User user = new User();
        user.setPhone(phone);
        user.setPassword("123456");
        user.setSession("");
        new SettingPreference(DatabaseHelper.getHelper(RuntimeEnvironment.getApplication())).setUser(user);
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** A call to the server replacement, to prepare a test's data. */
    static JSONObject post(String path, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(StubServer.BASE + "/lxs/json/" + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A new unpaid order of this user for today; its id. */
    static String order(String phone, String lineId, int num) throws Exception {
        return post("lineOrderSave.do", "phone", phone, "password", "123456", "lineId", lineId, "num", "" + num,
                "orderDate", today(), "ticketerPhone", phone, "ticketerName", "王五", "ticketerIdentity", ID_CARD)
                .getJSONObject("data").getString("orderId");
    }

    static boolean shows(Activity activity, String text) {
        return Driver.waitUntil(() -> Driver.texts(activity).contains(text), 10000);
    }

    static boolean toasted(String text) {
        return Driver.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps a row (XListView rows start after the header). */
    static void tapRow(ListView list, int position) {
        Driver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position, 10000);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The texts of one row as the list draws it, joined by "|". */
    static String row(ListView list, int position) {
        StringBuilder out = new StringBuilder();
        collect(list.getAdapter().getView(position, null, list), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() == 0 ? "" : "|").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Taps the list's footer (load more). */
    static void tapFooter(ListView list) {
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    static void tapInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a finished screen's result back to its caller. */
    static void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent started() {
        Intent[] next = new Intent[1];
        Driver.waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                10000);
        return next[0];
    }
}
