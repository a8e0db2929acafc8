/*
 * Robolectric tests that drive the favourites feature end to end: helpers write favourites into
 * the local database the way the collect button does, then open the favourites list, the reminder
 * settings screen, the line detail or the services, and check the screens, the local rows and the
 * server's copy fetched through getCollect.do. Tests share static state: the stub clock
 * BusRoutes.now, ArrivalService's counters, wake lock and thread map, and Constant.noticeMap.
 * setUp fixes the clock at 08:01, and tearDown zeroes and clears the rest so no reminder thread or
 * count outlives its test. The list helpers force a layout before reading rows, and until polls a
 * condition for up to ten seconds.
 */
package com.pelbevo.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmefen.hdbus.R;
import com.pelbevo.Driver;
import com.pelbevo.core.util.BusUtil;
import com.pelbevo.core.widget.WheelView;
import com.pelbevo.hdbus.ui.CollectActivity;
import com.pelbevo.hdbus.ui.UserActivity;
import com.pelbevo.stub.BusRoutes;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.database.BusDbHelper;
import com.pelbevo.wbus.database.BusLineCollectedDB;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.model.BusLine;
import com.pelbevo.wbus.model.BusLineCollected;
import com.pelbevo.wbus.model.BusStop;
import com.pelbevo.wbus.service.ArrivalService;
import com.pelbevo.wbus.service.CollectedUpateService;
import com.pelbevo.wbus.service.GetDataService;
import com.pelbevo.wbus.service.LoadService;
import com.pelbevo.wbus.ui.BusLineDetailActivity;
import com.pelbevo.wbus.ui.RemindSettingsActivity;

