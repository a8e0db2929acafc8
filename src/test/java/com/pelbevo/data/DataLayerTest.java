/*
 * Checks two data-layer rules with Robolectric. First, the bundled bus.db3 exists under the app's
 * database path, and its settings give city code 218. Second, live-bus data encoded by the stub
 * codec decodes back unchanged for any timestamp and then parses into BusLive rows.
 */
package com.pelbevo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.encrypt.BusEncrypt;
import com.pelbevo.stub.BusLiveCodec;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.BusLive;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the data layer that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void bundledDatabaseIsCopiedOnFirstRunWithItsSettings() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app.getDatabasePath("bus.db3").exists());
        assertEquals("218", new SettingPreference(DatabaseHelper.getHelper(app)).getCityCode());
    }

    @Test
    public void liveBusesSentByTheServerDecodeForAnyTimestamp() throws Exception {
        String plain = "[\"B101-420|101|3|0|114.274|30.56\",\"B101-426|101|1|1|114.25|30.56\"]";
        String bus = BusLiveCodec.encodeBus(plain);
        // Four timestamps, including a much older one, all decode the same encoded string, so the
        // result does not depend on the timestamp passed.
        for (String timestamp : new String[] {"1765500000", "1765500001", "1765512345", "1700000000"}) {
            assertEquals(plain, BusEncrypt.decodeBus(timestamp, bus));
        }
        NetResponseResult reply = NetResponseResult.getResponse(
                new JSONObject().put("resultCode", "1").put("data", new JSONObject().put("bus", bus)).toString());
        // Each "|"-separated entry becomes one BusLive, in order. The first field is the car id,
        // the third is the order (3) and the fourth is the arrived flag (0, then 1).
        List<BusLive> buses = ParseJSON.paserLive(reply, "1765500000");
        assertEquals(2, buses.size());
        assertEquals("B101-420", buses.get(0).getCarId());
        assertEquals(3, buses.get(0).getOrder());
        assertEquals(0, buses.get(0).getArrived());
        assertEquals(1, buses.get(1).getArrived());

        String token = BusEncrypt.getLiveUrl("101", "1765500000", 1);
        assertNotNull(token);
        // The live URL token must contain neither "/" nor "+", characters that would change
        // meaning inside a URL.
        assertFalse(token.contains("/") || token.contains("+"));
    }
}
