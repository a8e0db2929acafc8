/*
 * Checks the parsing and query rules that the real-time bus screens rely on. These are live bus
 * decoding, flattening of nearby rows with favourites first, stop numbering and collected flags,
 * history order, and the choice of the current stop. Replies are built with reply() and parsed the
 * way the app parses server responses. The last test also runs the search-to-detail flow with a
 * location set by system property.
 */
package com.pelbevo.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.calmefen.hdbus.R;
import com.pelbevo.Driver;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.core.util.BusUtil;
import com.pelbevo.stub.BusLiveCodec;
import com.pelbevo.wbus.database.BusDbHelper;
import com.pelbevo.wbus.model.BusEntity;
import com.pelbevo.wbus.model.BusLineCollected;
import com.pelbevo.wbus.model.BusLive;
import com.pelbevo.wbus.model.BusStop;
import com.pelbevo.wbus.model.Nearby;
import com.pelbevo.wbus.ui.BusLineDetailActivity;
import com.pelbevo.wbus.ui.BusQueryActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the real-time bus jobs rest on: live, nearby and stop parsing, history order, the current stop. */
@RunWith(RobolectricTestRunner.class)
public class BusRulesTest {

    static NetResponseResult reply(Object data) throws Exception {
        // The reply envelope that getResponse parses, with resultCode "1", an empty resultDes and
        // the given data.
        return NetResponseResult.getResponse(new JSONObject().put("resultCode", "1").put("resultDes", "")
                .put("data", data).toString());
    }

    @Test
    public void liveBusesDecodeForAnyTimestampAndStopAtABadEntry() throws Exception {
        // Pipe-separated entries, with car id, order, arrived flag and latitude at the positions
        // the assertions read. The third entry's order "x" is not a number, so parsing ends there
        // and the fourth is never read.
        String bus = BusLiveCodec.encodeBus(new JSONArray().put("c1|401|3|1|114.274|30.58")
                .put("c2|401|5|0|114.28|30.59").put("c3|401|x|0|1|2").put("c4|401|6|1|1|2").toString());
        NetResponseResult reply = reply(new JSONObject().put("bus", bus));
        // The same reply is decoded under two timestamps, and both give the same buses.
        for (String timestamp : new String[] {"1765000000", "1765012345"}) {
            List<BusLive> buses = ParseJSON.paserLive(reply, timestamp);
            assertEquals("parsing stops at the bad third entry", 2, buses.size());
            assertEquals("c1", buses.get(0).getCarId());
            assertEquals(3, buses.get(0).getOrder());
            assertEquals(1, buses.get(0).getArrived());
            assertEquals(30.59, buses.get(1).getWeidu(), 1e-9);
            assertEquals(0, buses.get(1).getArrived());
        }
        // An empty bus string yields an empty list.
        assertTrue(ParseJSON.paserLive(reply(new JSONObject().put("bus", "")), "1").isEmpty());
    }

