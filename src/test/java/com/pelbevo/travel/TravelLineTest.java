/*
 * Exercises the travel-line screens against Driver's server: an agency's line list, a line's
 * detail and stops, the comment list and writing, and the ticket booking form. Screens are opened
 * directly with Travel.intent extras, and detail waits for the comment count text so that clicks
 * land on a loaded page. Booking tests log in first, fill the form, pick today through pickToday
 * and then read toasts. One test also places an order by post to use up a line's stock.
 */
package com.pelbevo.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calmefen.hdbus.R;
import com.pelbevo.Driver;
import com.pelbevo.travel.ui.TravelCommentActivity;
import com.pelbevo.travel.ui.TravelCommentListActivity;
import com.pelbevo.travel.ui.TravelLineActivity;
import com.pelbevo.travel.ui.TravelLineDetailActivity;
import com.pelbevo.travel.ui.TravelOnlineOrderActivity;
import com.pelbevo.travel.ui.TravelOrderDetailActivity;
import com.pelbevo.travel.ui.TravelStationInfoActivity;
import com.pelbevo.wbus.ui.LoginActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Lines, line detail, stop, comments, booking and its checks. */
@RunWith(RobolectricTestRunner.class)
public class TravelLineTest {

    /**
     * Every test opens screens that load from Driver's server, so it is started before each one.
     */
    @Before
    public void setUp() throws Exception {
        Driver.startServer();
    }

    /**
     * Blocks until text ending in 条点评) is shown, so callers act on a page whose line data has
     * arrived.
     */
    private static TravelLineDetailActivity detail(String lineId, String name) {
        TravelLineDetailActivity detail = Driver.open(TravelLineDetailActivity.class,
                Travel.intent(TravelLineDetailActivity.class, "lineId", lineId, "lineName", name));
        assertTrue(Driver.shows(detail, "条点评)"));
        return detail;
    }

    /** Picks today in the date dialog; the form then tells the tickets left. */
    private static void pickToday(TravelOnlineOrderActivity form) {
        // The date field opens a dialog whose positive button accepts the preset day; the field is
        // then polled for up to 10 s until it reads today.
        Driver.click(form, R.id.passenger_order_data);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView date = (TextView) form.findViewById(R.id.passenger_order_data);
        assertTrue(Driver.waitUntil(() -> Travel.today().equals(date.getText().toString()), 10000));
    }

    @Test
    public void agencyListsItsLinesAndOpensOne() {
        // Agency 1 has three lines, counted without header and footer; row and tapRow use the full
        // adapter, where position 0 is the header, so position 2 is the second line, L2.
        TravelLineActivity lines = Driver.open(TravelLineActivity.class, Travel.intent(TravelLineActivity.class, "travelId", "1"));
        assertTrue(Driver.shows(lines, "两江四岸一日游"));
        ListView list = (ListView) lines.findViewById(R.id.xListView);
        assertEquals(3, Travel.count(list));
        assertEquals("夜游长江\n￥\n80元/人\n已售\n512\n", Travel.row(list, 2));

        Travel.tapRow(list, 2);
        TravelLineDetailActivity detail = Driver.next(TravelLineDetailActivity.class);
        assertEquals("L2夜游长江", detail.getIntent().getStringExtra("lineId") + detail.getIntent().getStringExtra("lineName"));
    }

    @Test
    public void lineDetailShowsTheLineAndItsStopsAndOpensComments() {
        TravelLineDetailActivity detail = detail("L1", "两江四岸一日游");
        String texts = Driver.texts(detail);
        for (String shown : new String[] { "两江四岸一日游", "120元/人", "每天一班", "09:00", "武汉关码头", "汉阳门码头", "(12条点评)" }) {
            assertTrue(shown, texts.contains(shown));
        }
        GridView stops = (GridView) detail.findViewById(R.id.line_detail_gridview);
        assertEquals(3, stops.getAdapter().getCount());
        LinearLayout.LayoutParams scroll = (LinearLayout.LayoutParams) detail.findViewById(R.id.horizontal_view).getLayoutParams();
        assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, scroll.width);
        assertEquals(0f, scroll.weight, 0f);

        // Comments open with the average and the share per star. Twelve comments split 6, 3, 1, 1,
        // 1 give 50.0, 25.0 and 8.3 three times, and (6·5+3·4+3+2+1)/12 = 4.0.
        Driver.click(detail, R.id.comment_linear);
        Intent comments = Driver.started();
        assertEquals(TravelCommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("4.0", comments.getStringExtra("avgScore"));
        assertEquals("[50.0, 25.0, 8.3, 8.3, 8.3]", comments.getStringArrayListExtra("scoreScaleList").toString());
    }

    @Test
    public void tappingAStopShowsItsPicturesAndText() {
        TravelLineDetailActivity detail = detail("L1", "两江四岸一日游");
        GridView stops = (GridView) detail.findViewById(R.id.line_detail_gridview);
        // Position 1 of the grid is the second stop, st2; the click goes to the row's inner
        // layout, not to the grid item.
        stops.getAdapter().getView(1, null, stops).findViewById(R.id.cruise_stop_linear).performClick();
        TravelStationInfoActivity stop = Driver.next(TravelStationInfoActivity.class);
        assertEquals("st2", stop.getIntent().getStringExtra("stopId"));
        assertTrue(Driver.shows(stop, "晴川阁与黄鹤楼隔江相望"));
    }

