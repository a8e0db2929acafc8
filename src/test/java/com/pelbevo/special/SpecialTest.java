/*
 * Drives the charter-car screens under Robolectric against a stub server started before each test.
 * order() and paidOrder() create orders directly through Driver.post. detail() opens an order on
 * screen, and state() reads its server state back. Screens are reached through the rental grid
 * with grid(), or from the home tile. The jobs tests cover booking, the order list, cancel, delay,
 * refund, comment, payment, the car catalogue, notices and bulletins. The rules tests check the
 * booking form's refusals and which actions each order state offers.
 */
package com.pelbevo.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calmefen.hdbus.R;
import com.pelbevo.Driver;
import com.pelbevo.cbus.ui.NoticeDetailActivity;
import com.pelbevo.cbus.ui.ServerBulletinsDetailActivity;
import com.pelbevo.core.widget.XListView;
import com.pelbevo.hdbus.ui.CustomSpecialActivity;
import com.pelbevo.hdbus.ui.HomePageActivity;
import com.pelbevo.special.ui.CommentActivity;
import com.pelbevo.special.ui.NoticePassengersActivity;
import com.pelbevo.special.ui.OrderListActivity;
import com.pelbevo.special.ui.ServiceBulletinsActivity;
import com.pelbevo.special.ui.SpecialBookActivity;
import com.pelbevo.special.ui.SpecialListActivity;
import com.pelbevo.special.ui.SpecialOrderDelayActivity;
import com.pelbevo.special.ui.SpecialOrderDetailActivity;
import com.pelbevo.special.ui.SpecialOrderRefundActivity;
import com.pelbevo.special.ui.SpecialPaymentSelectActivity;
import com.pelbevo.stub.SpecialRoutes;
import com.pelbevo.stub.StubServer;
import com.pelbevo.wbus.model.AccessCooperate;
import com.pelbevo.wbus.ui.LoginActivity;
import com.pelbevo.wbus.ui.MyLifeWebViewActivity;
import com.unionpay.uppay.PayActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Special charter car: the jobs from the rental grid, then the form checks and order states. */
@RunWith(RobolectricTestRunner.class)
public class SpecialTest {

    /**
     * Robolectric's application, used to build the intents that open each screen.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test starts the stub server first; the helpers below post to it.
        Driver.startServer();
    }

    // ---- helpers ----

    /** Opens the rental grid (home tile C4) and taps one of its items. */
    private CustomSpecialActivity grid(int position) {
        // Each call opens a new grid screen, so a test that calls grid twice gets two.
        CustomSpecialActivity grid = Driver.open(CustomSpecialActivity.class, new Intent(app, CustomSpecialActivity.class));
        AdapterView<?> view = grid.findViewById(R.id.custombus_gridlist);
        // No view is passed, and the position doubles as the row id. As the tests below use them,
        // position 0 leads to booking, 1 to my orders, 2 to the catalogue, 3 to notices and 4 to
        // bulletins.
        view.performItemClick(null, position, position);
        return grid;
    }

