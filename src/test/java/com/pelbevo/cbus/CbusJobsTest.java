/*
 * Walks through the custom-bus features screen by screen under Robolectric, against the stub
 * server that setUp starts fresh for each test. Small helpers either open a screen directly with
 * the extras the app passes (detail, payment, order, hub) or reach it through a chain of clicks
 * (passengers, bookS11, fromGrid, paidOrder). tap and clickDialog idle the main looper after
 * clicking so that posted work has run. toast waits for a toast and then clears it, so the next
 * call cannot reread the old one. Tests that need a paid order book one through the app with
 * paidOrder, which then marks it paid with CbusRoutes.paid.
 */
package com.pelbevo.cbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.calmefen.hdbus.R;
import com.pelbevo.Driver;
import com.pelbevo.cbus.adapter.MessageBoardAdapter;
import com.pelbevo.cbus.calendar.CalendarView;
import com.pelbevo.cbus.ui.*;
import com.pelbevo.hdbus.ui.CustonBusActivity;
import com.pelbevo.hdbus.ui.HomePageActivity;
import com.pelbevo.stub.CbusRoutes;
import com.pelbevo.stub.StubServer;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.ui.LoginActivity;
import com.unionpay.uppay.PayActivity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The custom-bus jobs, each from the screen the user starts it on, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class CbusJobsTest {

    /** Seeded in city.json: the rider's unpaid order C900003; paid orders are booked by the tests. */
    static final String RIDER = "13900000013";

    /**
     * Each test starts its own server; passengerNotices puts back the server data it edits.
     */
    @Before
    public void setUp() throws Exception {
        Driver.startServer();
    }

    static boolean shows(Activity activity, String text) {
        return Driver.texts(activity).contains(text);
    }

    /**
     * Returns false for a null dialog, so callers can poll it inside waitUntil before any dialog
     * has appeared.
     */
    static boolean shows(android.app.Dialog dialog, String text) {
        return dialog != null && Driver.texts(dialog.getWindow().getDecorView()).contains(text);
    }

    static String toast() {
        // Polls for up to 10000. If no toast appears, String.valueOf turns the null into "null",
        // so the caller's assertEquals fails with that text.
        Driver.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        String text = String.valueOf(ShadowToast.getTextOfLatestToast());
        // Clears the recorded toast so that a later call waits for a new toast instead of
        // returning this one again.
        ShadowToast.reset();
        return text;
    }

    static void tap(AdapterView<?> list, int position) {
        // Clicks the child at the same index as the adapter position, which matches only while the
        // list is scrolled to its top; the position is also passed as the item id.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a line's detail as the line list does (extra StationId) and waits for it. */
    static LineDetailActivity detail(String stationLineId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineDetailActivity.class);
        intent.putExtra("StationId", stationLineId);
        LineDetailActivity detail = Driver.open(LineDetailActivity.class, intent);
        assertTrue(Driver.shows(detail, "(全程预计"));
        return detail;
    }

    /** The cell of a date in a calendar screen's grid (7 header cells, then blanks up to the first date's weekday). */
    static View cell(Activity screen, String date) {
        GridView grid = grid(screen);
        CalendarView days = (CalendarView) grid.getAdapter();
        // getDayOfWeek runs Monday=1 to Sunday=7, and % 7 turns Sunday into 0, so the grid starts
        // its weeks on Sunday. If the first date is a Wednesday, there are 3 blanks and date i
        // sits at child 7+3+i.
        int blanks = LocalDate.parse(days.allDateList.get(0)).getDayOfWeek().getValue() % 7;
        return grid.getChildAt(7 + blanks + days.allDateList.indexOf(date)).findViewById(R.id.go);
    }

    /**
     * The calendar grid, the flipper's only child, added at index 0: the framework's ViewAnimator then
     * shows child 0; Robolectric's ShadowViewAnimator hides it, so the test shows it as the framework would.
     */
    static GridView grid(Activity screen) {
        ViewFlipper flipper = (ViewFlipper) screen.findViewById(R.id.flipper);
        if (flipper.getChildAt(0).getVisibility() != View.VISIBLE) {
            flipper.setDisplayedChild(0);
        }
        GridView grid = (GridView) flipper.getChildAt(0);
        // Waits until every adapter cell has been laid out as a child, so getChildAt in cell finds
        // it.
        Driver.waitUntil(() -> grid.getChildCount() == grid.getAdapter().getCount(), 3000);
        return grid;
    }

    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills passenger row i (0-based) of the passenger screen. */
    static void passenger(PassengerInfosActivity screen, int i, String name, String phone) {
        // Passenger rows are the children of order_flash_view, in the order the add button created
        // them.
        View row = ((ViewGroup) screen.findViewById(R.id.order_flash_view)).getChildAt(i);
        ((EditText) row.findViewById(R.id.order_name_edit1)).setText(name);
        ((EditText) row.findViewById(R.id.order_phone_edit1)).setText(phone);
    }

    /** The booking up to the passenger screen of the fixed-start line S12 (no calendar). */
    static PassengerInfosActivity passengers() throws Exception {
        // Logs in first, because the booking button of a line detail needs a signed-in rider.
        Driver.login(RIDER);
        LineDetailActivity detail = detail("S12");
        Driver.click(detail, R.id.line_detail_book_btn);
        return Driver.next(PassengerInfosActivity.class);
    }

    static void clickDialog(int id) {
        // Waits for a dialog that is both created and showing, then clicks the given button inside
        // it.
        Driver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static PaymentSelectActivity payment(String orderId) {
        // Opens the payment choice for an existing order with a fixed route name and a price of
        // 12; activityType names the order confirmation screen as the one that opened it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentSelectActivity.class);
        intent.putExtra("bookId", orderId);
        intent.putExtra("orderName", "徐东 --> 汉口站");
        intent.putExtra("price", "12");
        intent.putExtra("activityType", "cbus_CommonOrderDetailActivity");
        return Driver.open(PaymentSelectActivity.class, intent);
    }

    @Test
    public void menuGridAsksForLoginBeforeMyOrders() throws Exception {
        HomePageActivity home = Driver.open(HomePageActivity.class, new Intent());
        Driver.click(home, R.id.third_row_linear_C1);
        CustonBusActivity grid = Driver.next(CustonBusActivity.class);
        GridView items = (GridView) grid.findViewById(R.id.custombus_gridlist);
        // The custom-bus menu grid has seven entries; position 1 is my orders.
        assertEquals(7, items.getAdapter().getCount());

        // Without a login, my orders starts the login screen for a result and passes the flag
        // dz_login instead of opening the hub.
        tap(items, 1);
        Intent login = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("dz_login", login.getStringExtra("flag"));

        // After login, the same tap opens the hub, which shows the rider's phone.
        Driver.login(RIDER);
        tap(items, 1);
        UserInfoActivity hub = Driver.next(UserInfoActivity.class);
        assertTrue(shows(hub, RIDER));
    }

    @Test
    public void browseOpenAndRecruitingLines() throws Exception {
        CustonBusActivity grid = Driver.open(CustonBusActivity.class, new Intent());
        tap((GridView) grid.findViewById(R.id.custombus_gridlist), 0);
        ScheduleListActivity lines = Driver.next(ScheduleListActivity.class);
        // The departure text appearing is the sign that the line list has loaded; the later checks
        // read the same screen without waiting.
        assertTrue(Driver.shows(lines, "07:10发车"));
        assertTrue(shows(lines, "常青花园") && shows(lines, "共2条线路") && shows(lines, "已开线路"));
        ExpandableListView open = (ExpandableListView) lines.findViewById(R.id.line_expand_listview);
        // Position 2 of the list of open lines leads to the detail of line S12.
        tap(open, 2);
        LineDetailActivity detail = Driver.next(LineDetailActivity.class);
        assertEquals("S12", detail.getIntent().getStringExtra("StationId"));

        ((ViewGroup) lines.findViewById(R.id.tab_box)).getChildAt(1).performClick();
        assertTrue(Driver.shows(lines, "积玉桥"));
    }

    @Test
    public void staffLineTabBooksWithStaffCodes() throws Exception {
        Driver.login(RIDER);
        ScheduleListActivity lines = Driver.open(ScheduleListActivity.class, new Intent());
        ((ViewGroup) lines.findViewById(R.id.tab_box)).getChildAt(2).performClick();
        assertTrue(Driver.shows(lines, "公交：D2"));
        ArrayList<View> found = new ArrayList<View>();
        lines.getWindow().getDecorView().findViewsWithText(found, "公交：D2", View.FIND_VIEWS_WITH_TEXT);
        // Several lists may be on screen, so the test climbs from the text view up to the
        // ExpandableListView that holds it and taps inside that list.
        View staff = found.get(0);
        while (!(staff instanceof ExpandableListView)) {
            staff = (View) staff.getParent();
        }
        tap((ExpandableListView) staff, 1);
        LineDetailActivity detail = Driver.next(LineDetailActivity.class);
        assertTrue(Driver.shows(detail, "员工"));
        Driver.click(detail, R.id.line_detail_book_btn);
        PassengerInfosActivity screen = Driver.next(PassengerInfosActivity.class);
        View row = ((ViewGroup) screen.findViewById(R.id.order_flash_view)).getChildAt(0);
        ((EditText) row.findViewById(R.id.order_phone_edit1)).setText(RIDER);
        // With a phone number but no staff code, the submit is refused.
        Driver.click(screen, R.id.order_sub_btn);
        assertEquals("职工编号或号码存在空", toast());
        ((EditText) row.findViewById(R.id.order_code_edit1)).setText("ZG013");
        Driver.click(screen, R.id.order_sub_btn);
        CommonOrderDetailActivity confirm = Driver.next(CommonOrderDetailActivity.class);
        // The staff code travels to the confirmation screen as the codes extra, one entry per
        // passenger.
        assertEquals("ZG013", confirm.getIntent().getStringArrayExtra("codes")[0]);
        // The submit button is clicked only once it has a listener, which the confirmation screen
        // sets after it opens.
        Driver.waitUntil(() -> confirm.findViewById(R.id.sub_btn).hasOnClickListeners(), 10000);
        Driver.click(confirm, R.id.sub_btn);
        AllOrderActivity paid = Driver.next(AllOrderActivity.class); // staff orders need no payment
        assertTrue(Driver.shows(paid, "徐东 --> 汉口站"));
    }

    @Test
    public void lineDetailStartsABooking() throws Exception {
        Driver.login(RIDER);
        LineDetailActivity detail = detail("S11");
        // S11 costs 6 yuan and is timed at 55 minutes end to end.
        assertTrue(shows(detail, "常青花园 --> 洪山广场") && shows(detail, "6元") && shows(detail, "(全程预计55分钟)"));
        Driver.click(detail, R.id.line_detail_book_btn);
        LineDetailCalendarActivity calendar = Driver.next(LineDetailCalendarActivity.class);
        // Unlike S12, S11 goes through a date calendar, opened with accessMode 1 and a non-empty
        // goDate.
        assertEquals("1", calendar.getIntent().getStringExtra("accessMode"));
        assertTrue(calendar.getIntent().getStringExtra("goDate").length() > 0);
    }

    @Test
    public void pickRideDatesRestDaysGreyed() throws Exception {
        Driver.login(RIDER);
        LineDetailCalendarActivity calendar = bookS11();
        CalendarView days = (CalendarView) grid(calendar).getAdapter();
        String rest = days.cannotGoDateList.get(0);
        String first = days.canSelectGoList.get(0);
        String second = days.canSelectGoList.get(1);
        // Rest days get no click listener, so they cannot be chosen.
        assertFalse(cell(calendar, rest).hasOnClickListeners());
        // Confirming with nothing chosen is refused with a toast.
        Driver.click(calendar, R.id.line_detail_calendar_ok);
        assertEquals("请选择日期", toast());

        // Taps are toggles. Choosing first, then second, then first again leaves only second
        // selected.
        tap(cell(calendar, first));
        tap(cell(calendar, second));
        tap(cell(calendar, first));
        assertEquals(Arrays.asList(second), days.userSelectGoList);
        Driver.click(calendar, R.id.line_detail_calendar_ok);
        Driver.next(PassengerInfosActivity.class);
        // The confirmed selection is kept in the application-wide userMesEtity, where later
        // screens read it.
        assertEquals(Arrays.asList(second), CustomApplication.sharedApp().userMesEtity.getUserSelectGoList());
    }

    @Test
    public void enterUpToFivePassengers() throws Exception {
        PassengerInfosActivity screen = passengers();
        assertTrue(shows(screen, "常青花园 --> 洪山广场"));
        // The screen starts with one row; four more taps reach five, and then the add button is
        // disabled.
        for (int i = 1; i < 5; i++) {
            Driver.click(screen, R.id.add_btn);
        }
        assertFalse(screen.findViewById(R.id.add_btn).isEnabled());
        for (int i = 0; i < 5; i++) {
            // Phone numbers run 13900000100 to 13900000104, so every row has a distinct, valid
            // 11-digit number.
            passenger(screen, i, "乘客" + i, "1390000010" + i);
        }
        Driver.click(screen, R.id.order_sub_btn);
        CommonOrderDetailActivity confirm = Driver.next(CommonOrderDetailActivity.class);
        assertEquals(5, confirm.getIntent().getStringArrayExtra("phones").length);
        assertEquals("乘客4", confirm.getIntent().getStringArrayExtra("names")[4]);
        // A row left untouched keeps the default boarding stop.
        assertEquals("万松园", confirm.getIntent().getStringArrayExtra("upStops")[0]);
    }

    @Test
    public void confirmPriceThenSubmitAnUnpaidOrder() throws Exception {
        PassengerInfosActivity screen = passengers();
        Driver.click(screen, R.id.add_btn);
        passenger(screen, 0, "周一鸣", "13900000013");
        passenger(screen, 1, "吴晓", "13900000015");
        Driver.click(screen, R.id.order_sub_btn);
        CommonOrderDetailActivity confirm = Driver.next(CommonOrderDetailActivity.class);
        // S12: 5 yuan, Monday to Friday over four weeks = 20 days, two passengers
        assertTrue(Driver.shows(confirm, "200元"));
        assertTrue(shows(confirm, "5元") && shows(confirm, "2人") && shows(confirm, "吴晓"));
        Driver.click(confirm, R.id.sub_btn);
        PaymentSelectActivity pay = Driver.next(PaymentSelectActivity.class);
        // The price passed on to payment is the same 200 as the total: 5 yuan times 20 days times
        // 2 passengers.
        assertEquals("200", pay.getIntent().getStringExtra("price"));
        // New orders get ids starting with C, like the seeded C900003.
        assertTrue(pay.getIntent().getStringExtra("bookId").startsWith("C"));
        assertTrue(shows(pay, "常青花园 --> 洪山广场") && shows(pay, "200元"));
    }

    @Test
    public void payThroughEachStandInStaysUnpaid() throws Exception {
        Driver.login(RIDER);
        // The default payment route starts the UnionPay plugin screen for a result.
        PaymentSelectActivity union = payment("C900003");
        Driver.click(union, R.id.pay_btn);
        Driver.waitUntil(() -> shadowOf(union).peekNextStartedActivityForResult() != null, 10000);
        Intent plugin = shadowOf(union).getNextStartedActivityForResult().intent;
        PayActivity upPay = Driver.open(PayActivity.class, plugin);
        // Returning the plugin's result to the payment screen makes it show the user-cancelled
        // dialog; pressing OK then leads to the unpaid-orders list.
        Driver.handBack(upPay, union);
        assertTrue(shows(ShadowDialog.getLatestDialog(), "用户取消了支付"));
        clickDialog(R.id.dialog_button_ok);
        Driver.next(PaymentActivity.class);

        PaymentSelectActivity ali = payment("C900003");
        // Choosing Alipay and paying ends in a payment-failed toast and again leads to the unpaid
        // list.
        Driver.click(ali, R.id.alipay_linear);
        Driver.click(ali, R.id.pay_btn);
        assertEquals("支付失败", toast());
        Driver.next(PaymentActivity.class);

        PaymentSelectActivity wx = payment("C900003");
        Driver.click(wx, R.id.wxpay_linear);
        Driver.click(wx, R.id.pay_btn);
        // With no WeChat installed, the screen shows a toast and dismisses its waiting dialog
        // instead of leaving it open.
        assertEquals("没有安装微信", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the waiting dialog is gone
    }

    static UserInfoActivity hub(String phone) throws Exception {
        // Logs in as the given phone, so the hub opens for that account.
        Driver.login(phone);
        return Driver.open(UserInfoActivity.class, new Intent());
    }

    static OrderDetailActivity order(String orderId, String phone, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("phone", phone);
        // The detail screen receives the login credentials as extras, with the password derived
        // from the phone.
        intent.putExtra("password", "pw" + phone);
        intent.putExtra("type", type);
        OrderDetailActivity detail = Driver.open(OrderDetailActivity.class, intent);
        // The arrow appears in the route name once the order has loaded.
        assertTrue(Driver.shows(detail, " --> "));
        return detail;
    }

    @Test
    public void unpaidOrdersLeadToPayment() throws Exception {
        UserInfoActivity hub = hub(RIDER);
        Driver.click(hub, R.id.go_pay_relative);
        PaymentActivity unpaid = Driver.next(PaymentActivity.class);
        assertTrue(Driver.shows(unpaid, "订单号 C900003"));
        assertTrue(shows(unpaid, "徐东 --> 汉口站") && shows(unpaid, "有效"));
        ListView rows = (ListView) unpaid.findViewById(R.id.user_oder_list);
        // The seeded unpaid order C900003 is the last row of the rider's list.
        View row = rows.getChildAt(rows.getCount() - 1);
        // Tapping the row body opens the order detail, and tapping the row's button opens payment
        // for the same order.
        tap(row.findViewById(R.id.all_order_item));
        assertEquals("C900003", Driver.next(OrderDetailActivity.class).getIntent().getStringExtra("orderId"));
        tap(row.findViewById(R.id.user_order_btn));
        PaymentSelectActivity pay = Driver.next(PaymentSelectActivity.class);
        assertEquals("C900003", pay.getIntent().getStringExtra("bookId"));
        assertTrue(shows(pay, "12元"));
    }

    /** Books the rider on S12, or on S11's first two service days, through the app as confirmPriceThenSubmitAnUnpaidOrder does; marks it paid. */
    static String paidOrder(String line) throws Exception {
        Driver.login(RIDER);
        Driver.click(detail(line), R.id.line_detail_book_btn);
        // Only S11 goes through the calendar; the first two selectable days are booked, which
        // makes a two-day order at 6 yuan.
        if (line.equals("S11")) {
            LineDetailCalendarActivity calendar = Driver.next(LineDetailCalendarActivity.class);
            CalendarView days = (CalendarView) grid(calendar).getAdapter();
            tap(cell(calendar, days.canSelectGoList.get(0)));
            tap(cell(calendar, days.canSelectGoList.get(1)));
            Driver.click(calendar, R.id.line_detail_calendar_ok);
        }
        PassengerInfosActivity screen = Driver.next(PassengerInfosActivity.class);
        passenger(screen, 0, "周一鸣", RIDER);
        Driver.click(screen, R.id.order_sub_btn);
        CommonOrderDetailActivity confirm = Driver.next(CommonOrderDetailActivity.class);
        // Waits for the submit listener, as staffLineTabBooksWithStaffCodes does.
        Driver.waitUntil(() -> confirm.findViewById(R.id.sub_btn).hasOnClickListeners(), 10000);
        Driver.click(confirm, R.id.sub_btn);
        String orderId = Driver.next(PaymentSelectActivity.class).getIntent().getStringExtra("bookId");
        // Marks the new order paid on the server side, so it moves out of the unpaid list.
        CbusRoutes.paid(orderId);
        return orderId;
    }

    @Test
    public void paidOrders() throws Exception {
        String orderId = paidOrder("S12");
        UserInfoActivity hub = hub(RIDER);
        Driver.click(hub, R.id.all_orderlist_relative);
        AllOrderActivity paid = Driver.next(AllOrderActivity.class);
        assertTrue(Driver.shows(paid, "订单号 " + orderId));
        // The list of paid orders leaves out the unpaid seeded order.
        assertFalse(shows(paid, "C900003"));
        tap((ListView) paid.findViewById(R.id.order_listview_id), 0);
        OrderDetailActivity detail = Driver.next(OrderDetailActivity.class);
        assertEquals(orderId, detail.getIntent().getStringExtra("orderId"));
        // Opened from the order list, the detail receives type FROM_ORDER_LIST.
        assertEquals(OrderDetailActivity.FROM_ORDER_LIST, detail.getIntent().getIntExtra("type", 0));
    }

    @Test
    public void orderDetailDeletesUnpaidOrAsksRefund() throws Exception {
        String orderId = paidOrder("S12");
        // C900004 belongs to another user, 13900000014; opened from payment, its title action is
        // delete.
        OrderDetailActivity unpaid = order("C900004", "13900000014", OrderDetailActivity.FROM_PAYMENT);
        assertTrue(shows(unpaid, "删除订单") && shows(unpaid, "郑南") && shows(unpaid, "8元"));
        Driver.click(unpaid, R.id.titleSave);
        // dialog_btn02 confirms the delete. The detail screen then finishes, and that user's
        // unpaid list shows its empty-state image.
        clickDialog(R.id.dialog_btn02);
        assertEquals("订单删除成功！", toast());
        assertTrue(unpaid.isFinishing());
        Driver.login("13900000014");
        PaymentActivity left = Driver.open(PaymentActivity.class, new Intent());
        assertTrue(Driver.waitUntil(() -> left.findViewById(R.id.pay_defult_image).getVisibility() == View.VISIBLE, 10000));

        OrderDetailActivity paid = order(orderId, RIDER, OrderDetailActivity.FROM_ORDER_LIST);
        assertTrue(Driver.shows(paid, "周一鸣"));
        // The S12 order from paidOrder has one passenger for 20 days at 5 yuan, which makes 100
        // yuan. On a paid order the title action becomes a refund request.
        assertTrue(shows(paid, "申请退款") && shows(paid, "100元")); // 20 days at 5 yuan
        Driver.click(paid, R.id.titleSave);
        assertEquals(orderId, Driver.next(ApplyRefundActivity.class).getIntent().getStringExtra("orderId"));
    }

    @Test
    public void applyForARefundOfChosenDates() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyRefundActivity.class);
        intent.putExtra("orderId", paidOrder("S11"));
        ApplyRefundActivity refund = Driver.open(ApplyRefundActivity.class, intent);
        assertTrue(Driver.shows(refund, "12元")); // two days at 6 yuan
        CalendarView days = (CalendarView) grid(refund).getAdapter();
        String kept = days.canSelectGoList.get(0);
        String refunded = days.canSelectGoList.get(1);
        // Only the second booked day is marked for refund, so the refund is one day at 6 yuan.
        tap(cell(refund, refunded));
        ((EditText) refund.findViewById(R.id.refund_reason_text)).setText("出差");
        Driver.click(refund, R.id.apply_refund_btn01);
        // The refund amount appears in a confirmation dialog before anything is sent.
        assertTrue(Driver.waitUntil(() -> shows(ShadowDialog.getLatestDialog(), "您退款的金额为6元"), 10000));
        clickDialog(R.id.dialog_button_ok);
        assertEquals("退款申请已提交，请等待审核", toast());
        AllRefundActivity records = Driver.next(AllRefundActivity.class);
        assertTrue(Driver.shows(records, "申请中"));
        assertTrue(shows(records, "周一鸣") && shows(records, "6元"));
        tap(((ListView) records.findViewById(R.id.refund_listview_id)).getChildAt(0).findViewById(R.id.all_refund_item_date));
        // The refund record's date view opens the date details with only the refunded day.
        assertEquals(Arrays.asList(refunded),
                Driver.next(CalendarDetailActivity.class).getIntent().getStringArrayListExtra("userSelectedGoDate"));

        // a refunded date goes through no second refund and is not offered again
        Driver.click(refund, R.id.apply_refund_btn01);
        assertEquals("所选日期不能退款", toast());
        ApplyRefundActivity again = Driver.open(ApplyRefundActivity.class, intent);
        assertTrue(Driver.shows(again, "6元"));
        // A newly opened refund screen offers only the day that was kept, for 6 yuan.
        assertEquals(Arrays.asList(kept), ((CalendarView) grid(again).getAdapter()).canSelectGoList);
    }

    @Test
    public void datesDisplayShowsTheBookedDaysOnly() throws Exception {
        OrderDetailActivity detail = order(paidOrder("S11"), RIDER, OrderDetailActivity.FROM_ORDER_LIST);
        // The first passenger row of the order opens that passenger's booked dates.
        tap((ListView) detail.findViewById(R.id.order_passener_info_listview), 0);
        CalendarDetailActivity dates = Driver.next(CalendarDetailActivity.class);
        assertTrue(shows(dates, "日期详情"));
        CalendarView days = (CalendarView) grid(dates).getAdapter();
        assertEquals(2, days.userSelectGoList.size());
        View booked = cell(dates, days.userSelectGoList.get(0));
        // Booked days have this colour and no click listener, so the date details cannot be
        // edited.
        assertEquals(Color.parseColor("#44ff550c"), ((ColorDrawable) booked.getBackground()).getColor());
        assertFalse(booked.hasOnClickListeners());
    }

    @Test
    public void myOrdersHub() throws Exception {
        UserInfoActivity hub = hub(RIDER);
        assertTrue(shows(hub, RIDER));
        Driver.click(hub, R.id.reimburse_orderlist_relative);
        Driver.next(AllRefundActivity.class);
        // The back key on the hub returns to the custom-bus menu and finishes the hub.
        hub.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Driver.next(CustonBusActivity.class);
        assertTrue(hub.isFinishing());
    }

    static <T extends Activity> T fromGrid(int position, Class<T> type) {
        CustonBusActivity grid = Driver.open(CustonBusActivity.class, new Intent());
        // Opens the menu grid and taps an entry. Positions used in this file: 0 lines, 1 my
        // orders, 2 survey, 3 notices, 4 bulletins, 6 message board.
        tap((GridView) grid.findViewById(R.id.custombus_gridlist), position);
        return Driver.next(type);
    }

    static void pickTime(Activity screen, int id) {
        // The time fields open their picker on a touch-down rather than on a click.
        screen.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Driver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog, 3000);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void travelSurveyWithAreasAndChecks() throws Exception {
        TravelSurveyActivity survey = fromGrid(2, TravelSurveyActivity.class);
        Driver.waitUntil(() -> shows(survey, "江北区"), 3000);
        Driver.click(survey, R.id.travel_btn);
        // Submitting without times is refused first.
        assertEquals("请选择出行时间", toast());
        pickTime(survey, R.id.travel_start_time);
        pickTime(survey, R.id.travel_end_time);
        assertTrue(shows(survey, "07:30") && shows(survey, "18:00"));
        Driver.click(survey, R.id.travel_btn);
        // With the preset areas, the home and work places are refused as too close together.
        assertEquals("选择的距离太近了哦.", toast());

        ((Spinner) survey.findViewById(R.id.work_spprovince)).setSelection(1);
        Driver.waitUntil(() -> shows(survey, "江南区"), 3000);
        Driver.click(survey, R.id.travel_btn);
        assertEquals("提交成功，感谢您参与出行调查", toast());
        assertTrue(survey.isFinishing());
    }

    @Test
    public void passengerNotices() throws Exception {
        NoticePassengersActivity notices = fromGrid(3, NoticePassengersActivity.class);
        assertTrue(Driver.shows(notices, "购票须知"));
        assertTrue(shows(notices, "退款须知"));
        // The second notice layout opens the refund notice.
        Driver.click(notices, R.id.second_layout);
        NoticeDetailActivity detail = Driver.next(NoticeDetailActivity.class);
        assertTrue(shows(detail, "退款须知") && shows(detail, "未乘车日期可申请退款"));
        // The first row of the list opens a notice with its own text.
        tap((ListView) notices.findViewById(R.id.passengers_listview), 0);
        assertTrue(shows(Driver.next(NoticeDetailActivity.class), "请提前五分钟到达上车站点"));

        // an empty notice list shows the no-data view instead of crashing
        JSONArray all = StubServer.city().getJSONArray("cbusPassengerNotices");
        // Replaces the notice array in the server's data with an empty one, so the next load gets
        // no notices.
        StubServer.city().put("cbusPassengerNotices", new JSONArray());
        try {
            NoticePassengersActivity none = fromGrid(3, NoticePassengersActivity.class);
            assertTrue(Driver.waitUntil(() -> none.findViewById(R.id.not_data).getVisibility() == View.VISIBLE, 10000));
            assertFalse(none.isFinishing());
            assertEquals(View.GONE, none.findViewById(R.id.first_layout).getVisibility());
        } finally {
            // Puts back the seeded array even when an assertion above fails.
            StubServer.city().put("cbusPassengerNotices", all);
        }
    }

    @Test
    public void serviceBulletins() throws Exception {
        ServiceBulletinsActivity bulletins = fromGrid(4, ServiceBulletinsActivity.class);
        assertTrue(Driver.shows(bulletins, "D1线春节停运通知"));
        assertTrue(shows(bulletins, "2026-01-20"));
        tap((ListView) bulletins.findViewById(R.id.serice_bull_listview), 1);
        ServerBulletinsDetailActivity detail = Driver.next(ServerBulletinsDetailActivity.class);
        assertTrue(shows(detail, "公告详情") && shows(detail, "D2线新增三阳路站") && shows(detail, "增设上车站点"));
    }

    @Test
    public void messageBoardPages() throws Exception {
        MessageBoardActivity board = fromGrid(6, MessageBoardActivity.class);
        ListView list = (ListView) board.findViewById(R.id.xListView);
        assertTrue(Driver.shows(board, "第1条留言"));
        // The ListView wraps the rows in a HeaderViewListAdapter; the wrapped adapter counts only
        // messages, ten for the first page.
        MessageBoardAdapter rows = (MessageBoardAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(10, rows.getCount());
        // The last item of the outer adapter is the footer that loads more. Clicking its view
        // brings the second page, for twelve messages in all.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // the footer: more
        assertTrue(Driver.waitUntil(() -> rows.getCount() == 12, 10000));
        assertTrue(shows(board, "(2026-01-20 10:00)") && shows(board, "已收到，正在调研"));

        // Posting a message without a login starts the login screen for a result.
        Driver.click(board, R.id.titleSave);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(board).getNextStartedActivityForResult().intent.getComponent().getClassName());
        Driver.login(RIDER);
        Driver.click(board, R.id.titleSave);
        Driver.next(MessageAddActivity.class);
    }

    @Test
    public void postAMessageWithItsChecks() throws Exception {
        Driver.login(RIDER);
        MessageAddActivity add = Driver.open(MessageAddActivity.class, new Intent());
        EditText content = (EditText) add.findViewById(R.id.message_content);
        Driver.click(add, R.id.sub_btn);
        assertEquals("输入不能为空", toast());
        // Fills a char[201] of zeros with one character, giving a 201-character text; the counter
        // shows 201/200.
        content.setText(new String(new char[201]).replace('\0', '站'));
        assertTrue(shows(add, "201/200"));
        Driver.click(add, R.id.sub_btn);
        // An empty text and a text over 200 characters are each refused with their own toast; a
        // valid text is submitted and closes the screen.
        assertEquals("内容不能大于200个字符", toast());
        content.setText("希望D2线周六也发车");
        Driver.click(add, R.id.sub_btn);
        assertEquals("提交成功，等待审核", toast());
        assertTrue(add.isFinishing());
    }

    @Test
    public void passengerChecksInOrder() throws Exception {
        PassengerInfosActivity screen = passengers();
        // Checks run in order: an empty name or phone first, then a phone that is not 11 digits
        // (here 10), then a phone used twice.
        Driver.click(screen, R.id.order_sub_btn);
        assertEquals("姓名或号码存在空", toast());
        passenger(screen, 0, "周一鸣", "1390000001");
        Driver.click(screen, R.id.order_sub_btn);
        assertEquals("存在错误的手机号码", toast());
        Driver.click(screen, R.id.add_btn);
        passenger(screen, 0, "周一鸣", "13900000013");
        passenger(screen, 1, "吴晓", "13900000013");
        Driver.click(screen, R.id.order_sub_btn);
        assertEquals("不能存在相同的手机号码", toast());
    }

    @Test
    public void aChosenRestDayIsRefused() throws Exception {
        Driver.login(RIDER);
        CalendarView days = (CalendarView) grid(bookS11()).getAdapter();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonOrderDetailActivity.class);
        intent.putExtra("names", new String[] {"周一鸣", "吴晓"});
        intent.putExtra("phones", new String[] {"13900000013", "13900000015"});
        intent.putExtra("upStops", new String[] {"常青花园", "万松园"});
        // Writes the chosen dates straight into the application-wide list that the calendar fills:
        // one selectable day and one rest day.
        ArrayList<String> chosen = CustomApplication.sharedApp().userMesEtity.getUserSelectGoList();
        chosen.add(days.canSelectGoList.get(0));
        chosen.add(days.cannotGoDateList.get(0));
        // Opens the confirmation screen directly with two passengers; it rejects the rest day by
        // name instead of pricing the order.
        Driver.open(CommonOrderDetailActivity.class, intent);
        assertEquals("所选日期" + days.cannotGoDateList.get(0) + "不发车", toast());
    }

    static LineDetailCalendarActivity bookS11() {
        // Opens S11's detail and books, which leads to its calendar.
        Driver.click(detail("S11"), R.id.line_detail_book_btn);
        return Driver.next(LineDetailCalendarActivity.class);
    }
}
