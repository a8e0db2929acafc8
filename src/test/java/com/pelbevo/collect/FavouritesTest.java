package com.pelbevo.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmefen.hdbus.R;
import com.pelbevo.Driver;
import com.pelbevo.core.util.BusUtil;
import com.pelbevo.hdbus.ui.CollectActivity;
import com.pelbevo.hdbus.ui.UserActivity;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.BusDbHelper;
import com.pelbevo.wbus.database.BusLineCollectedDB;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.BusLine;
import com.pelbevo.wbus.model.BusLineCollected;
import com.pelbevo.wbus.model.BusStop;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.service.ArrivalService;
import com.pelbevo.wbus.service.CollectedUpateService;
import com.pelbevo.wbus.service.SyncService;
import com.pelbevo.wbus.ui.BusLineDetailActivity;

import java.lang.reflect.Field;
import java.time.LocalTime;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Favourites (issue 9): the list, delete, reminder settings, the arrival reminder and the account. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    static final String PHONE = "13900000009";

    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        Driver.startServer();
        stub("BusRoutes", "now").set(null, LocalTime.of(8, 1));
        favourites().clear();
        ArrivalService.databaseHelper = null;
        Robolectric.buildService(SyncService.class, new Intent().putExtra("lastModifyTime", "2012-12-02"))
                .create().startCommand(0, 1);
        db = DatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
        assertTrue(Driver.waitUntil(() -> BusDbHelper.queryBusLineById(db, "218", "501") != null, 10000));
    }

    @After
    public void tearDown() throws Exception {
        stub("BusRoutes", "now").set(null, null);
    }

    // ---- helpers

    private static Field stub(String type, String name) throws Exception {
        Field field = Class.forName("com.pelbevo.stub." + type).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, JSONArray> favourites() throws Exception {
        return (Map<String, JSONArray>) stub("CollectRoutes", "FAVOURITES").get(null);
    }

    /** The server's favourite of the phone on this line and stop, null when it has none. */
    private static JSONObject server(String phone, String lineId, String stopId) throws Exception {
        synchronized (favourites()) {
            JSONArray held = favourites().get(phone);
            for (int i = 0; held != null && i < held.length(); i++) {
                if (held.getJSONObject(i).getString("lineId").equals(lineId)
                        && held.getJSONObject(i).getString("stopId").equals(stopId)) {
                    return held.getJSONObject(i);
                }
            }
            return null;
        }
    }

    private static void login(String phone) {
        User user = new User();
        user.setPhone(phone);
        user.setPassword("123456");
        new SettingPreference(DatabaseHelper.getHelper(RuntimeEnvironment.getApplication())).setUser(user);
    }

    /** Collects the stop (at this order of the line) as the line detail's collect button does. */
    private BusLineCollected collect(String lineId, String stopId, int order, String phone, int queryTimes) {
        BusLine line = BusDbHelper.queryBusLineById(db, "218", lineId);
        BusStop stop = BusDbHelper.queryBusStopById(db, "218", stopId);
        stop.setOrder(order);
        BusDbHelper.troggleBusLineCollected(RuntimeEnvironment.getApplication(), db, "218", line, stop, phone);
        BusLineCollected collected = BusDbHelper.querySingleCollect(db, lineId, stopId, "218", phone);
        collected.setQueryTimes(queryTimes);
        collected.setUpload(0);
        BusLineCollectedDB.updateBusLineCollect(db, collected);
        return collected;
    }

    private static ListView list(CollectActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list_common);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static View row(CollectActivity activity, int index) {
        ListView list = list(activity);
        return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // ---- jobs

    @Test
    public void listShowsFavouritesMostUsedFirstWithStopsAwayAndOpensTheLine() throws Exception {
        login(PHONE);
        collect("101", "1002", 2, PHONE, 1);
        collect("101", "1005", 5, PHONE, 7);
        collect("101", "1006", 6, PHONE, 3);
        UserActivity user = Driver.open(UserActivity.class, new Intent());
        Driver.click(user, R.id.mycollect_linear);
        CollectActivity activity = Driver.next(CollectActivity.class);
        assertTrue(Driver.waitUntil(() -> text(row(activity, 1), R.id.collect_stop_counts).contains("站"), 10000));
        // most used first (7, then 3), then the rest; 08:01: a bus between stops 4 and 5
        assertEquals("汉口站", text(row(activity, 0), R.id.collect_stop_name));
        assertEquals("将至", text(row(activity, 0), R.id.collect_stop_counts));
        assertEquals("新华路", text(row(activity, 1), R.id.collect_stop_name));
        assertEquals("2站", text(row(activity, 1), R.id.collect_stop_counts).trim());

        list(activity).performItemClick(row(activity, 1), list(activity).getHeaderViewsCount() + 1, 0);
        BusLineDetailActivity detail = Driver.next(BusLineDetailActivity.class);
        Intent counting = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CollectedUpateService.class.getName(), counting.getComponent().getClassName());
        Robolectric.buildService(CollectedUpateService.class, counting).create().startCommand(0, 1);
        assertEquals(4, BusDbHelper.querySingleCollect(db, "101", "1006", "218", PHONE).getQueryTimes());
        assertTrue(Driver.waitUntil(() -> {
            try {
                JSONObject held = server(PHONE, "101", "1006");
                return held != null && held.getInt("queryTimes") == 4;
            } catch (Exception e) {
                return false;
            }
        }, 10000));
    }
}
