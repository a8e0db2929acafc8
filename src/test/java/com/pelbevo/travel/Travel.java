package com.pelbevo.travel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.pelbevo.Driver;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Small helpers shared by the travel tests (not a test). */
final class Travel {

    static final String ID_CARD = "420106199001011231";

    private Travel() {
    }

    static Intent intent(Class<?> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras come as name, value pairs. An odd count throws ArrayIndexOutOfBoundsException on
        // the last name.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /** The rows of an XListView, without its header and footer. */
    static int count(ListView list) {
        // The cast holds only while the list wraps its adapter for a header or footer; otherwise
        // it throws ClassCastException.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    static String today() {
        // Uses the default time zone, the same date the order form puts in its date field.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** A new unpaid order of this user for today; its id. */
    static String order(String phone, String lineId, int num) throws Exception {
        return Driver.post("/lxs/json/lineOrderSave.do", "phone", phone, "lineId", lineId, "num", "" + num,
                "orderDate", today(), "ticketerPhone", phone, "ticketerName", "王五", "ticketerIdentity", ID_CARD)
                .getJSONObject("data").getString("orderId");
    }

    static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps a row (XListView rows start after the header). */
    static void tapRow(ListView list, int position) {
        // The wait result is ignored, so a list that never fills fails on getView below.
        Driver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position, 10000);
        // getView builds a fresh row for the click, and the position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The texts of one row as the list draws it. */
    static String row(ListView list, int position) {
        return Driver.texts(list.getAdapter().getView(position, null, list));
    }

    /** Taps the list's footer (load more). */
    static void tapFooter(ListView list) {
        // The footer is the adapter's last position.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    static void tapInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