    @Test
    public void commentsShowTheScoreThenPageByPage() {
        Driver.click(detail("L1", "两江四岸一日游"), R.id.comment_linear);
        TravelCommentListActivity comments = Driver.next(TravelCommentListActivity.class);
        ListView list = (ListView) comments.findViewById(R.id.xListView);
        // The first page fills 11 rows, the score row plus ten comments; load more adds the last
        // two for 13, the twelfth comment sitting at full-adapter position 13.
        Driver.waitUntil(() -> Travel.count(list) == 11, 10000);
        assertTrue(Travel.row(list, 1).contains("\n4.0分\n"));
        assertEquals(50, ((ProgressBar) list.getAdapter().getView(1, null, list).findViewById(R.id.star_progress5)).getProgress());
        assertEquals("陈女士\n(2026-03-12 10:00)\n晚上灯光秀很好看\n", Travel.row(list, 2));

        Travel.tapFooter(list);
        assertTrue(Driver.waitUntil(() -> Travel.count(list) == 13, 10000));
        assertEquals("张先生\n(2026-03-01 10:00)\n江景很美，讲解也好\n", Travel.row(list, 13));

        Driver.click(comments, R.id.button); // logged out: the login screen first
        assertEquals(LoginActivity.class.getName(), Driver.started().getComponent().getClassName());
    }

    @Test
    public void writingACommentSendsItToTheLine() throws Exception {
        // Once logged in, the comment button opens the writer; empty text is refused with a toast
        // before anything is sent.
        Driver.login("13900000006");
        Driver.click(detail("L2", "夜游长江"), R.id.comment_linear);
        Driver.click(Driver.next(TravelCommentListActivity.class), R.id.button);
        TravelCommentActivity write = Driver.next(TravelCommentActivity.class);
        Driver.click(write, R.id.button);
        assertTrue(Driver.toasted("评论内容不能为空"));

        ((RatingBar) write.findViewById(R.id.ratingBar1)).setRating(5);
        Driver.type(write, R.id.editText1, "夜景很美");
        Driver.click(write, R.id.button);
        assertTrue(Driver.toasted("提交成功"));
        assertTrue(write.isFinishing());
        // The server lists the new comment first, with the phone masked down to its first three
        // and last four digits.
        JSONArray rows = Driver.post("/lxs/json/getCommentByLineId.do", "lineId", "L2").getJSONObject("data").getJSONArray("rows");
        assertEquals("夜景很美", rows.getJSONObject(0).getString("content"));
        assertEquals("139****0006", rows.getJSONObject(0).getString("userName"));
    }

    @Test
    public void bookingTicketsMakesAnUnpaidOrder() throws Exception {
        // Two tickets at 120 each give the 240元 total on the new order, which starts unpaid.
        Driver.login("13900000007");
        Driver.click(detail("L1", "两江四岸一日游"), R.id.go_order_btn);
        TravelOnlineOrderActivity form = Driver.next(TravelOnlineOrderActivity.class);
        assertTrue(Driver.texts(form).contains("120元"));
        Driver.type(form, R.id.passenger_name, "李四");
        Driver.type(form, R.id.passenger_phone, "13900000007");
        Driver.type(form, R.id.passenger_sfz, Travel.ID_CARD);
        Driver.type(form, R.id.passenger_order_num, "2");
        pickToday(form);
        // Picking a date fetches the stock, which arrives later as a 剩余N张票 toast, hence the
        // polling.
        assertTrue(Driver.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches("剩余\\d+张票"), 10000));
        Driver.click(form, R.id.submit_btn);
        assertTrue(Driver.toasted("提交成功"));

        TravelOrderDetailActivity order = Driver.next(TravelOrderDetailActivity.class);
        assertTrue(Driver.shows(order, "待付款"));
        String texts = Driver.texts(order);
        assertTrue(texts.contains("240元") && texts.contains("李四") && texts.contains(Travel.today()));
    }

    @Test
    public void bookingFormChecksPhoneIdCardCountAndStock() throws Exception {
        Driver.login("13900000017");
        TravelOnlineOrderActivity form = Driver.open(TravelOnlineOrderActivity.class, Travel.intent(TravelOnlineOrderActivity.class,
                "lineName", "天兴洲踏青", "lineId", "L3", "shipsPrice", "150"));
        Driver.type(form, R.id.passenger_name, "李四");
        // Each step holds phone, ID number, count and expected toast. Each one corrects the field
        // the previous step got wrong and breaks the next; the last has valid fields but no date
        // yet, so it meets the empty check.
        String[][] steps = {
                { "12345", Travel.ID_CARD, "1", "手机号有误" },
                { "13900000017", "", "1", "请输入身份证号码" },
                { "13900000017", "420106199001011234", "1", "身份证号码校验码错误" },
                { "13900000017", Travel.ID_CARD, "一", "票数存在非数字" },
                { "13900000017", Travel.ID_CARD, "1", "提交不能有空" } };
        for (String[] step : steps) {
            Driver.type(form, R.id.passenger_phone, step[0]);
            Driver.type(form, R.id.passenger_sfz, step[1]);
            Driver.type(form, R.id.passenger_order_num, step[2]);
            Driver.click(form, R.id.submit_btn);
            assertTrue(step[3], Driver.toasted(step[3]));
        }
        // L3 has 3 tickets left today, so asking for 4 is refused.
        pickToday(form);
        assertTrue(Driver.toasted("剩余3张票"));
        Driver.type(form, R.id.passenger_order_num, "4");
        Driver.click(form, R.id.submit_btn);
        assertTrue(Driver.toasted("剩余票数不足购买"));

        // Another user's order takes all 3 tickets; picking the date again reloads the stock as 0,
        // and even one ticket is refused as sold out.
        Travel.order("13900000018", "L3", 3);
        pickToday(form);
        assertTrue(Driver.toasted("剩余0张票"));
        Driver.type(form, R.id.passenger_order_num, "1");
        Driver.click(form, R.id.submit_btn);
        assertTrue(Driver.toasted("票数已售完"));
    }
}