    @Test
    public void nearbyRowsFlattenEachStopAndPutFavouriteStopsFirst() throws Exception {
        // One line with two directions. i0/n0/d0 describe one direction and i1/n1/d1 the other.
        JSONObject line = new JSONObject().put("n", "4路").put("i0", "401").put("n0", "长江大桥").put("d0", 2)
                .put("i1", "402").put("n1", "万松园").put("d1", -2);
        JSONArray data = new JSONArray()
                .put(new JSONObject().put("i", "1015").put("n", "三阳路").put("j", 114.274).put("w", 30.58)
                        .put("lines", new JSONArray().put(line)))
                .put(new JSONObject().put("i", "1009").put("n", "万松园").put("j", 114.274).put("w", 30.57)
                        .put("lines", new JSONArray().put(line)).put("favorites", new JSONArray()
                                .put(new JSONObject().put("i", "401").put("n", "4路").put("m", "三阳路").put("d", -1).put("o", 2))));
        // Parsed from the point 114.274, 30.575.
        List<Nearby> rows = ParseJSON.parserNearby(data, 114.274, 30.575);
        StringBuilder types = new StringBuilder();
        for (Nearby row : rows) {
            types.append(row.getType()).append(row.getStopName()).append(' ');
        }
        // The stop with favourites, 万松园, moves first. Each stop gives its stop row (1), favourite
        // rows (2) and then line rows (3).
        assertEquals("1万松园 2万松园 3万松园 1三阳路 3三阳路 ", types.toString());
        // 0.005° of latitude from 30.575 to 30.57 is about 556 m, and 2 m of slack is allowed.
        assertEquals(556, rows.get(0).getDistance(), 2);
        // A favourite row takes its distance from the favourite's d.
        assertEquals(-1, rows.get(1).getDistance());
        // The line row carries the second direction as lineId1 and distance1.
        assertEquals("402", rows.get(2).getLineId1());
        assertEquals(-2, rows.get(2).getDistance1());

        assertEquals("without favourites the server's order stays", "三阳路",
                ParseJSON.parserNearby(new JSONArray().put(data.get(0)).put(new JSONObject(data.getJSONObject(1)
                        .toString()).put("favorites", new JSONArray())), 114.274, 30.575).get(0).getStopName());
        try {
            // The stop has no "j" or "w", so reading its coordinates throws.
            ParseJSON.parserNearby(new JSONArray().put(new JSONObject().put("i", "1").put("n", "x")), 0, 0);
            fail("a stop without coordinates fails the parse");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void lineStopsAreNumberedInOrderAndMarkedCollected() throws Exception {
        BusLineCollected collected = new BusLineCollected();
        collected.setLineId("401");
        collected.setStopId("1015");
        collected.setCurrentStopName("三阳路");
        collected.setCityCode("218");
        collected.setPhone("0");
        BusDbHelper.addCollected(BusJobsTest.helper(), collected);
        JSONArray stops = new JSONArray();
        for (String[] s : new String[][] {{"1003", "江汉路"}, {"1009", "万松园"}, {"1015", "三阳路"}}) {
            stops.put(new JSONObject().put("i", s[0]).put("n", s[1]).put("j", 114.274).put("w", 30.58).put("m", ""));
        }
        List<BusStop> parsed = ParseJSON.paserStop(reply(new JSONObject().put("bus", "").put("stops", stops)),
                RuntimeEnvironment.getApplication(), BusJobsTest.helper(), "401");
        assertEquals(3, parsed.size());
        // Orders follow the array position from 1, so the third stop gets 3.
        assertEquals(3, parsed.get(2).getOrder());
        assertTrue(parsed.get(2).isCollected());
        assertTrue(!parsed.get(0).isCollected());
    }

    @Test
    public void historyPutsTheTwoMostQueriedFirstThenTheNewestAndSearchNeedsText() {
        // Query counts are 3, 7, 5 and 1.
        String[][] rows = {{"101", "1路", "3", "2026-12-01 08:00:00"}, {"201", "2路", "7", "2026-12-01 07:00:00"},
                {"301", "3路", "5", "2026-12-01 06:00:00"}, {"401", "4路", "1", "2026-12-01 09:00:00"}};
        for (String[] r : rows) {
            ContentValues values = new ContentValues();
            values.put("id", r[0]);
            values.put("name", r[1]);
            values.put("type", 1);
            values.put("queryTimes", Integer.parseInt(r[2]));
            values.put("lastQueryTime", r[3]);
            values.put("cityCode", "218");
            BusJobsTest.helper().getWritableDatabase().insert("bushistory", null, values);
        }
        StringBuilder order = new StringBuilder();
        for (BusEntity e : BusDbHelper.queryBusLineHistory(BusJobsTest.helper(), "218")) {
            order.append(e.getName()).append(' ');
        }
        // The two most queried, 2路 (7) and 3路 (5), come first. The rest follow newest first, and
        // 4路's last query is later than 1路's.
        assertEquals("2路 3路 4路 1路 ", order.toString());
        // Searching needs text, so an empty query returns no lines.
        assertTrue("an empty query lists nothing", BusDbHelper.queryBusData(BusJobsTest.helper(), "218", "").isEmpty());
    }

    @Test
    public void currentStopIsTheNamedOneElseTheNearestWithin500m() throws Exception {
        List<BusStop> stops = new ArrayList<BusStop>();
        for (double[] s : new double[][] {{0, 0}, {114.274, 30.57}, {114.274, 30.573}}) {
            BusStop stop = new BusStop();
            stop.setJingdu(s[0]);
            stop.setWeidu(s[1]);
            stops.add(stop);
        }
        // A one-element array, so the overriding location can read a latitude that the test
        // changes between calls.
        double[] lat = {30.5725};
        BDLocation here = new BDLocation() {
            @Override
            public double getLatitude() {
                return lat[0];
            }

            @Override
            public double getLongitude() {
                return 114.274;
            }
        };
        // At 30.5725 the stop at 30.573 is 0.0005°, about 56 m, away, nearer than 30.57 at about
        // 278 m.
        assertEquals(stops.get(2), BusUtil.getNearbyStop(here, stops));
        lat[0] = 30.567;
        // At 30.567 the stop at 30.57 is about 333 m away and the one at 30.573 is about 667 m
        // away.
        assertEquals(stops.get(1), BusUtil.getNearbyStop(here, stops));
        lat[0] = 30.55;
        // At 30.55 the nearest stop is about 2.2 km away, beyond 500 m.
        assertNull("none within 500 m", BusUtil.getNearbyStop(here, stops));

        // from the search, which names no stop: the stop nearest the location (万松园)
        System.setProperty("hdbus.location", "30.5702,114.2741");
        // The property is cleared in finally, so a failed assertion does not leave the location
        // set.
        try {
            // This class has no setUp, so it starts the stub server and syncs lines itself.
            Driver.syncLines();
            BusQueryActivity query = Driver.open(BusQueryActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), BusQueryActivity.class));
            ((EditText) query.findViewById(R.id.bus_search)).setText("4");
            ListView list = query.findViewById(R.id.bus_listview);
            assertTrue(Driver.waitUntil(() -> list.getAdapter().getCount() == 2, 3000));
            list.performItemClick(BusJobsTest.row(list, 0), 0, 0);
            BusLineDetailActivity detail = Driver.next(BusLineDetailActivity.class);
            assertTrue(Driver.waitUntil(() -> BusJobsTest.adapterOf(detail).getCurrentStop() != null, 5000));
            // The set location, 30.5702, 114.2741, lies nearest 万松园, so that stop becomes the
            // detail's current stop.
            assertEquals("万松园", BusJobsTest.adapterOf(detail).getCurrentStop().getStopName());
        } finally {
            System.clearProperty("hdbus.location");
        }
    }
}
