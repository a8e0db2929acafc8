/*
 * Drives the travel order detail screen against the server that Driver.startServer starts before
 * each test. It checks which of four controls each order state shows, and what cancel, refund and
 * payment do. Each test logs in its own phone number and creates an order with Travel.order. It
 * then opens the detail and waits for the state text before acting. PayActivity.answer and
 * TravelRoutes.billing are static fields shared by all tests. The @After method puts them back to
 * "cancel" and "unpaid", so a test that switches them to success or paid cannot change the next
 * test.
 */
package com.pelbevo.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calmefen.hdbus.R;
import com.pelbevo.Driver;
import com.pelbevo.stub.TravelRoutes;
import com.pelbevo.travel.ui.TravelMainActivity;
import com.pelbevo.travel.ui.TravelOrderDetailActivity;
import com.pelbevo.travel.ui.TravelOrderRefundActivity;
import com.pelbevo.travel.ui.TravelPaymentSelectActivity;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Order detail and cancel, refund, pay (not paid), and the order-state rules. */
@RunWith(RobolectricTestRunner.class)
public class TravelOrderTest {

    @Before
    public void setUp() throws Exception {
        Driver.startServer();
    }

    @After
    public void billingAnswersUnpaid() {
        // JUnit runs this after each test, failing ones included, so the plugin answer is reset
        // even when an assertion stops a test early.
        PayActivity.answer = "cancel";
        TravelRoutes.billing = "unpaid";
    }

    private static TravelOrderDetailActivity detail(String orderId, String state) {
        // The assertion checks that the expected state text is on screen before any caller reads
        // the buttons, so the flags that actions() reports belong to that state.
        TravelOrderDetailActivity detail = Driver.open(TravelOrderDetailActivity.class,
                Travel.intent(TravelOrderDetailActivity.class, "orderId", orderId));
        assertTrue(Driver.shows(detail, state));
        return detail;
    }

    /** Which of cancel (title right), pay, refund and the refund block the detail offers, as "1010". */
    private static String actions(Activity detail) {
        // The flags are built in a fixed order: titleSave, pay_btn, refund_btn, refund_linear. An
        // unpaid order offers cancel and pay, giving "1100". A paid one offers only refund, giving
        // "0010". A pending refund shows only the refund block, giving "0001".
        String out = "";
        for (int id : new int[] { R.id.titleSave, R.id.pay_btn, R.id.refund_btn, R.id.refund_linear }) {
            out += Travel.visible(detail, id) ? "1" : "0";
        }
        return out;
    }

    /** Pays from the detail through the payment screen and the UnionPay plugin, which says message. */
    private static TravelPaymentSelectActivity pay(TravelOrderDetailActivity detail, String message) {
        // The payment screen must show the line's name before it pays, which confirms the order
        // reached it.
        Driver.click(detail, R.id.pay_btn);
        TravelPaymentSelectActivity payment = Driver.next(TravelPaymentSelectActivity.class);
        assertTrue(Driver.texts(payment).contains("两江四岸一日游"));
        Driver.click(payment, R.id.pay_btn);
        // The plugin replies with PayActivity.answer. handBack delivers the plugin's result to the
        // payment screen, which then shows its dialog.
        Driver.handBack(Driver.next(PayActivity.class), payment);
        assertEquals(message, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());
        // The dialog must be dismissed before the payment screen hands its own result back to the
        // detail.
        Travel.tapInDialog(R.id.dialog_button_ok);
        Driver.handBack(payment, detail);
        // The payment screen is returned so callers can check the result code it set for the
        // plugin's answer.
        return payment;
    }

