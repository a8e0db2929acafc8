/*
 * Exercises the travel home screen and its four tabs against the server that Driver starts before
 * each test. Each tab is opened by clicking its button, and the test checks the texts, list rows
 * and intents it produces. The agencies, ads, orders, notices and contact details come from the
 * server's data. The notice test empties StubServer.city()'s notice list for one check and puts
 * the saved list back in a finally block. That data is shared by every test in the run.
 */
package com.pelbevo.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calmefen.hdbus.R;
import com.pelbevo.Driver;
import com.pelbevo.hdbus.ui.HomePageActivity;
import com.pelbevo.hdbus.ui.WebViewActivity;
import com.pelbevo.stub.StubServer;
import com.pelbevo.travel.ui.TravelLineActivity;
import com.pelbevo.travel.ui.TravelMainActivity;
import com.pelbevo.travel.ui.TravelOrderDetailActivity;
import com.pelbevo.wbus.ui.LoginActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The travel home and its tabs: home, my orders, passenger notice, contact us. */
@RunWith(RobolectricTestRunner.class)
public class TravelTabsTest {

    @Before
    public void setUp() throws Exception {
        Driver.startServer();
    }

    /** The travel home on this tab, once it shows these texts. */
    private static TravelMainActivity tab(int id, String... texts) {
        // Each call opens a new travel home and switches it to the tab. Each text is asserted with
        // itself as the message, so a failure names the missing string.
        TravelMainActivity main = Driver.open(TravelMainActivity.class, Travel.intent(TravelMainActivity.class));
        Driver.click(main, id);
        for (String text : texts) {
            assertTrue(text, Driver.shows(main, text));
        }
        return main;
    }

    @Test
    public void homeTileShowsAdsAndAgenciesAndOpensAnAgency() {
        HomePageActivity home = Driver.open(HomePageActivity.class, Travel.intent(HomePageActivity.class));
        Driver.click(home, R.id.third_row_linear_C3);
        TravelMainActivity main = Driver.next(TravelMainActivity.class);
        assertTrue(Driver.shows(main, "江城国际旅行社"));
        ListView agencies = (ListView) main.findViewById(R.id.listView);
        // The server lists two agencies. Travel.row returns a row's texts, each followed by a
        // newline, which is why the name ends in one.
        assertEquals(2, agencies.getAdapter().getCount());
        assertEquals("长江游船旅行社\n", Travel.row(agencies, 1));

        // The ad pager is the first child of flash_view_AD. Its adapter holds two ads, and
        // clicking the first page opens a browser at the ad with id 21.
        ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.flash_view_AD)).getChildAt(0);
        assertEquals(2, ((android.support.v4.view.ViewPager) pager).getAdapter().getCount());
        pager.getChildAt(0).performClick();
        Intent browser = Driver.started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("/page/travel-ad?id=21"));

        // Tapping the row at position 1 opens that agency's lines with travelId "2".
        Travel.tapRow(agencies, 1);
        TravelLineActivity lines = Driver.next(TravelLineActivity.class);
        assertEquals("2", lines.getIntent().getStringExtra("travelId"));
        assertTrue(Driver.shows(lines, "长江三峡五日游"));
    }

    @Test
    public void ordersTabAsksForLoginThenListsTheUsersOrders() throws Exception {
        // The controller is kept so the home can be cycled after the login screen closes.
        ActivityController<TravelMainActivity> controller =
                Robolectric.buildActivity(TravelMainActivity.class, Travel.intent(TravelMainActivity.class)).setup();
        TravelMainActivity main = controller.get();
        Driver.click(main, R.id.travel_tab_order);
        // While logged out, the orders tab shows a login prompt instead of the list.
        assertTrue(Travel.visible(main, R.id.go_login_linear));
        Driver.click(main, R.id.go_login_linear);
        LoginActivity login = Driver.next(LoginActivity.class);
        assertEquals("travel_login", login.getIntent().getStringExtra("flag"));
        Driver.register("13900000008");
        assertTrue(Driver.login(login, "13900000008", "pw13900000008").isFinishing());
        String first = Travel.order("13900000008", "L1", 1);
        String second = Travel.order("13900000008", "L1", 3);
        // The orders are created after login but before the home resumes, so they appear in the
        // list it loads.
        controller.pause().stop().restart().start().resume(); // back from the login screen
        assertTrue(Driver.shows(main, second));
        ListView orders = (ListView) main.findViewById(R.id.xListView);
        // Position 2 holds the first order with one ticket, and position 1 holds the second, so
        // the newer order is listed above the older.
        assertEquals("订单号：\n" + first + "\n待支付\n两江四岸一日游\n出发日期：\n" + Travel.today() + "\n购票数量：\n1\n",
                Travel.row(orders, 2));

        Travel.tapRow(orders, 1);
        assertEquals(second, Driver.next(TravelOrderDetailActivity.class).getIntent().getStringExtra("orderId"));
    }

    @Test
    public void noticeTabShowsTheNoticesAndOpensOne() throws Exception {
        TravelMainActivity main = tab(R.id.travel_tab_notice, "购票须知", "退票说明");
        // The notices shown in first_layout and second_layout are separate from the list, which
        // holds just one further notice.
        assertEquals(1, ((ListView) main.findViewById(R.id.passengers_listview)).getAdapter().getCount());

        // second_layout opens its notice in a web page, passing the title and content as extras.
        Driver.click(main, R.id.second_layout);
        WebViewActivity page = Driver.next(WebViewActivity.class);
        assertEquals("退票说明", page.getIntent().getStringExtra("title"));
        assertTrue(page.getIntent().getStringExtra("content").contains("全额退款"));
        Travel.tapRow((ListView) main.findViewById(R.id.passengers_listview), 0);
        assertEquals("安全须知", Driver.next(WebViewActivity.class).getIntent().getStringExtra("title"));

        // an empty notice list shows the no-data view instead of crashing
        JSONArray all = StubServer.city().getJSONArray("travelNotice");
        StubServer.city().put("travelNotice", new JSONArray());
        try {
            TravelMainActivity none = tab(R.id.travel_tab_notice);
            // The no-data view may appear only after loading, so the check waits up to ten
            // seconds.
            assertTrue(Driver.waitUntil(() -> Travel.visible(none, R.id.not_data), 10000));
            assertFalse(none.isFinishing());
            assertFalse(Travel.visible(none, R.id.first_layout));
        } finally {
            StubServer.city().put("travelNotice", all);
        }
    }

    @Test
    public void contactTabShowsTheAgencyAndDialsItsPhone() {
        TravelMainActivity main = tab(R.id.travel_tab_contact, "027-85551234", "江城国际旅行社客服中心", "服务时间：每天 8:00-20:00");

        // Tapping the number starts a dial intent, which only fills in the dialler and does not
        // place a call.
        Driver.click(main, R.id.phone);
        Intent dial = Driver.started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:027-85551234", dial.getDataString());
    }
}
