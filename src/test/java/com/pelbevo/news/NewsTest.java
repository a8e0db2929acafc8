/*
 * Robolectric tests that start the local server, open a screen through Driver, click a home tile
 * and take the next started activity, then poll list sizes until the data has loaded. The static
 * helpers reach into the screens: list finds a tab's ListView through the pager's NewsPagerAdapter
 * fragment, rows and item read the adapter wrapped inside the list's header and footer wrapper,
 * footer builds the last row view, and link reads the article address handed to the web view.
 */
package com.pelbevo.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.calmefen.hdbus.R;
import com.pelbevo.Driver;
import com.pelbevo.core.widget.CustomViewPager;
import com.pelbevo.hdbus.ui.BrandServiceActivity;
import com.pelbevo.hdbus.ui.DrivingSchoolActivity;
import com.pelbevo.hdbus.ui.HomePageActivity;
import com.pelbevo.hdbus.ui.NewsListActivity;
import com.pelbevo.wbus.adapter.NewsListAdapter;
import com.pelbevo.wbus.adapter.NewsPagerAdapter;
import com.pelbevo.wbus.model.AccessCooperate;
import com.pelbevo.wbus.model.News;
import com.pelbevo.wbus.ui.MyLifeWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** News tabs, brand services and the driving school from the home tiles, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void server() throws Exception {
        // As a JUnit @Before method this runs ahead of each test, so every request the screens
        // make has a server to answer.
        Driver.startServer();
    }

    /** Home A1 opens the city tab: banner and a first page; load more, pull to refresh, a row opens its article. */
    @Test
    public void cityNews() {
        HomePageActivity home = Driver.open(HomePageActivity.class, new Intent());
        Driver.click(home, R.id.first_row_left_linear);
        NewsListActivity news = Driver.next(NewsListActivity.class);
        ListView list = list(news, 0);
        // Loading is asynchronous, so the count is polled for up to ten seconds rather than read
        // once.
        assertTrue(Driver.waitUntil(() -> rows(list) == 11, 10000));
        assertTrue(Driver.texts(news).contains("新能源公交车投入运营\n2026-01-26"));
        // Index 0 here reaches getClickedItem(1), because item adds one to the index.
        assertEquals("1", item(list, 0).getType());

        // Clicking the footer asks for the next page, which is appended: the count grows from 11
        // to 13, so index 12 is the last new row.
        footer(list).performClick();
        assertTrue(Driver.waitUntil(() -> rows(list) == 13, 10000));
        assertEquals("公交驾驶员技能比武", item(list, 12).getTitle());
        // After the second page has arrived, the test expects the footer's content to be hidden.
        assertEquals(View.GONE, footer(list).findViewById(R.id.xlistview_footer_content).getVisibility());

        // A refresh replaces the rows instead of appending to them, so the count falls from 13
        // back to 11.
        pull(list);
        assertTrue(Driver.waitUntil(() -> rows(list) == 11, 10000));

        ((ViewGroup) list.findViewById(R.id.flash_view).findViewById(R.id.viewPager)).getChildAt(0).performClick();
        assertEquals("http://127.0.0.1:18080/page/news/city/2001", link(Driver.next(MyLifeWebViewActivity.class)));
        // Position 3 counts the ListView's own positions, which include its header views.
        list.performItemClick(list, 3, 0);
        assertEquals("http://127.0.0.1:18080/page/news/city/2002", link(Driver.next(MyLifeWebViewActivity.class)));
    }

    /** A kind with no top articles has no banner: its first row is an article. */
    @Test
    public void noBannerWithoutTopArticles() {
        NewsListActivity news = Driver.open(NewsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class).putExtra("flag", "county"));
        // The county list is read from the pager's page at index 2.
        ListView county = list(news, 2);
        assertTrue(Driver.waitUntil(() -> rows(county) == 2, 10000));
        assertEquals("县乡公交一体化推进", item(county, 0).getTitle());
    }

    /** Home D4 (flag mysw) opens the brand screen on its fourth tab, whose rows open their articles, also after a turn. */
    @Test
    public void brandServices() {
        HomePageActivity home = Driver.open(HomePageActivity.class, new Intent());
        Driver.click(home, R.id.forth_row_linear_D4);
        BrandServiceActivity brand = Driver.next(BrandServiceActivity.class);
        // The tile opens the screen with the pager already on index 3.
        assertEquals(3, ((CustomViewPager) brand.findViewById(R.id.viewpager)).getCurrentItem());
        ListView list = list(brand, 3);
        assertTrue(Driver.waitUntil(() -> rows(list) == 3, 10000));
        assertEquals("会议会展接送", item(list, 2).getTitle());
        list.performItemClick(list, 3, 0);
        assertEquals("http://127.0.0.1:18080/page/news/mysw/3302", link(Driver.next(MyLifeWebViewActivity.class)));

        // Turned, the screen is built again and the system brings its tabs back through their
        // no-argument constructors: the tab still loads its own list.
        BrandServiceActivity turned = Robolectric.buildActivity(BrandServiceActivity.class, brand.getIntent())
                .setup().recreate().get();
        // The recreated tab is found by the tag that the support FragmentPagerAdapter gives its
        // fragments, in the form "android:switcher:" plus the pager id plus ":" plus the position.
        ListView again = (ListView) turned.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":3").getView().findViewById(R.id.xListView);
        assertTrue(Driver.waitUntil(() -> rows(again) == 3, 10000));
    }

    /** Home C5 lists the driving schools; a phone number dials it. */
    @Test
    public void drivingSchool() {
        HomePageActivity home = Driver.open(HomePageActivity.class, new Intent());
        Driver.click(home, R.id.third_row_linear_C5);
        DrivingSchoolActivity school = Driver.next(DrivingSchoolActivity.class);
        // Driver.texts joins each row's lines with newlines, so one string matches a whole school
        // row.
        assertTrue(Driver.waitUntil(() -> Driver.texts(school).contains("长江驾驶培训中心\n江岸区沿江大道88号\n027-80000002"), 10000));
        Driver.click(school, R.id.driving_school_phone);
        // The shadow application records started intents, and this call takes the next one. The
        // dialed number belongs to the first school, not to the one matched above.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:027-80000001", dial.getDataString());
    }

    static String link(Activity page) {
        // The web view's intent carries an AccessCooperate parcelable under "access", and its link
        // is what the tests compare.
        return ((AccessCooperate) page.getIntent().getParcelableExtra("access")).getLink();
    }

    static int rows(ListView list) {
        // Unwrapping the HeaderViewListAdapter keeps header and footer views out of the count.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    static News item(ListView list, int index) {
        return (News) ((NewsListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
                .getClickedItem(index + 1);
    }

    static View footer(ListView list) {
        // The footer is the wrapper's last position, and for that position HeaderViewListAdapter
        // returns the footer view itself, so a click on it reaches the live footer.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** A finger drags the list down from its top and lets go. */
    static void pull(ListView list) {
        // All events share one timestamp. The moves go down in 20-pixel steps from 120 to 700,
        // which makes 30 moves.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 700; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
        // Idling the main looper runs the work the release posted, so the refresh starts before
        // the test polls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView list(Activity activity, int page) {
        CustomViewPager pager = (CustomViewPager) activity.findViewById(R.id.viewpager);
        // This needs the fragment's view to exist already, otherwise getView returns null.
        return (ListView) ((NewsPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.xListView);
    }
}

