/*
 * Drives the transit-card screen under Robolectric. Each test builds a TransitCard (balance and
 * amounts in cents, dates as yyyyMMdd strings) and turns it into a Tag. Most tests then hand that
 * Tag to BusCardActivity through hold, which replays what the platform does for foreground
 * dispatch: the PendingIntent, then onNewIntent. The TransitCard.Reader shadow named in the Config
 * annotation is installed for every test, and setUp starts the server and reports the NFC system
 * feature. parsingRules skips the screens and calls WhtCardParser and WhtCardUtils.scanCard
 * directly.
 */
package com.pelbevo.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.view.View;
import android.widget.ListView;


import com.calmefen.hdbus.R;
import com.pelbevo.Driver;
import com.pelbevo.core.nfc.CommonUtils;
import com.pelbevo.core.nfc.Iso7816;
import com.pelbevo.core.nfc.WhtCardInfo;
import com.pelbevo.core.nfc.WhtCardParser;
import com.pelbevo.core.nfc.WhtCardUtils;
import com.pelbevo.hdbus.ui.HomePageActivity;
import com.pelbevo.hdbus.ui.UserActivity;
import com.pelbevo.wbus.ui.BusCardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

/** The transit card from the user centre, read from a stand-in card through NFC foreground dispatch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TransitCard.Reader.class)
public class BusCardTest {

    /**
     * Runs before each test, so every test gets a fresh server and a package manager that reports
     * the NFC feature to the card screens.
     */
    @Before
    public void server() throws Exception {
        Driver.startServer();
        // the phone has NFC
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    /** User centre, card row: a card with three trades held to the phone shows its number, balance and trades. */
    @Test
    public void readCard() throws Exception {
        // Reaches the card screen the way a user does: home page, the "me" entry, then the card
        // row in the user centre; each Driver.next picks up the activity that the previous click
        // started.
        HomePageActivity home = Driver.open(HomePageActivity.class, new Intent());
        Driver.click(home, R.id.home_page_me_linear);
        UserActivity user = Driver.next(UserActivity.class);
        Driver.click(user, R.id.toCard);
        BusCardActivity screen = Driver.next(BusCardActivity.class);
        // A balance of 1250 cents is shown as 12.50. The first trade, 200 cents at 20260115073005,
        // is the row shown as 2.00 with its timestamp split into 2026-01-15 and 07:30:05.
        TransitCard card = new TransitCard("3100123456", "3100000012345678", 1250, 100000, "20240101", "20340101")
                .trade("6", 200, "20260115073005").trade("2", 5000, "20260110120000").trade("6", 150, "20260109183000");
        hold(screen, card.tag());
        assertEquals("读取卡片信息成功！", ShadowToast.getTextOfLatestToast());
        String texts = Driver.texts(screen);
        assertTrue(texts, texts.contains("卡号：3100123456\n余额：\n12.50"));
        ListView trades = (ListView) screen.findViewById(R.id.card_listview);
        // One list row per trade, so three trades give three rows.
        assertEquals(3, trades.getAdapter().getCount());
        assertTrue(texts, texts.contains("2026-01-15    07:30:05\n2.00元"));
    }

    /** Without NFC the card row only says so; a card taken away before the read shows the failure message. */
    @Test
    public void noNfcAndFailedRead() throws Exception {
        UserActivity user = Driver.open(UserActivity.class, new Intent());
        // The hardware flag is a static ShadowNfcAdapter setting, so it is set back to true below
        // before the second half of the test.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        Driver.click(user, R.id.toCard);
        assertEquals("设备不支持NFC！", ShadowToast.getTextOfLatestToast());
        // No activity was started, so the user stays on the user centre.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ShadowNfcAdapter.setNfcHardwareExists(true);
        Driver.click(user, R.id.toCard);
        BusCardActivity screen = Driver.next(BusCardActivity.class);
        TransitCard card = new TransitCard("3100654321", "3100000087654321", 800, 100000, "20240101", "20340101");
        // The Tag is taken first and the card is marked away afterwards, so the screen receives a
        // tag whose card is gone and the read fails.
        Tag tag = card.tag();
        card.away();
        hold(screen, tag);
        assertEquals("读取卡片信息失败！", ShadowToast.getTextOfLatestToast());
        // After a failed read the data layout stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.card_has_data_layout).getVisibility());
    }

    /** Parsing: balances (a value with the top bit set is shifted back), amounts in cents, BCD dates, at most ten records. */
    @Test
    public void parsingRules() throws Exception {
        // Each response is four value bytes followed by 0x90 0x00, the ISO 7816 success status
        // word. Here the leading byte has its top bit set, and the expected result is still 1250.
        // The second response has that bit clear and reads as 99999.
        assertEquals(Integer.valueOf(1250), WhtCardParser.getBalance(new Iso7816.Response(
                new byte[] {(byte) 0x80, 0x00, 0x04, (byte) 0xE2, (byte) 0x90, 0x00})));
        assertEquals(Integer.valueOf(99999), WhtCardParser.getBalance(new Iso7816.Response(
                new byte[] {0x00, 0x01, (byte) 0x86, (byte) 0x9F, (byte) 0x90, 0x00})));

        TransitCard busy = new TransitCard("3100111111", "3100000011111111", 4321, 100000, "20230301", "20330301");
        // Adds twelve trades, for days 20 down to 9, newest first. Even days use type 6 and odd
        // days type 2, and each amount is 100*day+5 cents, so day 20 gives 2005 cents.
        for (int day = 20; day >= 9; day--) {
            busy.trade(day % 2 == 0 ? "6" : "2", 100 * day + 5, "202601" + day + "080000");
        }
        WhtCardInfo info = WhtCardUtils.scanCard(busy.tag());
        // Only ten of the twelve trades come back.
        assertEquals(10, info.getCardRecords().size());
        assertEquals("3100000011111111", info.getCardNo());
        assertEquals(Integer.valueOf(100000), info.getMaxBalance());
        assertEquals("20230301 20330301", CommonUtils.sdf_date_8.format(info.getStartTime()) + " "
                + CommonUtils.sdf_date_8.format(info.getValidTime()));
        // Record 0 is day 20: even, so type 6, printed as 20.05 with a minus sign. Record 1 is day
        // 19: odd, so type 2, printed as 19.05 with a plus sign.
        assertEquals("消费 -20.05 元  2026年01月20日 08:00:00", info.getCardRecords().get(0).toString());
        assertEquals("充值 +19.05 元  2026年01月19日 08:00:00", info.getCardRecords().get(1).toString());

        TransitCard fresh = new TransitCard("3100222222", "3100000022222222", 0, 100000, "20260101", "20360101");
        // A card with no trades gives an empty record list that can be sized, not a missing one.
        assertEquals(0, WhtCardUtils.scanCard(fresh.tag()).getCardRecords().size());
    }

    /** The card the user holds to the phone, delivered as NFC's foreground dispatch delivers it. */
    static void hold(BusCardActivity screen, Tag tag) throws Exception {
        // The activity's foreground-dispatch registration leaves its PendingIntent with the shadow
        // adapter.
        PendingIntent dispatch = shadowOf(NfcAdapter.getDefaultAdapter(screen)).getIntent();
        // Sends that PendingIntent with a TECH_DISCOVERED intent carrying the tag as fill-in, the
        // way the system delivers a card held to the phone.
        dispatch.send(screen, 0, new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        // Robolectric records the resulting start instead of delivering it, so the recorded intent
        // is passed to onNewIntent by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(screen, intent);
        // The condition never holds, so this only gives the screen's read its whole 300 wait
        // before the caller asserts.
        Driver.waitUntil(() -> false, 300);
    }
}
