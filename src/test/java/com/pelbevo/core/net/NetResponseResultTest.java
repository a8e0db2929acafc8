/*
 * Checks how NetResponseResult.getResponse reads a reply envelope. resultCode "1" is success, and
 * resultDes becomes the error text. An object under data is read as a JSON object, while an array
 * there still parses. Any other top-level key, such as page, is kept in getDataExt.
 */
package com.pelbevo.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetResponseResultTest {

    @Test
    public void readsTheEnvelopeAndSortsThePayload() throws Exception {
        NetResponseResult ok = NetResponseResult.getResponse(
                "{\"resultCode\":\"1\",\"resultDes\":\"\",\"data\":{\"a\":1},\"page\":3}");
        assertTrue(ok.isSuccess());
        assertEquals(1, ok.getDataJSONObject().getInt("a"));
        assertEquals(3, ok.getDataExt().get("page"));

        NetResponseResult failed = NetResponseResult.getResponse(
                "{\"resultCode\":\"0\",\"resultDes\":\"密码错误\",\"data\":[]}");
        assertFalse(failed.isSuccess());
        assertEquals("密码错误", failed.getError());
    }
}