    @Test
    public void orderDetailCancelsAndGoesBackToTheOrdersTab() throws Exception {
        Driver.login("13900000009");
        // The travel home is built and set up first, then stopped, so it sits in the background
        // while the detail is in front.
        ActivityController<TravelMainActivity> main =
                Robolectric.buildActivity(TravelMainActivity.class, Travel.intent(TravelMainActivity.class)).setup();
        // Two tickets at 120 each produce the 240 total checked below.
        String id = Travel.order("13900000009", "L1", 2);
        main.pause().stop();
        TravelOrderDetailActivity detail = detail(id, "待付款");
        String texts = Driver.texts(detail);
        for (String shown : new String[] { id, "两江四岸一日游", Travel.today(), "120元", "240元", "王五", "取消订单" }) {
            assertTrue(shown, texts.contains(shown));
        }
        assertEquals("1100", actions(detail));

        // The title's right button asks for confirmation, and the cancel runs only after
        // dialog_btn02 is tapped.
        Driver.click(detail, R.id.titleSave);
        Travel.tapInDialog(R.id.dialog_btn02);
        assertTrue(Driver.toasted("取消成功"));
        // The intent started on cancel goes back to the travel home with the extra "travel" set to
        // "order", which selects the orders tab.
        Intent back = Driver.started();
        assertEquals(TravelMainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("order", back.getStringExtra("travel"));
        ComponentName home = new ComponentName(detail, TravelMainActivity.class); // the existing travel home, not a new copy
        // The home is singleTask, so the intent reaches the running instance through onNewIntent
        // rather than creating a new screen.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, detail.getPackageManager().getActivityInfo(home, 0).launchMode);
        assertTrue(detail.isFinishing());

        main.restart().start().newIntent(back).resume(); // a stopped activity gets its new intent once started
        assertTrue(((RadioButton) main.get().findViewById(R.id.travel_tab_order)).isChecked());
        assertTrue(Driver.shows(main.get(), "已取消"));
    }

    @Test
    public void refundOfAPaidOrderIsApplied() throws Exception {
        Driver.login("13900000010");
        String id = Travel.order("13900000010", "L1", 1);
        // The order is paid directly on the server with payType "1". Billing is then set to paid
        // only while the detail loads, so the detail reads the paid state.
        Driver.post("/lxs/json/orderPay.do", "phone", "13900000010", "orderId", id, "payType", "1");
        TravelRoutes.billing = "paid";
        TravelOrderDetailActivity detail = detail(id, "支付成功");
        // Billing is set back to unpaid once the detail is shown, so the refund steps run with the
        // default answer.
        TravelRoutes.billing = "unpaid";

        Driver.click(detail, R.id.refund_btn);
        TravelOrderRefundActivity refund = Driver.next(TravelOrderRefundActivity.class);
        assertTrue(Driver.texts(refund).contains(id));
        // Submitting with an empty reason is refused with a toast, and the screen stays open for
        // the reason to be typed.
        Driver.click(refund, R.id.refund_btn);
        assertTrue(Driver.toasted("退款原因不能为空"));
        Driver.type(refund, R.id.refund_resaon, "行程有变");
        Driver.click(refund, R.id.refund_btn);
        assertTrue(Driver.toasted("提交成功"));

        Driver.handBack(refund, detail);
        assertTrue(Driver.shows(detail, "退款申请中"));
        // After the refund is applied, only the refund block is left: no cancel, pay or refund
        // button.
        assertEquals("0001", actions(detail));
        // One ticket at 120 is refunded in full.
        assertEquals("120元", ((TextView) detail.findViewById(R.id.refund_money)).getText().toString());
    }

    @Test
    public void payingWithTheBillingServiceLeavesTheOrderUnpaid() throws Exception {
        Driver.login("13900000011");
        String id = Travel.order("13900000011", "L1", 1);
        TravelOrderDetailActivity detail = detail(id, "待付款");
        // With the default "cancel" answer, the payment screen reports RESULT_CANCELED. The order
        // stays unpaid on screen and on the server, where status is "0".
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay(detail, "用户取消了支付")).getResultCode());
        assertEquals("待付款", ((TextView) detail.findViewById(R.id.order_state)).getText().toString());
        assertEquals("1100", actions(detail));
        assertEquals("0", Driver.post("/lxs/json/myOrderInfo.do", "phone", "13900000011", "orderId", id)
                .getJSONObject("data").getString("status"));
    }

    @Test
    public void orderStatesOfferTheirActions() throws Exception {
        Driver.login("13900000012");
        String id = Travel.order("13900000012", "L1", 1);
        TravelOrderDetailActivity detail = detail(id, "待付款");
        assertEquals("1100", actions(detail));

        PayActivity.answer = "success"; // this test's own billing answer
        TravelRoutes.billing = "paid";
        // With the plugin answering "success" and billing paid, the payment screen's result code
        // is 1002.
        assertEquals(1002, shadowOf(pay(detail, "支付成功！")).getResultCode());
        assertTrue(Driver.shows(detail, "支付成功"));
        assertEquals("0010", actions(detail)); // paid: refund only, no cancel
        // Closing a paid order on the server still returns resultCode "0".
        assertEquals("0", Driver.post("/lxs/json/closeOrder.do", "phone", "13900000012", "orderId", id).getString("resultCode"));

        String cancelled = Travel.order("13900000012", "L1", 1);
        // A second order is closed on the server before its detail is opened, so the detail loads
        // straight into the cancelled state, where no control is offered.
        Driver.post("/lxs/json/closeOrder.do", "phone", "13900000012", "orderId", cancelled);
        assertEquals("0000", actions(detail(cancelled, "已取消")));
    }
}
