/*
 * Drives the real-time bus screens through Driver against the stub server and checks what each
 * screen shows, what it stores and which screen it opens next. Before each test, the city's lines
 * are synced and the stub's clock is fixed at 8:00, so live bus positions can be worked out by
 * hand. After each test, the clock is cleared. The helpers do the shared steps: they open the
 * nearby list from the home screen, find list rows by Nearby type, stop and line, tap map points,
 * and read the bus icons on a line strip. Each test clicks a control, takes the started screen
 * with Driver.next and asserts on its texts, its intent extras, toasts, map overlays or the
 * database.
 */
package com.pelbevo.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.calmefen.hdbus.R;
import com.pelbevo.Driver;
import com.pelbevo.hdbus.ui.BicycleNearbyStopActivity;
import com.pelbevo.hdbus.ui.BusNearbyActivity;
import com.pelbevo.hdbus.ui.HomePageActivity;
import com.pelbevo.stub.BusRoutes;
import com.pelbevo.wbus.adapter.BusLineDetailAdapter;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.BusDbHelper;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.model.BusEntity;
import com.pelbevo.wbus.model.BusLine;
import com.pelbevo.wbus.model.BusLineCollected;
import com.pelbevo.wbus.model.BusStop;
import com.pelbevo.wbus.model.Nearby;
import com.pelbevo.wbus.ui.BusLineDetailActivity;
import com.pelbevo.wbus.ui.BusQueryActivity;
import com.pelbevo.wbus.ui.BusQueryDestinationActivity;
import com.pelbevo.wbus.ui.BusStopDetailActivity;
import com.pelbevo.wbus.ui.BusTransferActivity;
import com.pelbevo.wbus.ui.LineLocusByMapActivity;
import com.pelbevo.wbus.ui.NearbyStopActivity;

