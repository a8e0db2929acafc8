/*
 * Drives the bus transfer planner end to end under Robolectric. Each test opens
 * BusTransferActivity, either through the home and nearby screens or directly through open, and
 * fills start and end with pick. It then checks the TransResultsActivity and TransPlanActivity
 * screens that follow. Searches land in the table behind BusDbHelper, so the history tests read
 * and seed rows through it using the activity's own database helper. The touch helper idles the
 * main looper after each event, so map taps and page swipes take effect before the next assertion.
 */
package com.pelbevo.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.map.TransitOverlay;
import com.calmefen.hdbus.R;
import com.pelbevo.Driver;
import com.pelbevo.hdbus.ui.BusNearbyActivity;
import com.pelbevo.hdbus.ui.HomePageActivity;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.database.BusDbHelper;
import com.pelbevo.wbus.model.PoiInfo;
import com.pelbevo.wbus.model.Transfer;
import com.pelbevo.wbus.ui.BusTransferActivity;
import com.pelbevo.wbus.ui.GetAddrByMapActivity;
import com.pelbevo.wbus.ui.SearchPoiActivity;
import com.pelbevo.wbus.ui.TransPlanActivity;
import com.pelbevo.wbus.ui.TransResultsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Transfer planning from BusTransferActivity, against the Baidu search stand-in (city.json).
 * With no start picked the start is "my position", the location stand-in's city centre (30.575,114.28).
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    /**
     * Driver's server is started before every test, so each test's searches and posts have
     * somewhere to go whatever ran before.
     */
    @Before
    public void setUp() throws Exception {
        Driver.startServer();
    }

    /** start by keyword, end on the map, both known start a plan; swap; picks remembered. */
    @Test
    public void pickStartAndEndThenSwap() {
        // Reaches the transfer screen the way a user does: home, then the nearby screen's title
        // button, each time taking the activity the last click started.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        Driver.click(home, R.id.second_row_linear_B1);
        BusNearbyActivity nearby = Driver.next(BusNearbyActivity.class);
        Driver.click(nearby, R.id.title_right_trans_linear);
        BusTransferActivity transfer = Driver.next(BusTransferActivity.class);
        TextView start = transfer.findViewById(R.id.home_transfer_startname);
        TextView end = transfer.findViewById(R.id.home_transfer_endname);
        // empty start and end: the code's hints, and the search button starts nothing
        assertEquals("我的位置", start.getHint().toString());
        assertEquals("请输入终点位置", end.getHint().toString());
        Driver.click(transfer, R.id.search_image);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A start alone must not launch a plan, so the next started activity is still null after
        // this pick.
        pick(transfer, R.id.home_transfer_startname, "市图书馆");
        assertEquals("市图书馆", start.getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Driver.click(transfer, R.id.home_transfer_endname);
        SearchPoiActivity search = Driver.next(SearchPoiActivity.class);
        assertEquals("目的地", ((TextView) search.findViewById(R.id.titleText)).getText().toString());
        Driver.click(search, R.id.map_location_layout);
        GetAddrByMapActivity map = Driver.next(GetAddrByMapActivity.class);
        MapView mapView = map.findViewById(R.id.chioce_bmapView);
        // A down and an up 50 ms apart at the map centre form one tap; clicking the map's last
        // child then accepts the point, which the later assertion sees as 地图上的点 in the end field.
        touch(mapView, MotionEvent.ACTION_DOWN, mapView.getWidth() / 2f, mapView.getHeight() / 2f, 0);
        touch(mapView, MotionEvent.ACTION_UP, mapView.getWidth() / 2f, mapView.getHeight() / 2f, 50);
        mapView.getChildAt(mapView.getChildCount() - 1).performClick();
        // Results go back innermost first, map to picker and then picker to transfer screen,
        // because the picker can only pass on a point it has already received.
        Driver.handBack(map, search);
        Driver.handBack(search, transfer);
        assertEquals("地图上的点", end.getText().toString());
        // Filling the end while a start exists launches results at once, with no search tap, and
        // the intent carries the start name.
        TransResultsActivity results = Driver.next(TransResultsActivity.class);
        assertEquals("市图书馆", results.getIntent().getStringExtra("startStopName"));
        assertTrue(Driver.texts(results), Driver.texts(results).contains("2路"));

        // The swap button exchanges both texts and the start hint; with both ends still set it
        // also launches a new plan, now with the library as destination.
        Driver.click(transfer, R.id.home_transfer_left_image);
        assertEquals("地图上的点", start.getText().toString());
        assertEquals("市图书馆", end.getText().toString());
        assertEquals("请输入起始位置", start.getHint().toString());
        results = Driver.next(TransResultsActivity.class);
        assertEquals("市图书馆", results.getIntent().getStringExtra("destStopName"));
        assertTrue(Driver.texts(results).contains("2路"));

        // the keyword pick is remembered in searchpoi and listed when the picker opens
        Driver.click(transfer, R.id.home_transfer_startname);
        // Reopening the start picker lists the earlier keyword pick with its address on a second
        // line, so picks outlive the picker screen.
        search = Driver.next(SearchPoiActivity.class);
        assertEquals("出发地", ((TextView) search.findViewById(R.id.titleText)).getText().toString());
        assertTrue(Driver.texts(search).contains("市图书馆\n解放大道88号"));
    }

    /** an empty start is my position; transit plans listed; no route gives the walking plan. */
    @Test
    public void planTransitThenWalking() {
        // open skips the home screen and leaves the start empty, so the plan starts from my
        // position.
        BusTransferActivity transfer = open();
        pick(transfer, R.id.home_transfer_endname, "人民医院");
        TransResultsActivity results = Driver.next(TransResultsActivity.class);
        String texts = Driver.texts(results);
        // The results text begins with the header and plan number 01; the later 02 shows that more
        // than one transit plan was listed.
        assertTrue(texts, texts.startsWith("可选换乘方案\n01\n"));
        assertTrue(texts, texts.contains("5路环线") && texts.contains("4路") && texts.contains("02\n"));
        // Each transit row shows kilometres with two decimals and whole minutes, for example
        // 共3.25公里, spaces, then 18分钟.
        assertTrue(texts, texts.matches("(?s).*共\\d+\\.\\d\\d公里 +\\d+分钟.*"));

        // This end has no transit route, so the list holds one walking plan; the full-string match
        // pins the exact layout, down to the space before the final newline.
        pick(transfer, R.id.home_transfer_endname, "大学城");
        results = Driver.next(TransResultsActivity.class);
        texts = Driver.texts(results);
        assertTrue(texts, texts.matches("(?s)可选换乘方案\n01\n步行\n共\\d+米 +大约\\d+分钟 \n"));
    }

    /** one plan in detail: its page, the route overlay, the steps list, swipe, share. */
    @Test
    public void planDetail() {
        BusTransferActivity transfer = open();
        pick(transfer, R.id.home_transfer_endname, "人民医院");
        TransResultsActivity results = Driver.next(TransResultsActivity.class);
        // Tapping plan 0 opens its detail page; the third item of the map's transit overlay is the
        // stop where the 5路环线 ride ends, matching the step list below.
        shadowOf((ListView) results.findViewById(R.id.trans_result_listview)).performItemClick(0);
        TransPlanActivity plan = Driver.next(TransPlanActivity.class);
        MapView mapView = plan.findViewById(R.id.bmapView);
        assertEquals("黄浦路", transit(mapView).getItem(2).getTitle());
        // The detail button shows the steps list, whose rows name the walk, the ride, the stop
        // count and a close control.
        Driver.click(plan, R.id.trans_detail_button);
        ListView steps = plan.findViewById(R.id.trans_listview);
        assertEquals(View.VISIBLE, steps.getVisibility());
        String texts = Driver.texts(plan);
        assertTrue(texts, texts.contains("步行至三阳路") && texts.contains("乘坐5路环线，在黄浦路下车")
                && texts.contains("1站") && texts.contains("步行至人民医院") && texts.contains("关闭"));

        // Leftward swipe: down near the right edge, five moves 20 ms apart, each a fifth of
        // (width−20) further left, then up near the left edge. With width 480 each move is 92 px,
        // so the fifth move lands at x=10.
        View pages = plan.findViewById(R.id.trans_detail_scrolllayout);
        float y = pages.getHeight() / 2f;
        touch(pages, MotionEvent.ACTION_DOWN, pages.getWidth() - 10, y, 0);
        for (int i = 1; i <= 5; i++) {
            touch(pages, MotionEvent.ACTION_MOVE, pages.getWidth() - 10 - i * (pages.getWidth() - 20) / 5f, y, i * 20);
        }
        touch(pages, MotionEvent.ACTION_UP, 10, y, 120);
        // The condition never holds, so this call only serves as an 800 ms pause for the page
        // scroll to settle before the overlay is read.
        Driver.waitUntil(() -> false, 800);
        // After the swipe the second plan is shown, so both the overlay and the steps switch to
        // the 4路 ride.
        assertEquals("首义广场", transit(mapView).getItem(2).getTitle());
        assertTrue(Driver.texts(plan).contains("乘坐4路，在首义广场下车"));

        // titleSave shares the shown plan: a chooser wraps a text intent whose text starts with
        // that plan's ride.
        plan.findViewById(R.id.titleSave).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("从三阳路乘坐4路，在首义广场下车,"));
    }

    /** each search stored, tap a row to plan it again (counted), clear all. */
    @Test
    public void historyReplayAndClear() {
        // Two searches store two history rows, and reopening the screen reloads the list from
        // them.
        BusTransferActivity transfer = open();
        pick(transfer, R.id.home_transfer_endname, "人民医院");
        Driver.next(TransResultsActivity.class);
        pick(transfer, R.id.home_transfer_endname, "大学城");
        Driver.next(TransResultsActivity.class);
        transfer = open();
        ListView history = transfer.findViewById(R.id.trans_home_listview);
        String texts = Driver.texts(transfer);
        assertTrue(texts, texts.contains("我的位置\n→\n大学城\n") && texts.contains("我的位置\n→\n人民医院\n")
                && texts.contains("清除历史记录"));
        // Row order here depends on the counts, so the 人民医院 row is looked up by its end; it must
        // exist, or getItem runs past the end.
        int row = 0;
        while (!"人民医院".equals(((Transfer) history.getAdapter().getItem(row)).getEndPosition())) {
            row++;
        }
        // Replaying a row starts results for the stored end and raises that row's count, so it
        // lists first once the screen reopens.
        shadowOf(history).performItemClick(row);
        TransResultsActivity results = Driver.next(TransResultsActivity.class);
        assertEquals("人民医院", results.getIntent().getStringExtra("destStopName"));
        assertTrue(Driver.texts(results).contains("5路环线"));
        transfer = open();
        history = transfer.findViewById(R.id.trans_home_listview);
        assertEquals("人民医院", ((TextView) history.getChildAt(0).findViewById(R.id.end_position)).getText().toString());

        // The last child is the clear-history footer; clicking it toasts, leaves only the footer
        // in the adapter and empties the table.
        history.getChildAt(history.getChildCount() - 1).performClick();
        assertEquals("清除数据", ShadowToast.getTextOfLatestToast());
        assertEquals(0, history.getAdapter().getCount() - history.getFooterViewsCount());
        assertFalse(Driver.texts(transfer).contains("清除历史记录"));
        assertTrue(BusDbHelper.queryAllTransfer(transfer.getDatabaseHelper()).isEmpty());
    }

    /** History rules: a search is one row counted once per search; the two most used first, the rest newest first. */
    @Test
    public void historyCountsAndOrder() {
        BusTransferActivity transfer = open();
        pick(transfer, R.id.home_transfer_endname, "大学城");
        Driver.next(TransResultsActivity.class);
        // One search gives one row with count 1; searching the same pair again raises that row to
        // 2 instead of adding a row.
        List<Transfer> rows = BusDbHelper.queryAllTransfer(transfer.getDatabaseHelper());
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getQueryTimes());
        // The search button plans the current pair again without visiting the picker.
        Driver.click(transfer, R.id.search_image);
        Driver.next(TransResultsActivity.class);
        rows = BusDbHelper.queryAllTransfer(transfer.getDatabaseHelper());
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).getQueryTimes());

        // The seeded counts are B 3, C 2 and A 1, beside 大学城 at 2; the seeded times run A newest,
        // C, then B. The expected order puts B and 大学城 on top, with the tie at 2 going to 大学城,
        // just searched, over C; the rest follow newest first, A then C.
        row(transfer, "C", 2, "2000-01-03 08:00:00");
        row(transfer, "B", 3, "2000-01-02 08:00:00");
        row(transfer, "A", 1, "2000-01-04 08:00:00");
        ListView history = open().findViewById(R.id.trans_home_listview);
        StringBuilder order = new StringBuilder();
        // The footer is subtracted so the clear-history entry is not read as a row.
        for (int i = 0; i < history.getAdapter().getCount() - history.getFooterViewsCount(); i++) {
            order.append(((Transfer) history.getAdapter().getItem(i)).getEndPosition()).append(' ');
        }
        assertEquals("B 大学城 A C ", order.toString());
    }

    /** A walking plan reaches TransResultsActivity through Constant, TransPlanActivity through res; no share. */
    @Test
    public void resultHandOver() {
        BusTransferActivity transfer = open();
        pick(transfer, R.id.home_transfer_endname, "大学城");
        TransResultsActivity results = Driver.next(TransResultsActivity.class);
        // A walking-only result is held in Constant as an MKWalkingRouteResult; the plan screen's
        // static res must be that very object, as the identity check shows.
        assertTrue(Constant.getTransResults() instanceof MKWalkingRouteResult);
        shadowOf((ListView) results.findViewById(R.id.trans_result_listview)).performItemClick(0);
        TransPlanActivity plan = Driver.next(TransPlanActivity.class);
        assertTrue(TransPlanActivity.res == Constant.getTransResults());
        // Overlay 1 is a RouteOverlay, not a TransitOverlay, so the transit helper would throw for
        // this plan.
        assertTrue(((MapView) plan.findViewById(R.id.bmapView)).getOverlays().get(1) instanceof RouteOverlay);
        Driver.click(plan, R.id.trans_detail_button);
        String texts = Driver.texts(plan);
        // The walking details put minutes and metres on one line, split by spaces and a bar, and
        // end with a walk to the destination.
        assertTrue(texts, texts.matches("(?s).*步行\\n\\d+分钟   \\|   共\\d+米\\n.*步行\\d+米到达终点.*"));
        plan.findViewById(R.id.titleSave).performClick();
        // Sharing a walking plan starts no activity at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Inserts a history row directly for a 我的位置 start, with the given end, count and last-query
     * time, without going through the screens.
     */
    private static void row(BusTransferActivity transfer, String end, int times, String time) {
        Transfer trans = new Transfer();
        trans.setStartPosition("我的位置");
        trans.setEndPosition(end);
        trans.setQueryTimes(times);
        trans.setLastQueryTime(time);
        BusDbHelper.addTransfer(transfer.getDatabaseHelper(), trans);
    }

    /**
     * Opens the transfer screen with a bare intent, so the start field stays empty.
     */
    private static BusTransferActivity open() {
        return Driver.open(BusTransferActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BusTransferActivity.class));
    }

    /** Opens the picker from the field, searches the keyword and takes the first place found. */
    static void pick(BusTransferActivity transfer, int field, String keyword) {
        // The picker is the activity this click started. The keyword is typed and the list is
        // polled for up to 5 s, and it counts as ready only when its first name equals the
        // keyword, so a list not yet refreshed for this keyword is never tapped.
        Driver.click(transfer, field);
        SearchPoiActivity search = Driver.next(SearchPoiActivity.class);
        ((EditText) search.findViewById(R.id.search_key)).setText(keyword);
        ListView list = search.findViewById(R.id.search_poi_listview);
        assertTrue(Driver.waitUntil(() -> list.getAdapter().getCount() > 0
                && ((PoiInfo) list.getAdapter().getItem(0)).getName().equals(keyword), 5000));
        // Tapping row 0 and handing back puts the place in the field; if the other end is already
        // set, this also starts results.
        shadowOf(list).performItemClick(0);
        Driver.handBack(search, transfer);
    }

    /**
     * The down time is now and the event time is now plus at, so calls with rising at values read
     * as one gesture. The event is recycled after dispatch, and the looper is idled so posted work
     * runs before returning.
     */
    private static void touch(View view, int action, float x, float y, long at) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now + at, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first TransitOverlay on the map; walking plans have none, hence the
     * AssertionError.
     */
    private static TransitOverlay transit(MapView mapView) {
        for (Overlay overlay : mapView.getOverlays()) {
            if (overlay instanceof TransitOverlay) {
                return (TransitOverlay) overlay;
            }
        }
        throw new AssertionError("no route overlay");
    }
}