import java.lang.reflect.Field;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Favourites: the list, delete, reminder settings, the arrival reminder and the account. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * Account the first test logs in with; the other tests that log in use numbers of their own.
     */
    static final String PHONE = "13900000009";

    /**
     * Opened once per test from the Robolectric application and used by every helper that reads or
     * writes favourites.
     */
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        Driver.syncLines();
        // With the clock at 08:01 the first test expects a bus between stops 4 and 5; tests that
        // need another moment set it themselves.
        BusRoutes.now = LocalTime.of(8, 1);
        // The field is static, so without this a helper set in an earlier test of this class would
        // still be in place.
        ArrivalService.databaseHelper = null;
        db = DatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        ArrivalService.currentCounts = 0; // ends the reminder loops at their next check
        for (Future<?> reminder : ArrivalService.threadMap.values()) {
            // cancel(true) interrupts a reminder that is sleeping, so it does not wait for its
            // next check of currentCounts.
            reminder.cancel(true);
        }
        // Clearing the map after cancelling leaves the next test with no reminders counted as
        // running.
        ArrivalService.threadMap.clear();
        Constant.noticeMap.clear();
        // Unsets the clock that setUp and the clock test fixed.
        BusRoutes.now = null;
    }

    /** The server's favourite of the phone on this line and stop (getCollect.do), null when it has none. */
    private static JSONObject server(String phone, String lineId, String stopId) throws Exception {
        // Always asks for city 218, the only city these tests use; the favourites come back in the
        // response's data array.
        JSONArray held = Driver.post("/quser/web/getCollect.do", "phone", phone, "cityCode", "218").getJSONArray("data");
        for (int i = 0; i < held.length(); i++) {
            // A favourite matches only when both line and stop match, since one line can be
            // collected at several stops and one stop on several lines.
            if (held.getJSONObject(i).getString("lineId").equals(lineId)
                    && held.getJSONObject(i).getString("stopId").equals(stopId)) {
                return held.getJSONObject(i);
            }
        }
        return null;
    }

    /** Collects the stop (at this order of the line) as the line detail's collect button does. */
    private BusLineCollected collect(String lineId, String stopId, int order, String phone, int queryTimes) {
        BusLine line = BusDbHelper.queryBusLineById(db, "218", lineId);
        BusStop stop = BusDbHelper.queryBusStopById(db, "218", stopId);
        // The stop read from the database is given the position on the line the caller passes; the
        // line detail test checks that a collected row keeps this order, 5 for stop 1005.
        stop.setOrder(order);
        // This call toggles, so it must only be given a stop not yet collected for this phone;
        // uncollect uses the same call to remove one.
        BusDbHelper.troggleBusLineCollected(RuntimeEnvironment.getApplication(), db, "218", line, stop, phone);
        BusLineCollected collected = BusDbHelper.querySingleCollect(db, lineId, stopId, "218", phone);
        // The toggle sets its own use count and upload flag, so they are overwritten and saved:
        // queryTimes drives the list order and upload 0 makes the row count as not yet sent to the
        // server.
        collected.setQueryTimes(queryTimes);
        collected.setUpload(0);
        BusLineCollectedDB.updateBusLineCollect(db, collected);
        return collected;
    }

    /** Removes the favourite as the line detail's collect button does (logged in: marked deleted). */
    private void uncollect(BusLineCollected collected) {
        // The stop is reloaded by the id held in the favourite, because the toggle takes a stop,
        // not the favourite itself.
        BusDbHelper.troggleBusLineCollected(RuntimeEnvironment.getApplication(), db, "218", collected.getBusLine(),
                BusDbHelper.queryBusStopById(db, "218", collected.getStopId()), collected.getPhone());
    }

    private static ListView list(CollectActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list_common);
        // Robolectric does not lay views out by itself; without an exact 480 by 1600 measure and
        // layout the ListView has no child rows and getChildAt returns null. Every call lays the
        // list out again, so rows added since are picked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static View row(CollectActivity activity, int index) {
        ListView list = list(activity);
        // Turns an adapter index into a child index: with one header, nothing scrolled and index
        // 1, the child read is 1 + 1 - 0 = 2.
        return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The favourites list as the user centre opens it. */
    private static CollectActivity openList() {
        CollectActivity activity = Driver.open(CollectActivity.class, new Intent());
        // Waits up to five seconds until the adapter holds more than its header rows, meaning the
        // favourites query has filled the list.
        Driver.waitUntil(() -> list(activity).getCount() > list(activity).getHeaderViewsCount(), 5000);
        return activity;
    }

    /** Uploads the phone's new favourites as leaving a line detail does (LoadService). */
    private void upload(String phone) {
        // Runs LoadService once with start id 1, then waits until the local database holds no
        // unsent favourite for this phone in city 218.
        Robolectric.buildService(LoadService.class).create().startCommand(0, 1);
        assertTrue(until(() -> BusLineCollectedDB.queryNotUploadCollected(db, phone, "218").isEmpty()));
    }

    private static boolean until(java.util.concurrent.Callable<Boolean> condition) {
        // A condition that throws counts as false and is tried again; this lets conditions call
        // server() and use its result while the favourite is still missing there and it returns
        // null.
        return Driver.waitUntil(() -> {
            try {
                return condition.call();
            } catch (Exception e) {
                return false;
            }
        }, 10000);
    }

    /** The device's ringtones (MediaStore): two built in, one on the card. */
    public static class Ringtones extends ContentProvider {
        /**
         * Each row is id, title and file path; the second built-in ring's path is also given to
         * the MediaPlayer shadow in the settings test.
         */
        static final String[][] RINGS = { { "11", "叮咚", "/system/media/audio/ringtones/dingdong.ogg" },
                { "12", "汽笛", "/system/media/audio/ringtones/qidi.ogg" } };
        static final String[] CARD = { "31", "晨铃", "/sdcard/Ringtones/morning.mp3" };

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // A query URI naming internal storage gets the two built-in rings, any other URI the
            // single card ring, so both queries together give the three entries the settings list
            // shows.
            for (String[] ring : uri.toString().contains("internal") ? RINGS : new String[][] { CARD }) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                for (String column : projection) {
                    // Columns other than _id, title and _data come back as empty strings; the loop
                    // walks the projection, so a query must pass one.
                    int at = Arrays.asList("_id", "title", "_data").indexOf(column);
                    row.add(at >= 0 ? ring[at] : "");
                }
            }
            return cursor;
        }

        /**
         * The provider only answers queries; the writes are no-ops that change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void listShowsFavouritesMostUsedFirstWithStopsAwayAndOpensTheLine() throws Exception {
        Driver.login(PHONE);
        // Use counts 1, 7 and 3: the list should show stop 1005 (7) first and stop 1006 (3)
        // second.
        collect("101", "1002", 2, PHONE, 1);
        collect("101", "1005", 5, PHONE, 7);
        collect("101", "1006", 6, PHONE, 3);
        UserActivity user = Driver.open(UserActivity.class, new Intent());
        Driver.click(user, R.id.mycollect_linear);
        CollectActivity activity = Driver.next(CollectActivity.class);
        // Waits until the second row's distance shows a stop count, meaning the arrival data has
        // loaded into the rows.
        assertTrue(until(() -> text(row(activity, 1), R.id.collect_stop_counts).contains("站")));
        // most used first (7, then 3), then the rest; 08:01: a bus between stops 4 and 5
        assertEquals("汉口站", text(row(activity, 0), R.id.collect_stop_name));
        assertEquals("将至", text(row(activity, 0), R.id.collect_stop_counts));
        assertEquals("新华路", text(row(activity, 1), R.id.collect_stop_name));
        assertEquals("2站", text(row(activity, 1), R.id.collect_stop_counts).trim());

        // The click position includes the header rows, so header count plus 1 is the second
        // favourite, stop 1006.
        list(activity).performItemClick(row(activity, 1), list(activity).getHeaderViewsCount() + 1, 0);
        BusLineDetailActivity detail = Driver.next(BusLineDetailActivity.class);
        Intent counting = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CollectedUpateService.class.getName(), counting.getComponent().getClassName());
        // Robolectric only records the start, so the recorded intent is run here; the service
        // raises stop 1006's use count from 3 to 4 locally, and the server then shows 4 as well.
        Robolectric.buildService(CollectedUpateService.class, counting).create().startCommand(0, 1);
        assertEquals(4, BusDbHelper.querySingleCollect(db, "101", "1006", "218", PHONE).getQueryTimes());
        assertTrue(until(() -> server(PHONE, "101", "1006").getInt("queryTimes") == 4));
    }

    @Test
    public void deleteRemovesTheFavouriteOnTheServerThenHere() throws Exception {
        Driver.login("13900000011");
        collect("101", "1006", 6, "13900000011", 2); // used most: first
        // Uploaded, so the delete must reach the server; the second favourite, collected after the
        // upload, stays local only and ranks below the first.
        upload("13900000011");
        collect("201", "1008", 2, "13900000011", 1);
        CollectActivity activity = openList();
        View row = row(activity, 0);
        assertEquals("新华路", text(row, R.id.collect_stop_name));
        // The row's delete action; the toast is awaited because the server call finishes in the
        // background.
        row.findViewById(R.id.item_right_txt).performClick();
        assertTrue(until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(null, server("13900000011", "101", "1006"));
        assertEquals(null, BusDbHelper.querySingleCollect(db, "101", "1006", "218", "13900000011"));
        assertEquals(1, BusLineCollectedDB.queryCollectedCount(db, "13900000011", "218"));
    }

    @Test
    public void reminderSettingsChooseStopsAheadAndRingAndAreSavedOnTheServerAndHere() throws Exception {
        // Registers the stub under the media authority, so the settings screen's ringtone queries
        // reach it.
        Robolectric.buildContentProvider(Ringtones.class).create("media");
        // Gives the shadow player a 1000 ms clip with no preparation delay at the second built-in
        // ring's path, so previewing that ring can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Ringtones.RINGS[1][2]),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        Driver.login("13900000012");
        collect("101", "1006", 6, "13900000012", 1);
        upload("13900000012");
        CollectActivity list = openList();
        RemindSettingsActivity settings = null;
        for (int visit = 0; visit < 2; visit++) { // the ring list does not grow from visit to visit
            row(list, 0).findViewById(R.id.item_right_txt1).performClick();
            settings = Driver.next(RemindSettingsActivity.class);
        }

        Driver.click(settings, R.id.set_earliy_count_layout);
        WheelView wheel = (WheelView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.wheelview);
        // Touches two steps of 40 dp below the wheel's centre; at density 1 that is 80 px, and the
        // check after expects the two-stops-ahead entry to be chosen.
        float y = wheel.getHeight() / 2f + 2 * 40 * wheel.getResources().getDisplayMetrics().density;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        assertEquals("提前二站", ((TextView) settings.findViewById(R.id.set_earliy_count)).getText().toString());

        Driver.click(settings, R.id.set_sound_layout);
        ListView rings = (ListView) settings.findViewById(R.id.sound_listview);
        // Two built-in rings plus one on the card.
        assertEquals(3, rings.getAdapter().getCount());
        // Position 1 is the second built-in ring, whose title is checked next.
        rings.performItemClick(rings.getAdapter().getView(1, null, rings), 1, 1);
        assertEquals("汽笛", ((TextView) settings.findViewById(R.id.set_sound_name)).getText().toString());
        // The player is a private field of the settings screen, read by reflection to check that
        // choosing a ring starts its preview.
        Field player = RemindSettingsActivity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) player.get(settings)).getState());

        Driver.click(settings, R.id.titleSave);
        assertTrue(until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
        // Saving is awaited through its toast, then checked both on the server and in the local
        // row.
        assertEquals(2, server("13900000012", "101", "1006").getInt("earlierStop"));
        BusLineCollected saved = BusDbHelper.querySingleCollect(db, "101", "1006", "218", "13900000012");
        assertEquals(2, saved.getEarilierStop());
        assertEquals("汽笛", saved.getSoundName());
        // The chosen ring's id and its built-in flag are stored with the favourite.
        assertEquals("12", saved.getRingId());
        assertEquals("1", saved.getIsInnerRing());
    }

    @Test
    public void clockStartsTheArrivalReminderWhichAlertsAndTheSameClockStopsIt() throws Exception {
        // Collected under phone 0 with no login, the anonymous case; it is alerted one stop ahead
        // and vibrates once.
        BusLineCollected waiting = collect("101", "1005", 5, "0", 1);
        waiting.setEarilierStop(1);
        waiting.setVibrationCounts(1);
        BusLineCollectedDB.updateBusLineCollect(db, waiting);
        BusRoutes.now = LocalTime.of(7, 59); // a bus is on its way to stop 4, one stop before 汉口站 (stop 5)
        CollectActivity list = openList();
        // With no reminder running for this favourite, the clock icon turns one on and asks for
        // ArrivalService to start.
        row(list, 0).findViewById(R.id.collect_clock_image).performClick();
        assertEquals("候车提醒开启", ShadowToast.getTextOfLatestToast());
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Replays the recorded start into a real service, which goes to the foreground, takes the
        // wake lock and counts one reminder.
        ServiceController<ArrivalService> service = Robolectric.buildService(ArrivalService.class, start).create()
                .startCommand(0, 1);
        Notification ongoing = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("候车提醒已开启", ongoing.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(ArrivalService.wakeLock.isHeld());
        assertEquals(1, ArrivalService.currentCounts);

        ShadowNotificationManager notices = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        // The alert is posted from the reminder's own thread, so the test polls for it.
        assertTrue(until(() -> notices.getNotification(11101) != null));
        Notification alert = notices.getNotification(11101);
        assertEquals("1路", alert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("汉口站提前1站即将到站", alert.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(alert.sound != null);
        // The second entry of the vibration pattern, the length of the vibration.
        assertEquals(60000, alert.vibrate[1]);
        assertEquals(CollectActivity.class.getName(),
                shadowOf(alert.contentIntent).getSavedIntent().getComponent().getClassName());

        // Tapping the clock of a reminded favourite opens a confirmation dialog; this button leads
        // to the closing toast checked next.
        row(list, 0).findViewById(R.id.collect_clock_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn02).performClick();
        assertEquals("候车提醒已关闭", ShadowToast.getTextOfLatestToast());
        assertEquals(null, notices.getNotification(11101));
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The stop request reaches the same service instance with start id 2, after which it stops
        // itself.
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // Destroying the service releases the wake lock and brings the running count back to zero.
        assertTrue(!ArrivalService.wakeLock.isHeld());
        assertEquals(0, ArrivalService.currentCounts);
    }

    /** The next started service of this class, the others the app started before it skipped. */
    private static Intent started(Class<?> type) {
        Intent intent;
        // Drains the queue of recorded starts, dropping intents of other classes; each call
        // consumes what it reads, and an AssertionError is thrown when the queue runs out without
        // a match.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    @Test
    public void favouritesFollowTheAccount() throws Exception {
        // logged in, leaving a line detail uploads the new favourite, sends none the server holds again,
        // deletes the one removed after upload there, then here, and the one removed before upload here only
        String phone = "13900000013";
        Driver.login(phone);
        collect("101", "1002", 2, phone, 1);
        BusLineCollected removed = collect("201", "1008", 2, phone, 1);
        upload(phone);
        uncollect(removed);
        collect("101", "1006", 6, phone, 1);
        uncollect(collect("101", "1004", 4, phone, 1));
        BusLineCollected uploaded = BusDbHelper.querySingleCollect(db, "101", "1002", "218", phone);
        // Raised locally only; the server keeping 1 afterwards shows the upload does not resend a
        // favourite it holds, and 5 also puts stop 1002 first in the list.
        uploaded.setQueryTimes(5);
        BusLineCollectedDB.updateBusLineCollect(db, uploaded);
        CollectActivity list = openList();
        list(list).performItemClick(row(list, 0), list(list).getHeaderViewsCount(), 0);
        Intent[] open = new Intent[1];
        // A one-element array lets the lambda hand the started intent back to the test.
        assertTrue(until(() -> (open[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        // Runs the detail screen's whole life to destroy, since leaving it is what asks for
        // LoadService.
        Robolectric.buildActivity(BusLineDetailActivity.class, open[0]).setup().pause().stop().destroy();
        Robolectric.buildService(LoadService.class, started(LoadService.class)).create().startCommand(0, 1);
        // All four results come from background work, so they are awaited together.
        assertTrue(until(() -> server(phone, "101", "1006") != null && server(phone, "201", "1008") == null
                && BusDbHelper.querySingleCollect(db, "101", "1006", "218", phone).getUpload() == 1
                && BusLineCollectedDB.queryDeletedAndUploaded(db, phone, "218").isEmpty()));
        assertEquals(1, server(phone, "101", "1002").getInt("queryTimes"));
        assertEquals(null, server(phone, "101", "1004"));
        assertTrue(BusLineCollectedDB.queryNotUploadAndDeleted(db, phone, "218").isEmpty());

        // another device: login restores the server's favourites (login.do's collect[])
        BusLineCollectedDB.deleteCollected(db, phone, "218");
        Driver.login(phone);
        // The two favourites the server still holds: stops 1002 and 1006.
        assertTrue(until(() -> BusDbHelper.queryaAllCollected(db, "218", phone).size() == 2));
        assertEquals("新华路", BusDbHelper.querySingleCollect(db, "101", "1006", "218", phone).getCurrentStopName());

        // registering moves the anonymous favourites to the new phone
        collect("301", "1013", 3, "0", 1);
        Driver.login("13900000010");
        Robolectric.buildService(GetDataService.class, new Intent().putExtra("flag", "resgiter")).create()
                .startCommand(0, 1);
        assertTrue(BusDbHelper.querySingleCollect(db, "301", "1013", "218", "13900000010") != null);
        assertTrue(until(() -> server("13900000010", "301", "1013") != null));
    }

    private static int rows(ListView list) {
        // Only favourite rows, without header or footer views.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void listPagesTwentyNewestFirstWithTheTwoMostUsedOnTopAndRefusesChangesWhileReminding() throws Exception {
        String[] lines = { "101", "102", "201", "202", "301", "302", "401" };
        for (int i = 0; i < 21; i++) {
            BusLineCollected row = new BusLineCollected();
            row.setLineId(lines[i / 3]);
            row.setStopId("100" + (i % 3 + 1));
            row.setPhone("0");
            row.setCityCode("218");
            row.setCurrentStopName("S" + i);
            row.setOrder(i % 3 + 1);
            row.setQueryTimes(i == 1 ? 9 : i == 2 ? 8 : 1);
            row.setLastQueryTime(String.format("2024-05-01 10:00:%02d", i));
            BusDbHelper.addCollected(db, row);
        }
        CollectActivity activity = openList();
        ListView list = list(activity);
        // The first page holds twenty of the 21.
        assertEquals(20, rows(list));
        assertEquals("S1", text(row(activity, 0), R.id.collect_stop_name));
        assertEquals("S2", text(row(activity, 1), R.id.collect_stop_name));
        // After the two most used rows the rest follow newest first, so the 21st favourite, S20.
        assertEquals("S20", text(row(activity, 2), R.id.collect_stop_name));
        // The last adapter position lies past the rows and is the footer; clicking it loads the
        // next page, bringing the list to all 21.
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        assertTrue(Driver.waitUntil(() -> rows(list) == 21, 5000));

        // a favourite being reminded of can be neither set nor deleted; with three reminders on no fourth
        // starts; logged out, delete is local only
        BusLineCollected reminded = BusDbHelper.querySingleCollect(db, "101", "1001", "218", "0");
        reminded.setOpenService(true);
        BusDbHelper.updateCollect(db, reminded);
        ArrivalService.currentCounts = 3;
        CollectActivity again = openList();
        View first = row(again, 1); // now the newest, after the most used one on the first page
        assertEquals("S0", text(first, R.id.collect_stop_name));
        first.findViewById(R.id.item_right_txt1).performClick();
        assertEquals("请先关闭提醒，再进行设置", ShadowToast.getTextOfLatestToast());
        first.findViewById(R.id.item_right_txt).performClick();
        assertEquals("请先关闭提醒，再进行删除", ShadowToast.getTextOfLatestToast());
        // Another favourite's clock is refused because three reminders already run, and no service
        // is started.
        row(again, 0).findViewById(R.id.collect_clock_image).performClick();
        assertEquals("最多允许开启三个提醒！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Logged out, deleting the unreminded favourite only removes the local row: 21 becomes 20.
        row(again, 0).findViewById(R.id.item_right_txt).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(20, BusLineCollectedDB.queryCollectedCount(db, "0", "218"));
    }

    @Test
    public void theLineDetailClockCollectsTheStopAndStartsItsReminder() throws Exception {
        UserActivity user = Driver.open(UserActivity.class, new Intent());
        BusUtil.query(user, BusDbHelper.queryBusLineById(db, "218", "101"), "汉口站", 0, 0, db);
        BusLineDetailActivity detail = Driver.next(BusLineDetailActivity.class);
        // The clock in the detail both collects the stop for phone 0 and turns its reminder on.
        Driver.click(detail, R.id.line_detail_clock_layout);
        assertEquals("候车提醒开启", ShadowToast.getTextOfLatestToast());
        BusLineCollected collected = BusDbHelper.querySingleCollect(db, "101", "1005", "218", "0");
        assertTrue(collected.isOpenService());
        assertEquals(5, collected.getOrder());
        assertEquals(R.drawable.line_detail_collected_press, shadowOf(((ImageView) detail
                .findViewById(R.id.line_detail_collected)).getDrawable()).getCreatedFromResId());
        // The reminder's start intent carries the favourite itself under the remind key.
        BusLineCollected remind = started(ArrivalService.class).getParcelableExtra("remind");
        assertEquals("1005", remind.getStopId());
    }
}
