/*
 * Covers the app start under Robolectric with the stub server running. This includes the first-run
 * guide and its sync, the splash on later runs with or without network, the line and stop sync
 * into the city's tables, and the home screen. The stored version number decides the path, so
 * tests that skip the guide set it to 20 first. deliver() runs the main looper without moving the
 * clock, so the splash timer waits while background work answers.
 */
package com.pelbevo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calmefen.hdbus.R;
import com.pelbevo.Driver;
import com.pelbevo.core.util.PubFun;
import com.pelbevo.hdbus.ui.BicycleNearbyStopActivity;
import com.pelbevo.hdbus.ui.BrandServiceActivity;
import com.pelbevo.hdbus.ui.BusNearbyActivity;
import com.pelbevo.hdbus.ui.CustomSpecialActivity;
import com.pelbevo.hdbus.ui.CustonBusActivity;
import com.pelbevo.hdbus.ui.DrivingSchoolActivity;
import com.pelbevo.hdbus.ui.HomePageActivity;
import com.pelbevo.hdbus.ui.NewsListActivity;
import com.pelbevo.hdbus.ui.UserActivity;
import com.pelbevo.travel.ui.TravelMainActivity;
import com.pelbevo.wbus.database.BusLineDB;
import com.pelbevo.wbus.database.BusStopDB;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.service.LunchImageService;
import com.pelbevo.wbus.service.SyncService;
import com.pelbevo.wbus.ui.MyLifeWebViewActivity;
import com.pelbevo.wbus.ui.WelcomeActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: guide, splash with the server's ad, line and stop sync, the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;
    private SettingPreference preference;

    @Before
    public void setUp() throws Exception {
        Driver.startServer();
        app = RuntimeEnvironment.getApplication();
        // SettingPreference over the app's DatabaseHelper is where the version number and syncTime
        // are read and written.
        preference = new SettingPreference(DatabaseHelper.getHelper(app));
    }

    /** Runs the main looper without moving the clock, so the splash timer waits for the network. */
    private static boolean deliver(java.util.function.BooleanSupplier condition) {
        // Up to 500 passes with a 20 ms sleep, about ten seconds in all. The sleep lets background
        // threads answer, and idle() then runs what they posted.
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as failed.
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return false;
    }

    /**
     * A later run: the splash asks the ads and shows the first one, fetched by the image service
     * unless the image cache (kept for the process) already has it; then home.
     */
    private HomePageActivity splashToHome() {
        preference.setVersionNum(20);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ImageView image = welcome.findViewById(R.id.welcome_image_id);
        // A one-element array holds the started service. The lambda below may only capture
        // effectively final locals, yet it must store the intent it finds.
        Intent[] service = new Intent[1];
        // Either the ad image is already a bitmap from the cache, or the splash has started
        // LunchImageService. Any other started service is read and dropped, and the wait goes on.
        assertTrue(deliver(() -> image.getDrawable() instanceof BitmapDrawable
                || (service[0] = shadowOf(app).getNextStartedService()) != null
                && service[0].getComponent().getClassName().equals(LunchImageService.class.getName())));
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            assertTrue(service[0].getStringExtra("url").endsWith("/img/ad1.png"));
            // Robolectric does not run started services by itself. The image service is therefore
            // built and started here with the splash's intent, and the test then waits for the
            // bitmap.
            Robolectric.buildService(LunchImageService.class, service[0]).create().startCommand(0, 1);
            assertTrue(deliver(() -> image.getDrawable() instanceof BitmapDrawable));
        }
        return Driver.next(HomePageActivity.class);
    }

    @Test
    public void firstRunShowsTheGuideThenStoresTheVersionSyncsAndShowsTheSplash() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.scrollLayout).getVisibility());
        LinearLayout dots = welcome.findViewById(R.id.llayout);
        // At least four guide dots. The first, for the current page, is disabled, while the next
        // one is enabled.
        assertTrue(dots.getChildCount() >= 4);
        assertTrue(!dots.getChildAt(0).isEnabled() && dots.getChildAt(1).isEnabled());

        Driver.click(welcome, R.id.startBtn);
        // Pressing start stores version 20, starts SyncService with the first-run lastModifyTime
        // and shows the splash image layout.
        assertEquals(20, preference.getVersionNum());
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        assertEquals("2012-12-02", sync.getStringExtra("lastModifyTime"));
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.image_layout).getVisibility());
    }

    @Test
    public void laterRunShowsTheFirstAdThenOpensHome() {
        assertNotNull(splashToHome());
    }

    @Test
    public void withoutNetworkHomeOpensAfterTheDelay() {
        preference.setVersionNum(20);
        // With no active network, home must still open.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertNotNull(Driver.next(HomePageActivity.class));
    }

    @Test
    public void backDuringTheDelayOpensNoHome() {
        preference.setVersionNum(20);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        welcome.get().onBackPressed();
        welcome.pause().stop().destroy();
        // The clock is then moved three seconds. No activity may start, so a back press during the
        // delay stops home from opening.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void syncFillsTheCityLinesAndStopsAndStoresTheDate() throws Exception {
        Driver.syncLines();
        DatabaseHelper helper = DatabaseHelper.getHelper(app);
        // A finished sync stores today as syncTime. City 218 then holds two lines queried with "1"
        // and 24 stops.
        assertEquals(PubFun.getCurrentDate(), preference.getPrefString("syncTime", ""));
        assertEquals(2, new BusLineDB("218").queryValidBusLine(helper, "1").size());
        assertEquals("新华路", new BusLineDB("218").queryBusLineByLineId(helper, "101").getEndStopName());
        assertEquals(24, new BusStopDB("218").queryAllBusStop(helper).size());
    }

    @Test
    public void laterDayStartSyncsTheChangesSinceTheStoredDay() {
        // An earlier syncTime is sent as lastModifyTime, so only changes since that day are asked
        // for. The service is run by hand, and the wait lasts until syncTime becomes today.
        preference.setPrefString("syncTime", "2026-11-20");
        preference.setVersionNum(20);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals("2026-11-20", sync.getStringExtra("lastModifyTime"));
        Driver.startService(SyncService.class, sync);
        DatabaseHelper helper = DatabaseHelper.getHelper(app);
        assertTrue(Driver.waitUntil(() -> PubFun.getCurrentDate().equals(preference.getPrefString("syncTime", "")), 10000));
        assertEquals("长江大桥", new BusStopDB("218").queryBusStopByStopId(helper, "1021").getStopName());
        assertEquals(4, new BusStopDB("218").queryAllBusStop(helper).size());
        assertEquals("5", new BusLineDB("218").queryBusLineByLineId(helper, "501").getLineNo());
    }

    @Test
    public void homeShowsTheAdsOpensEachTileAndExitsOnTheSecondBack() {
        HomePageActivity home = splashToHome();
        ViewPager pager = home.findViewById(R.id.flash_view_AD).findViewById(R.id.viewPager);
        // The home ad pager holds two ads. Tapping the first opens a VIEW intent whose data
        // carries that ad's query parameters.
        assertEquals(2, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().contains("/page/ad?id=2&cid=12"));

        Object[][] tiles = {{R.id.home_page_me_linear, UserActivity.class},
                {R.id.first_row_left_linear, NewsListActivity.class}, {R.id.second_row_linear_B1, BusNearbyActivity.class},
                {R.id.second_row_linear_B2, MyLifeWebViewActivity.class},
                {R.id.second_row_linear_B5, BicycleNearbyStopActivity.class},
                {R.id.third_row_linear_C1, CustonBusActivity.class}, {R.id.third_row_linear_C3, TravelMainActivity.class},
                {R.id.third_row_linear_C4, CustomSpecialActivity.class},
                {R.id.third_row_linear_C5, DrivingSchoolActivity.class},
                {R.id.third_row_linear_C8, BrandServiceActivity.class}, {R.id.forth_row_linear_D1, BrandServiceActivity.class}};
        // Each tile click must start its paired screen; tiles C8 and D1 both open
        // BrandServiceActivity.
        for (Object[] tile : tiles) {
            Driver.click(home, (Integer) tile[0]);
            Driver.next((Class<? extends Activity>) tile[1]);
        }

        // The first back keeps home open; only the second finishes it.
        home.onBackPressed();
        assertTrue(!home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