import java.time.Duration;
import java.time.LocalTime;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The real-time bus jobs, each from the screen the user starts it on, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class BusJobsTest {

    @Before
    public void setUp() throws Exception {
        // Starts the stub server with fresh request queues and waits until the synced lines are in
        // the database, so every test begins with the city's lines stored.
        Driver.syncLines();
        // The stub works out live buses from this time. At 8:00 the line strip expectations below
        // follow from the data file's timetable.
        BusRoutes.now = LocalTime.of(8, 0);
    }

    @After
    public void tearDown() {
        // now is a static field, so each test's setUp sets it again and it is cleared here once
        // the test ends.
        BusRoutes.now = null;
    }

    static DatabaseHelper helper() {
        // The same helper the app gets from the application, so the tests read and seed the app's
        // own database.
        return DatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
    }

    /** Home screen, nearby tile, until the nearby rows are in. */
    static BusNearbyActivity nearby() {
        HomePageActivity home = Driver.open(HomePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class));
        // The nearby tile on the home screen. Driver.next checks that this click started the
        // nearby screen.
        Driver.click(home, R.id.second_row_linear_B1);
        BusNearbyActivity nearby = Driver.next(BusNearbyActivity.class);
        // More than one adapter entry is needed. nearbyBuses shows that the first entry is the
        // head entry above the stop rows, so a count of 1 means the nearby rows have not arrived
        // yet.
        assertTrue(Driver.waitUntil(() -> nearby.adapter.getCount() > 1, 10000));
        return nearby;
    }

    /** The row view of a list position (headers counted), laid out first. */
    static View row(ListView list, int position) {
        // Only laid-out rows exist as children, so this waits until the child for that position
        // exists. For example, position 3 with the first visible position 0 is child 3. After 3 s
        // without it, getChildAt returns null.
        Driver.waitUntil(() -> list.getChildCount() > position - list.getFirstVisiblePosition(), 3000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The nearby list position of the first row of this type and stop (and line, if given). */
    static int nearbyRow(BusNearbyActivity nearby, String type, String stop, String line) {
        // Scans adapter entries in order, so when several rows match, the first one wins. A null
        // line matches a row of any line.
        for (int i = 0; i < nearby.adapter.getCount(); i++) {
            Nearby n = nearby.adapter.getDataList().get(i);
            if (type.equals(n.getType()) && stop.equals(n.getStopName()) && (line == null || line.equals(n.getLineName()))) {
                // Adds one because list positions count the list's header before the adapter's
                // entries. Adapter index 1 is list position 2.
                return i + 1;
            }
        }
        throw new AssertionError("no row " + type + " " + stop + " " + line);
    }

    /** A finger tap at a map point: the map is centred on it first. */
    static void tapMap(MapView map, GeoPoint pt) {
        // The tap is sent at the view's centre, so centring the map on the point first makes the
        // tap land on that point.
        map.getController().setCenter(pt);
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same pixel, 50 ms apart, count as a tap and not a drag.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The condition never holds, so this only runs the main looper for about 300 ms while the
        // tap's popup is added. The false result is ignored.
        Driver.waitUntil(() -> false, 300);
    }

    /** The map's route overlay, or its other marker overlay once it has markers. */
    static ItemizedOverlay<?> markers(MapView map, boolean route) {
        for (Overlay o : map.getOverlays()) {
            // route selects RouteOverlay itself or any other itemized overlay. An overlay with no
            // items is skipped, so callers get null until its markers are in.
            if (o instanceof ItemizedOverlay && (o instanceof RouteOverlay) == route
                    && ((ItemizedOverlay<?>) o).getAllItem().size() > 0) {
                return (ItemizedOverlay<?>) o;
            }
        }
        return null;
    }

    static Button popupButton(MapView map) {
        // Scans from the last child, which is the most recently added and drawn on top, so a
        // bubble added for the tap is found before older buttons.
        for (int i = map.getChildCount() - 1; i >= 0; i--) {
            if (map.getChildAt(i) instanceof Button) {
                return (Button) map.getChildAt(i);
            }
        }
        throw new AssertionError("no bubble on the map");
    }

    static BusLineDetailActivity lineFromNearby(BusNearbyActivity nearby, String stop, String line) {
        ListView list = nearby.findViewById(R.id.xListView);
        // Type "3" rows are line rows of a stop.
        int position = nearbyRow(nearby, "3", stop, line);
        View row = row(list, position);
        // When the row's line layout is visible, the row is opened through its on-part. Otherwise
        // the list's item click opens it.
        if (row.findViewById(R.id.nearby_line_item_layout).getVisibility() == View.VISIBLE) {
            row.findViewById(R.id.nearby_item_on_relative).performClick();
        } else {
            list.performItemClick(row, position, 0);
        }
        return Driver.next(BusLineDetailActivity.class);
    }

    @Test
    public void search() {
        BusNearbyActivity nearby = nearby();
        Driver.click(nearby, R.id.title_search_relative);
        BusQueryActivity query = Driver.next(BusQueryActivity.class);
        ListView list = query.findViewById(R.id.bus_listview);
        EditText box = query.findViewById(R.id.bus_search);
        // Lets the history query run before asserting that the history list is empty.
        Driver.waitUntil(() -> false, 300);
        assertEquals("no history yet", 0, list.getAdapter().getCount());

        box.setText("4");
        assertTrue(Driver.waitUntil(() -> list.getAdapter().getCount() == 2, 3000));
        assertEquals("4路", ((BusEntity) list.getAdapter().getItem(0)).getName());
        box.setText("三阳");
        assertTrue(Driver.waitUntil(() -> list.getAdapter().getCount() == 1, 3000));
        assertEquals("三阳路", ((BusEntity) list.getAdapter().getItem(0)).getName());
        // Picking a stop entry opens that stop's detail screen with the stop as the busStop extra.
        list.performItemClick(row(list, 0), 0, 0);
        BusStopDetailActivity stop = Driver.next(BusStopDetailActivity.class);
        assertEquals("1015", ((BusStop) stop.getIntent().getParcelableExtra("busStop")).getStopId());

        box.setText("4");
        assertTrue(Driver.waitUntil(() -> list.getAdapter().getCount() == 2, 3000));
        list.performItemClick(row(list, 0), 0, 0);
        BusLineDetailActivity detail = Driver.next(BusLineDetailActivity.class);
        assertTrue(Driver.texts(detail).contains("4路"));

        // Clearing the text brings the history back. Both queries made above should be in it, in
        // either order.
        box.setText("");
        assertTrue("history shows", Driver.waitUntil(() -> list.getAdapter().getCount() == 2, 3000));
        String history = ((BusEntity) list.getAdapter().getItem(0)).getName() + " "
                + ((BusEntity) list.getAdapter().getItem(1)).getName();
        assertTrue(history, history.contains("三阳路") && history.contains("4路"));
    }

    @Test
    public void lineDetailWithLiveBuses() {
        BusNearbyActivity nearby = nearby();
        BusLineDetailActivity detail = lineFromNearby(nearby, "三阳路", "4路");
        // Gives the live bus fetch time to arrive before the strip is read.
        Driver.waitUntil(() -> false, 500);
        // The stop whose row opened the detail becomes its current stop.
        assertEquals("三阳路", adapterOf(detail).getCurrentStop().getStopName());
        // line 401 (data file): a bus leaves 江汉路 every 6 minutes from 05:30, 2 minutes a stop
        assertEquals("8:00: the 8:00 bus at 1, the 7:54 bus at 4", "at 1 at 4 ", shownBuses(detail));

        // At 8:03 the 8:00 bus is 3 minutes, or one and a half stops, past stop 1, so it is moving
        // to 3. The 7:54 bus is 9 minutes in, moving from stop 5 to 6. This gives "to 3 to 6".
        BusRoutes.now = LocalTime.of(8, 3);
        Driver.waitUntil(() -> false, 3500);
        // The refresh is clicked after the looper has run for a while. The new positions are then
        // awaited and not read at once.
        Driver.click(detail, R.id.line_detail_refresh_layout);
        assertTrue("refreshed", Driver.waitUntil(() -> shownBuses(detail).equals("to 3 to 6 "), 5000));

        Driver.click(detail, R.id.line_detail_collected_layout);
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        assertTrue(BusDbHelper.isExistCollect(helper(), "401", "三阳路", "218", "0"));
        Driver.click(detail, R.id.line_detail_collected_layout);
        assertEquals("收藏取消", ShadowToast.getTextOfLatestToast());

        // The reverse direction's stops begin at 洪山广场. Opening the line also put 401 at the head
        // of the query history.
        Driver.click(detail, R.id.line_detail_direction_layout);
        assertTrue(Driver.waitUntil(() -> "洪山广场".equals(adapterOf(detail).getStops().get(0).getStopName()), 5000));
        List<BusEntity> history = BusDbHelper.queryBusLineHistory(helper(), CustomApplication.cityCode);
        assertEquals("401", history.get(0).getId());

        BusLineDetailActivity ring = lineFromNearby(nearby, "三阳路", "5路环线");
        Driver.click(ring, R.id.line_detail_direction_layout);
        // The ring-line notice is a toast with a custom view, so its text is read from that view's
        // first child.
        View notice = ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
        assertEquals("此线路是环形线路,没有反向", ((TextView) notice).getText().toString());
    }

    @Test
    public void lineDetailKeepsItsLineUnderAnotherLinesDetail() {
        // another line's detail opened from this one (the stop's long press, that stop's lines)
        BusLineDetailActivity detail = lineFromNearby(nearby(), "三阳路", "4路");
        GridView grid = detail.findViewById(R.id.line_detail_gridview);
        // Stop orders start at 1, so the current stop's cell is grid child order - 1.
        grid.getChildAt(adapterOf(detail).getCurrentStop().getOrder() - 1).findViewById(R.id.bus_stop_name).performLongClick();
        BusStopDetailActivity stop = Driver.next(BusStopDetailActivity.class);
        ListView lines = stop.findViewById(R.id.stop_listview);
        assertTrue(Driver.waitUntil(() -> lines.getAdapter().getCount() == 2, 5000));
        assertTrue(Driver.texts(row(lines, 1)).contains("5路环线"));
        // The second line at this stop, 5路环线, opens another detail screen on top of the first.
        lines.performItemClick(row(lines, 1), 1, 0);
        Driver.next(BusLineDetailActivity.class);

        Driver.click(detail, R.id.line_detail_collected_layout);
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        assertTrue(BusDbHelper.isExistCollect(helper(), "401", "三阳路", "218", "0"));
    }

    static BusLineDetailAdapter adapterOf(BusLineDetailActivity detail) {
        // The strip's grid adapter holds the stops and the current stop.
        return (BusLineDetailAdapter) ((GridView) detail.findViewById(R.id.line_detail_gridview)).getAdapter();
    }

    /** The bus icons the line strip shows: "at N" / "to N" per stop order. */
    static String shownBuses(BusLineDetailActivity detail) {
        GridView grid = detail.findViewById(R.id.line_detail_gridview);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // A visible stop image in cell i means a bus standing at stop i + 1.
            if (cell.findViewById(R.id.bus_stop_image).getVisibility() == View.VISIBLE) {
                out.append("at ").append(i + 1).append(' ');
            }
            // A visible move image in cell i means a bus between stop i + 1 and the next, shown as
            // "to i + 2". At 8:00 this reads "at 1 at 4 ".
            if (cell.findViewById(R.id.bus_move_image).getVisibility() == View.VISIBLE) {
                out.append("to ").append(i + 2).append(' ');
            }
        }
        return out.toString();
    }

    @Test
    public void lineOnMap() {
        BusLineDetailActivity detail = lineFromNearby(nearby(), "三阳路", "4路");
        Driver.click(detail, R.id.line_detail_location_layout);
        LineLocusByMapActivity map = Driver.next(LineLocusByMapActivity.class);
        MapView mapView = map.findViewById(R.id.bmapView);
        assertTrue(Driver.waitUntil(() -> markers(mapView, true) != null && markers(mapView, false) != null, 10000));
        // Route items are a start marker, one per stop and an end marker, so 7 stops give 9.
        assertEquals("start, 7 stops, end", 9, markers(mapView, true).getAllItem().size());
        // The two buses counted on the strip at 8:00.
        assertEquals("8:00: two buses", 2, markers(mapView, false).getAllItem().size());
        int lat = markers(mapView, false).getAllItem().get(0).getPoint().getLatitudeE6();
        BusRoutes.now = LocalTime.of(8, 3);
        // Advances the looper's clock by 20 s, so the map's next live fix, timed from the screen's
        // start, runs with the clock at 8:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue("the next fix, 20 s on, moves the buses", Driver.waitUntil(() -> markers(mapView, false) != null
                && markers(mapView, false).getAllItem().get(0).getPoint().getLatitudeE6() != lat, 2000));

        // Index 0 is the start marker, so index 3 is stop 3, 三阳路.
        tapMap(mapView, markers(mapView, true).getAllItem().get(3).getPoint());
        Button bubble = popupButton(mapView);
        assertEquals("三阳路", bubble.getText().toString());
        bubble.performClick();
        BusStopDetailActivity stop = Driver.next(BusStopDetailActivity.class);
        assertTrue(Driver.waitUntil(() -> Driver.texts(stop).contains("4路"), 5000));
    }

    @Test
    public void stopDetail() {
        BusRoutes.now = LocalTime.of(8, 5); // the 8:00 buses of 4路 and 5路环线 have just left 三阳路
        BusNearbyActivity nearby = nearby();
        ListView list = nearby.findViewById(R.id.xListView);
        // Type "1" rows are stop rows.
        int position = nearbyRow(nearby, "1", "三阳路", null);
        list.performItemClick(row(list, position), position, 0);
        BusStopDetailActivity stop = Driver.next(BusStopDetailActivity.class);
        ListView lines = stop.findViewById(R.id.stop_listview);
        assertTrue(Driver.waitUntil(() -> lines.getAdapter().getCount() == 2, 5000));
        String shown = Driver.texts(stop);
        // Both lines are shown with their stops and a "2站" count, and no bus is shown as already
        // arrived.
        assertTrue(shown, shown.contains("4路") && shown.contains("长江大桥") && shown.contains("万松园")
                && shown.contains("5路环线") && shown.contains("黄浦路") && shown.contains("2站") && !shown.contains("已到"));

        Driver.click(stop, R.id.title_middle_search_rl);
        BusQueryDestinationActivity dest = Driver.next(BusQueryDestinationActivity.class);
        ((EditText) dest.findViewById(R.id.bus_search)).setText("洪山");
        ListView found = dest.findViewById(R.id.bus_listview);
        assertTrue(Driver.waitUntil(() -> found.getAdapter().getCount() == 1, 3000));
        found.performItemClick(row(found, 0), 0, 0);
        // The destination screen has finished with its pick. Its result is delivered to the stop
        // screen, which narrows its lines to those reaching 洪山广场.
        Driver.handBack(dest, stop);
        assertTrue(Driver.waitUntil(() -> lines.getAdapter().getCount() == 1, 5000));
        assertTrue(Driver.texts(stop).contains("洪山广场"));

        lines.performItemClick(row(lines, 0), 0, 0);
        BusLineDetailActivity detail = Driver.next(BusLineDetailActivity.class);
        assertEquals("401", ((BusLine) detail.getIntent().getParcelableExtra("line")).getLineId());

        // The title button puts both lines back in the stop's list.
        Driver.click(stop, R.id.titleSave);
        assertTrue(Driver.waitUntil(() -> lines.getAdapter().getCount() == 2, 5000));
    }

    @Test
    public void nearbyBuses() {
        BusStop favourite = BusDbHelper.queryBusStopById(helper(), "218", "1009");
        BusLineCollected collected = new BusLineCollected();
        collected.setLineId("401");
        collected.setStopId("1009");
        collected.setCurrentStopName("万松园");
        collected.setCityCode("218");
        collected.setPhone("0");
        collected.setJingdu(favourite.getJingdu());
        collected.setWeidu(favourite.getWeidu());
        BusDbHelper.addCollected(helper(), collected);

        BusNearbyActivity nearby = nearby();
        String shown = Driver.texts(nearby);
        // Each stop row is followed by its distance line.
        assertTrue(shown, shown.contains("三阳路\n800m") && shown.contains("万松园\n800m"));
        int fav = nearbyRow(nearby, "2", "万松园", "4路");
        // The favourite's stop comes first, at position 2. Its favourite row, type "2", comes
        // right after it at 3.
        assertEquals("favourite's stop first, under the head ad", 2, nearbyRow(nearby, "1", "万松园", null));
        assertEquals(3, fav);
        ListView list = nearby.findViewById(R.id.xListView);
        assertEquals("三阳路", ((TextView) row(list, fav).findViewById(R.id.single_stopName_tv)).getText().toString());

        list.performItemClick(row(list, fav), fav, 0);
        assertEquals("401", ((BusLine) Driver.next(BusLineDetailActivity.class)
                .getIntent().getParcelableExtra("line")).getLineId());
        int stop = nearbyRow(nearby, "1", "黄浦路", null);
        list.performItemClick(row(list, stop), stop, 0);
        assertEquals("黄浦路", ((BusStop) Driver.next(BusStopDetailActivity.class)
                .getIntent().getParcelableExtra("busStop")).getStopName());
        row(list, nearbyRow(nearby, "3", "万松园", "2路")).findViewById(R.id.nearby_item_off_relative).performClick();
        assertEquals("202", ((BusLine) Driver.next(BusLineDetailActivity.class)
                .getIntent().getParcelableExtra("line")).getLineId());

        // Each title button opens its screen while the nearby screen stays. Driver.next checks
        // each started class.
        Driver.click(nearby, R.id.title_search_relative);
        Driver.next(BusQueryActivity.class);
        Driver.click(nearby, R.id.title_map_linear);
        Driver.next(NearbyStopActivity.class);
        Driver.click(nearby, R.id.title_right_trans_linear);
        Driver.next(BusTransferActivity.class);
    }

    @Test
    public void nearbyStopsOnMap() {
        BusNearbyActivity nearby = nearby();
        Driver.click(nearby, R.id.title_map_linear);
        NearbyStopActivity map = Driver.next(NearbyStopActivity.class);
        MapView mapView = map.findViewById(R.id.mapView);
        assertTrue(Driver.waitUntil(() -> markers(mapView, false) != null, 5000));
        // The marker count is checked against the database's own stop query at this point.
        assertEquals(BusDbHelper.queryBusStopByLocation(helper(), "218", 114.28, 30.575).size(),
                markers(mapView, false).getAllItem().size());
        GeoPoint pt = markers(mapView, false).getAllItem().get(0).getPoint();
        tapMap(mapView, pt);
        popupButton(mapView).performClick();
        BusStop opened = Driver.next(BusStopDetailActivity.class).getIntent().getParcelableExtra("busStop");
        // The marker holds E6 latitude, so the opened stop's latitude is scaled by 1E6 and
        // truncated to compare.
        assertEquals(pt.getLatitudeE6(), (int) (opened.getWeidu() * 1E6));
    }

    @Test
    public void bicycleStations() {
        HomePageActivity home = Driver.open(HomePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class));
        Driver.click(home, R.id.second_row_linear_B5);
        Activity bicycle = Driver.next(BicycleNearbyStopActivity.class);
        WebView web = bicycle.findViewById(R.id.bike_webview);
        // Opening the bicycle tile only loads a page into the web view. The test checks that a URL
        // was loaded and its prefix.
        assertNotNull(shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://map.cs.esstation.com/"));
    }
}
