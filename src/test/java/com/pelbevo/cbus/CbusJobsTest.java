package com.pelbevo.cbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.calmefen.hdbus.R;
import com.pelbevo.Driver;
import com.pelbevo.cbus.ui.LineDetailActivity;
import com.pelbevo.cbus.ui.LineDetailCalendarActivity;
import com.pelbevo.cbus.ui.ScheduleListActivity;
import com.pelbevo.cbus.ui.UserInfoActivity;
import com.pelbevo.hdbus.ui.CustonBusActivity;
import com.pelbevo.hdbus.ui.HomePageActivity;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The custom-bus jobs, each from the screen the user starts it on, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class CbusJobsTest {

    /** Seeded in city.json: paid orders C900001 (dates picked) and C900002 (fixed start), unpaid C900003. */
    static final String RIDER = "13900000013";

    @Before
    public void setUp() throws Exception {
        Driver.startServer();
    }

    static void login(String phone) {
        User user = new User();
        user.setPhone(phone);
        user.setPassword("pw" + phone);
        user.setUserName("乘客" + phone.substring(7));
        new SettingPreference(DatabaseHelper.getHelper(RuntimeEnvironment.getApplication())).setUser(user);
    }

    static boolean shows(Activity activity, String text) {
        return Driver.texts(activity).contains(text);
    }

    static boolean waitText(Activity activity, String text) {
        return Driver.waitUntil(() -> shows(activity, text), 10000);
    }

    static String toast() {
        Driver.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        Driver.waitUntil(() -> true, 100);
    }

    /** Opens a line's detail as the line list does (extra StationId) and waits for it. */
    static LineDetailActivity detail(String stationLineId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineDetailActivity.class);
        intent.putExtra("StationId", stationLineId);
        LineDetailActivity detail = Driver.open(LineDetailActivity.class, intent);
        assertTrue(waitText(detail, "发车") || waitText(detail, "元"));
        return detail;
    }

    @Test
    public void j1MenuGridAsksForLoginBeforeMyOrders() {
        HomePageActivity home = Driver.open(HomePageActivity.class, new Intent());
        Driver.click(home, R.id.third_row_linear_C1);
        CustonBusActivity grid = Driver.next(CustonBusActivity.class);
        GridView items = (GridView) grid.findViewById(R.id.custombus_gridlist);
        assertEquals(7, items.getAdapter().getCount());

        tap(items, 1);
        Intent login = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("dz_login", login.getStringExtra("flag"));

        login(RIDER);
        tap(items, 1);
        UserInfoActivity hub = Driver.next(UserInfoActivity.class);
        assertTrue(shows(hub, RIDER));
    }

    @Test
    public void j2BrowseOpenAndRecruitingLines() {
        CustonBusActivity grid = Driver.open(CustonBusActivity.class, new Intent());
        tap((GridView) grid.findViewById(R.id.custombus_gridlist), 0);
        ScheduleListActivity lines = Driver.next(ScheduleListActivity.class);
        assertTrue(waitText(lines, "07:10发车"));
        assertTrue(shows(lines, "常青花园") && shows(lines, "共2条线路") && shows(lines, "已开线路"));
        ExpandableListView open = (ExpandableListView) lines.findViewById(R.id.line_expand_listview);
        tap(open, 2);
        LineDetailActivity detail = Driver.next(LineDetailActivity.class);
        assertEquals("S12", detail.getIntent().getStringExtra("StationId"));

        ((ViewGroup) lines.findViewById(R.id.tab_box)).getChildAt(1).performClick();
        assertTrue(waitText(lines, "积玉桥"));
    }

    @Test
    public void j3LineDetailStartsABooking() {
        login(RIDER);
        LineDetailActivity detail = detail("S11");
        assertTrue(shows(detail, "常青花园 --> 洪山广场") && shows(detail, "6元") && shows(detail, "(全程预计55分钟)"));
        Driver.click(detail, R.id.line_detail_book_btn);
        LineDetailCalendarActivity calendar = Driver.next(LineDetailCalendarActivity.class);
        assertEquals("1", calendar.getIntent().getStringExtra("accessMode"));
        assertTrue(calendar.getIntent().getStringExtra("goDate").length() > 0);
    }
}