    /** A one-day order of 10 passengers in a 19-seat bus, sent by this phone; its id. */
    private static String order(String phone, String... extra) throws Exception {
        // Keys and values alternate. The password is "pw" plus the phone, matching the password
        // typed at login in bookACarAfterLogin.
        String[] base = {"phone", phone, "password", "pw" + phone, "departDate", "2031-05-01", "departTime", "08:30",
                "departPlace", "火车站", "departDeliveryPlace", "江汉路", "departCarType", "2", "departPassenger", "10",
                "isNeedBack", "0", "remark", ""};
        // The extra pairs are appended after the base ones, so a key given again, such as
        // departPassenger, appears twice. The tests rely on the later value winning:
        // departPassenger 20 shows as 20人 in detailShowsTheOrderAndCancels.
        String[] all = new String[base.length + extra.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(extra, 0, all, base.length, extra.length);
        // The new order's id comes back as data.requireId in the save reply.
        return Driver.post("/dzzcjson/saveRequireInfo.do", all).getJSONObject("data").getString("requireId");
    }

    /** A paid order of this phone, logged in; its id. */
    private static String paidOrder(String phone, String... extra) throws Exception {
        // The order goes straight to the server. The phone is then logged in and the order marked
        // paid through SpecialRoutes, so the detail screen opens in the paid state.
        String id = order(phone, extra);
        Driver.login(phone);
        SpecialRoutes.paid(id);
        return id;
    }

    private static String state(String phone, String id) throws Exception {
        // Reads stateName from the server rather than from a screen, so a test checks what a
        // screen's action really changed.
        return Driver.post("/dzzcjson/getRequireInfo.do", "phone", phone, "requireId", id).getJSONObject("data")
                .getString("stateName");
    }

    private SpecialOrderDetailActivity detail(String id) {
        SpecialOrderDetailActivity detail = Driver.open(SpecialOrderDetailActivity.class,
                new Intent(app, SpecialOrderDetailActivity.class).putExtra("orderId", id));
        // Waits up to 5000 ms until the screen's text holds the id, so the order's fields are
        // filled before any assertion.
        assertTrue(Driver.waitUntil(() -> Driver.texts(detail).contains(id), 5000));
        return detail;
    }

    /** Fills the form: date, time, 火车站 to 江汉路, the passengers; opens the car types, which it answers. */
    private static ListView form(SpecialBookActivity book, String passengers) {
        pick(book, R.id.use_car_date_relative);
        pick(book, R.id.start_time_linear);
        Driver.type(book, R.id.start_address, "火车站");
        Driver.type(book, R.id.end_address, "江汉路");
        Driver.type(book, R.id.rading_num, passengers);
        // The car-type click is repeated inside the wait until a showing alert dialog appears, for
        // up to 5000 ms. The caller then picks from that dialog's list.
        assertTrue(Driver.waitUntil(() -> {
            Driver.click(book, R.id.car_type_linear);
            return ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing();
        }, 5000));
        return ShadowAlertDialog.getLatestAlertDialog().getListView();
    }

    /** Confirms the latest picker dialog (date: the earliest day offered, tomorrow; time: now). */
    private static void pick(Activity activity, int row) {
        // The click opens the picker, and the positive button accepts its preset value.
        Driver.click(activity, row);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the accept posted, so the chosen value is in the
        // form before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts as shown, so INVISIBLE and GONE both read as not shown.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    // ---- jobs ----

    @Test
    public void bookACarAfterLogin() throws Exception {
        // Starts from home tile C4 while logged out, so tapping the first grid item opens the
        // login screen instead of the form.
        HomePageActivity home = Driver.open(HomePageActivity.class, new Intent(app, HomePageActivity.class));
        Driver.click(home, R.id.third_row_linear_C4);
        CustomSpecialActivity grid = Driver.next(CustomSpecialActivity.class);
        ((AdapterView<?>) grid.findViewById(R.id.custombus_gridlist)).performItemClick(null, 0, 0);
        LoginActivity login = Driver.next(LoginActivity.class);
        // The login must carry the flag special_book. After registering and logging in, the
        // login's result is handed back to the grid, which then opens the form.
        assertEquals("special_book", login.getIntent().getStringExtra("flag"));
        Driver.register("13800000001");
        Driver.handBack(Driver.login(login, "13800000001", "pw13800000001"), grid);
        SpecialBookActivity book = Driver.next(SpecialBookActivity.class);

        // 25 passengers, with the 19-seat type at position 1 of the four types offered.
        ListView types = form(book, "25");
        assertEquals(4, types.getCount());
        assertEquals("19座中巴", types.getItemAtPosition(1));
        types.performItemClick(null, 1, 1);
        assertEquals("19座中巴", text(book, R.id.car_type));
        Driver.click(book, R.id.submit_btn);

        // A successful submit toasts 提交成功, finishes the form and opens the order list. Once
        // loaded, the list must show the new order with 25人, 待支付 and its departure place.
        OrderListActivity list = Driver.next(OrderListActivity.class);
        assertTrue(ShadowToast.showedToast("提交成功"));
        assertTrue(book.isFinishing());
        assertTrue(Driver.waitUntil(() -> Driver.texts(list).contains("25人"), 5000));
        assertTrue(Driver.texts(list).contains("待支付"));
        assertTrue(Driver.texts(list).contains("火车站"));
    }

    @Test
    public void myOrdersNewestFirstAndTapOpensDetail() throws Exception {
        // Two orders for this phone and one for another phone. The list must hold only the two,
        // with the later one, second, above first.
        String first = order("13800000002");
        String second = order("13800000002", "departPassenger", "3");
        order("13800000099");
        Driver.login("13800000002");
        grid(1);
        OrderListActivity list = Driver.next(OrderListActivity.class);
        XListView view = list.findViewById(R.id.xListView);
        assertTrue(Driver.waitUntil(() -> Driver.texts(list).contains(first), 5000));
        // getCount includes the list's header and footer views, so they are subtracted to count
        // order rows.
        assertEquals(2, view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount());
        assertTrue(Driver.texts(list).indexOf(second) < Driver.texts(list).indexOf(first));

        // Position 1 must open the newest order. The detail is started for a result, which is read
        // back here with the id in orderId.
        view.performItemClick(null, 1, 1);
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(SpecialOrderDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(second, open.getStringExtra("orderId"));
    }

    @Test
    public void detailShowsTheOrderAndCancels() throws Exception {
        // departDate carries two dates joined by a comma, which the detail counts as two days in
        // the price below.
        String id = order("13800000003", "departPassenger", "20", "departDate", "2031-05-01,2031-05-02");
        Driver.login("13800000003");
        SpecialOrderDetailActivity detail = detail(id);
        assertEquals("待支付", text(detail, R.id.order_state));
        assertEquals("20人", text(detail, R.id.rading_num));
        assertEquals("2", text(detail, R.id.car_count));      // 20 passengers, 19 seats
        assertEquals("3600元", text(detail, R.id.pay_money));  // 900 x 2 cars x 2 days
        assertTrue(shown(detail, R.id.pay_btn));
        assertEquals("取消订单", text(detail, R.id.titleSave));

        // For an unpaid order the title button cancels; pressing dialog_btn02 in the dialog it
        // opens carries the cancel on.
        Driver.click(detail, R.id.titleSave);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn02).performClick();
        // The cancel reaches the server before the detail finishes. The test waits up to 5000 ms
        // for that, then checks the toast, the 1002 result code and the server state.
        assertTrue(Driver.waitUntil(detail::isFinishing, 5000));
        assertTrue(ShadowToast.showedToast("取消成功"));
        assertEquals(1002, shadowOf(detail).getResultCode());
        assertEquals("已取消", state("13800000003", id));
    }

    @Test
    public void applyForADelay() throws Exception {
        String id = paidOrder("13800000004");
        SpecialOrderDetailActivity detail = detail(id);
        // On a paid order the title button offers a delay instead of a cancel.
        assertEquals("申请延期", text(detail, R.id.titleSave));
        Driver.click(detail, R.id.titleSave);
        SpecialOrderDelayActivity delay = Driver.next(SpecialOrderDelayActivity.class);
        // The delay screen first shows the order's current date. pick() then sets a new date and
        // time, so the server's departDate must differ from the old one, as the last assertion
        // checks.
        assertEquals("2031-05-01", text(delay, R.id.show_start_date_tv));
        pick(delay, R.id.new_use_car_date_relative);
        pick(delay, R.id.new_start_time_linear);
        Driver.click(delay, R.id.submit_btn);
        assertTrue(Driver.waitUntil(delay::isFinishing, 5000));
        assertTrue(ShadowToast.showedToast("申请成功"));
        // Handing the delay's result back makes the detail finish too, with the same 1002 code as
        // a cancel.
        Driver.handBack(delay, detail);
        assertTrue(detail.isFinishing());
        assertEquals(1002, shadowOf(detail).getResultCode());
        assertEquals("已延期", state("13800000004", id));
        assertNotEquals("2031-05-01", Driver.post("/dzzcjson/getRequireInfo.do", "phone", "13800000004", "requireId", id)
                .getJSONObject("data").getString("departDate"));
    }

    @Test
    public void askForARefund() throws Exception {
        // The base order of 10 passengers over one day needs one car, so both the paid and the
        // refund amounts are 900元: 900 x 1 car x 1 day.
        String id = paidOrder("13800000005");
        SpecialOrderDetailActivity detail = detail(id);
        // The refund block stays hidden until a refund has been asked for.
        assertFalse(shown(detail, R.id.refund_linear));
        Driver.click(detail, R.id.refund_btn);
        SpecialOrderRefundActivity refund = Driver.next(SpecialOrderRefundActivity.class);
        assertEquals("900元", text(refund, R.id.pay_money));
        Driver.type(refund, R.id.refund_resaon, "行程取消");
        Driver.click(refund, R.id.refund_btn);
        assertTrue(Driver.waitUntil(refund::isFinishing, 5000));
        assertTrue(ShadowToast.showedToast("提交成功"));
        Driver.handBack(refund, detail);
        // After the refund's result is handed back, the detail must show the refund block with
        // 900元 and the state 退款审核中. The refund button is hidden, so a second refund cannot be
        // asked. Leaving with back then reports 1002.
        assertTrue(Driver.waitUntil(() -> shown(detail, R.id.refund_linear), 5000));
        assertEquals("900元", text(detail, R.id.refund_money));
        assertEquals("退款审核中", text(detail, R.id.order_state));
        assertFalse(shown(detail, R.id.refund_btn));
        detail.onBackPressed();
        assertEquals(1002, shadowOf(detail).getResultCode());
    }

    @Test
    public void rateAndComment() throws Exception {
        String id = paidOrder("13800000006");
        SpecialOrderDetailActivity detail = detail(id);
        Driver.click(detail, R.id.comment_btn);
        CommentActivity comment = Driver.next(CommentActivity.class);
        // The comment screen shows the id of the order it rates.
        assertEquals(id, text(comment, R.id.order_num));
        ((RatingBar) comment.findViewById(R.id.ratingBar1)).setRating(5);
        Driver.type(comment, R.id.editText1, "司机准时，车很干净");
        Driver.click(comment, R.id.button);
        assertTrue(Driver.waitUntil(comment::isFinishing, 5000));
        assertTrue(ShadowToast.showedToast("提交成功"));
        assertEquals(1002, shadowOf(comment).getResultCode());

        // A second detail screen for the same order must show the saved rating, compared exactly,
        // and the saved text. The comment button is gone, so an order is rated once.
        SpecialOrderDetailActivity again = detail(id);
        assertTrue(shown(again, R.id.comment_layout));
        assertEquals(5f, ((RatingBar) again.findViewById(R.id.ratingBar1)).getRating(), 0f);
        assertEquals("司机准时，车很干净", text(again, R.id.comment_content));
        assertFalse(shown(again, R.id.comment_btn));
    }

    @Test
    public void payEndsUnpaidThroughTheBillingStandIns() throws Exception {
        // An unpaid base order of 900元. The payment screen is reopened for each of three payment
        // paths, and none of them pays.
        String id = order("13800000007");
        Driver.login("13800000007");
        SpecialOrderDetailActivity detail = detail(id);
        Driver.click(detail, R.id.pay_btn);
        SpecialPaymentSelectActivity pay = Driver.next(SpecialPaymentSelectActivity.class);
        assertEquals("900元", text(pay, R.id.pay_money));

        Driver.click(pay, R.id.pay_btn); // UnionPay: the server's tn goes to the plugin, which answers "cancel"
        PayActivity unionpay = Driver.next(PayActivity.class);
        Driver.handBack(unionpay, pay);
        assertEquals("用户取消了支付", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());
        // Confirming the dialog finishes the payment screen, and its result code must not be 1001.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        assertTrue(pay.isFinishing());
        assertNotEquals(1001, shadowOf(pay).getResultCode());

        // new Intent(pay.getIntent()) copies the first screen's intent with its extras, so each
        // path starts from the same order.
        SpecialPaymentSelectActivity ali = Driver.open(SpecialPaymentSelectActivity.class, new Intent(pay.getIntent()));
        Driver.click(ali, R.id.alipay_linear);
        Driver.click(ali, R.id.pay_btn); // Alipay: the order string goes to PayTask, which answers 6001
        assertTrue(Driver.waitUntil(ali::isFinishing, 5000));
        // A failed answer finishes the screen with a toast, again without the 1001 code.
        assertTrue(ShadowToast.showedToast("支付失败"));
        assertNotEquals(1001, shadowOf(ali).getResultCode());

        SpecialPaymentSelectActivity wx = Driver.open(SpecialPaymentSelectActivity.class, new Intent(pay.getIntent()));
        Driver.click(wx, R.id.wxpay_linear);
        Driver.click(wx, R.id.pay_btn); // WeChat: the prepay order goes to the WeChat API, which finds no WeChat
        assertTrue(Driver.waitUntil(() -> ShadowToast.showedToast("没有安装微信"), 5000));
        // The third path leaves the screen open with its waiting dialog dismissed. After all three
        // tries, the server still holds the order as 待支付.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the waiting dialog is gone
        assertFalse(wx.isFinishing());
        assertEquals("待支付", state("13800000007", id));
    }

    @Test
    public void catalogueLoggedOutPagesAndOpensACar() throws Exception {
        // The catalogue is opened from grid item 2 without logging in.
        grid(2);
        SpecialListActivity list = Driver.next(SpecialListActivity.class);
        XListView view = list.findViewById(R.id.xListView);
        assertTrue(Driver.waitUntil(() -> Driver.texts(list).contains("别克GL8"), 5000));
        // The first page shows ten cars; the header and footer views are left out of the count.
        assertEquals(10, view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount());
        assertTrue(Driver.texts(list).contains("680元"));
        // getCount includes the footer, so the last adapter position is the footer itself.
        int footer = view.getAdapter().getCount() - 1; // tapping the footer loads the next page
        view.getAdapter().getView(footer, null, view).performClick();
        // After the footer tap the rows must reach 12, so the next page adds two.
        assertTrue(Driver.waitUntil(() -> view.getAdapter().getCount() - view.getHeaderViewsCount()
                - view.getFooterViewsCount() == 12, 5000));

        // Tapping a car opens the web page screen with an AccessCooperate whose name and link
        // point at that car's page on the stub server.
        view.performItemClick(null, 1, 1);
        MyLifeWebViewActivity page = Driver.next(MyLifeWebViewActivity.class);
        AccessCooperate access = page.getIntent().getParcelableExtra("access");
        assertEquals("专车详情", access.getName());
        assertEquals(StubServer.BASE + "/page/car/1", access.getLink());
    }

    @Test
    public void passengerNotice() throws Exception {
        grid(3);
        NoticePassengersActivity notice = Driver.next(NoticePassengersActivity.class);
        assertTrue(Driver.waitUntil(() -> Driver.texts(notice).contains("预订须知"), 5000));
        // The second notice's title is 退改须知, and the list holds two entries. Tapping the first
        // block opens its detail text.
        assertEquals("退改须知", text(notice, R.id.passengers_textview_second));
        ListView rest = notice.findViewById(R.id.passengers_listview);
        assertEquals(2, rest.getAdapter().getCount());
        Driver.click(notice, R.id.first_layout);
        NoticeDetailActivity shown = Driver.next(NoticeDetailActivity.class);
        assertTrue(Driver.texts(shown).contains("请至少提前一天预订"));

        // an empty notice list shows the no-data view instead of crashing
        JSONArray all = StubServer.city().getJSONArray("specialPassengerNotices");
        // The notice array in StubServer.city() is swapped for an empty one and put back in the
        // finally. The change therefore cannot outlast this test, even if an assertion fails.
        StubServer.city().put("specialPassengerNotices", new JSONArray());
        try {
            grid(3);
            NoticePassengersActivity none = Driver.next(NoticePassengersActivity.class);
            // With no notices, the no-data view shows, the first block is gone and the screen
            // stays open.
            assertTrue(Driver.waitUntil(() -> none.findViewById(R.id.not_data).getVisibility() == View.VISIBLE, 5000));
            assertFalse(none.isFinishing());
            assertEquals(View.GONE, none.findViewById(R.id.first_layout).getVisibility());
        } finally {
            StubServer.city().put("specialPassengerNotices", all);
        }
    }

    @Test
    public void serviceBulletins() throws Exception {
        grid(4);
        ServiceBulletinsActivity bulletins = Driver.next(ServiceBulletinsActivity.class);
        ListView view = bulletins.findViewById(R.id.serice_bull_listview);
        // The adapter can still be null just after the screen opens, so the wait checks it before
        // counting the two bulletins.
        assertTrue(Driver.waitUntil(() -> view.getAdapter() != null && view.getAdapter().getCount() == 2, 5000));
        view.performItemClick(null, 1, 1);
        ServerBulletinsDetailActivity shown = Driver.next(ServerBulletinsDetailActivity.class);
        assertTrue(Driver.texts(shown).contains("新增49座大巴"));
    }

    // ---- rules ----

    @Test
    public void bookingFormChecks() throws Exception {
        // Logged in first, so grid item 0 opens the form directly instead of the login screen.
        Driver.login("13800000011");
        grid(0);
        SpecialBookActivity book = Driver.next(SpecialBookActivity.class);
        Driver.click(book, R.id.submit_btn);
        // An untouched form is refused with 填写不能有空.
        assertEquals("填写不能有空", ShadowToast.getTextOfLatestToast());

        // The passenger count 十 is not made of digits, so submitting gives the non-digit toast.
        // The count is then replaced by 5.
        form(book, "十").performItemClick(null, 0, 0);
        Driver.click(book, R.id.submit_btn);
        assertEquals(" 乘车人数存在非数字", ShadowToast.getTextOfLatestToast());
        Driver.type(book, R.id.rading_num, "5");

        Driver.click(book, R.id.use_car_date_add);          // an added date row left empty
        Driver.click(book, R.id.submit_btn);
        assertEquals("用车日期不能存在空日期", ShadowToast.getTextOfLatestToast());
        ((TextView) book.findViewById(R.id.use_car_date)).setText(""); // the added date picked, the first one empty
        // With the first date cleared and only the added row picked, the refusal is the general
        // 填写不能有空, not the empty-date one.
        pick(book, R.id.use_car_date_two_linear);
        Driver.click(book, R.id.submit_btn);
        assertEquals("填写不能有空", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(book, R.id.goback_date_linear));   // several dates: no return date asked
        ViewGroup rows = book.findViewById(R.id.use_car_date_add_linear);
        // Removing the only added row brings the return-date block back. The first date is then
        // picked again.
        rows.getChildAt(0).findViewById(R.id.use_car_date_minus).performClick();
        assertTrue(shown(book, R.id.goback_date_linear));
        pick(book, R.id.use_car_date_relative);

        // A round trip with every return field filled except the date gives the missing
        // return-date toast.
        Driver.click(book, R.id.round_trip_yes);
        Driver.type(book, R.id.goback_start_address, "江汉路");
        Driver.type(book, R.id.goback_end_address, "火车站");
        Driver.type(book, R.id.goback_rading_num, "5");
        pick(book, R.id.goback_time_linear);
        Driver.click(book, R.id.submit_btn);
        assertEquals(" 返回日期不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) book.findViewById(R.id.use_car_date)).setText("2031-05-03");
        ((TextView) book.findViewById(R.id.goback_date)).setText("2031-05-02");
        // A return date a day before the use date is refused; the same day passes next.
        Driver.click(book, R.id.submit_btn);
        assertEquals(" 返回日期不能小于用车日期", ShadowToast.getTextOfLatestToast());

        ((TextView) book.findViewById(R.id.goback_date)).setText("2031-05-03");
        Driver.click(book, R.id.submit_btn);
        Driver.next(OrderListActivity.class);
        // Row 0 of this phone's orders is read as the one just sent. Its isNeedBack is 1, and its
        // back date and place are the ones typed.
        JSONObject sent = Driver.post("/dzzcjson/getMyRequire.do", "phone", "13800000011").getJSONObject("data")
                .getJSONArray("rows").getJSONObject(0);
        assertEquals("1", sent.getString("isNeedBack"));
        assertEquals("2031-05-03", sent.getString("backDate"));
        assertEquals("江汉路", sent.getString("backPlace"));
    }

    @Test
    public void orderStatesDecideTheActions() throws Exception {
        String phone = "13800000012";
        // A paid two-day order. The state reads 已支付, a driver name is filled in, pay is hidden,
        // and both refund and comment are offered.
        String paid = paidOrder(phone, "departDate", "2031-05-01,2031-05-02");
        SpecialOrderDetailActivity detail = detail(paid);
        assertEquals("已支付", text(detail, R.id.order_state));
        assertFalse(text(detail, R.id.driver_name).isEmpty());
        assertFalse(shown(detail, R.id.pay_btn));
        assertTrue(shown(detail, R.id.refund_btn) && shown(detail, R.id.comment_btn));

        // the delay keeps the number of days, all picked: an added date without the first one, or one new date
        // for two old ones, is refused on the screen
        Driver.click(detail, R.id.titleSave);
        SpecialOrderDelayActivity delay = Driver.next(SpecialOrderDelayActivity.class);
        pick(delay, R.id.new_start_time_linear);
        Driver.click(delay, R.id.new_use_car_date_add_iv);
        pick(delay, R.id.use_car_date_two_linear);
        Driver.click(delay, R.id.submit_btn);
        assertEquals("用车日期不能存在空日期", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) delay.findViewById(R.id.new_use_car_date_add_linear)).getChildAt(0)
                .findViewById(R.id.use_car_date_minus).performClick();
        pick(delay, R.id.new_use_car_date_relative);
        Driver.click(delay, R.id.submit_btn);
        assertEquals("请保持修改后的发车日期数量与之前一致", ShadowToast.getTextOfLatestToast());
        assertFalse(delay.isFinishing());

        // delayed once: refund and comment stay, no second delay
        Driver.post("/dzzcjson/applyDelayRequire.do", "phone", phone, "requireId", paid, "departDate", "2031-06-01,2031-06-02",
                "departTime", "09:00");
        // The delay posted above sends two dates for two, and the reopened detail reads 已延期.
        SpecialOrderDetailActivity delayed = detail(paid);
        assertEquals("已延期", text(delayed, R.id.order_state));
        // assertNotEquals against VISIBLE lets the title button be either INVISIBLE or GONE.
        assertNotEquals(View.VISIBLE, delayed.findViewById(R.id.titleSave).getVisibility());
        assertTrue(shown(delayed, R.id.refund_btn));

        // cancelled: nothing more to do
        String cancelled = order(phone);
        Driver.post("/dzzcjson/cancelRequire.do", "phone", phone, "requireId", cancelled);
        SpecialOrderDetailActivity gone = detail(cancelled);
        assertEquals("已取消", text(gone, R.id.order_state));
        assertFalse(shown(gone, R.id.pay_btn) || shown(gone, R.id.refund_btn) || shown(gone, R.id.comment_btn));
    }
}
