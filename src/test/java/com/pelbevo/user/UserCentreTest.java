/*
 * Walks the user centre's rows and some home tiles, checking the screen each one opens and what
 * that screen loads, saves or starts. Web pages are checked by the last URL their WebView loaded,
 * and outside apps by the intent that was started. Login and settings state is read through
 * AccountTest's package-level helpers. Users come from AccountTest.newPhone, so they don't collide
 * with the accounts the server keeps for the whole run.
 */
package com.pelbevo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.calmefen.hdbus.R;
import com.pelbevo.Driver;
import com.pelbevo.core.widget.XListView;
import com.pelbevo.hdbus.ui.HomePageActivity;
import com.pelbevo.hdbus.ui.UserActivity;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.ui.AboutWbusActivity;
import com.pelbevo.wbus.ui.ActionDetailActivity;
import com.pelbevo.wbus.ui.AppIntroductionActivity;
import com.pelbevo.wbus.ui.ContactUsActivity;
import com.pelbevo.wbus.ui.LoginActivity;
import com.pelbevo.wbus.ui.MyLifeActivity;
import com.pelbevo.wbus.ui.MyLifeWebViewActivity;
import com.pelbevo.wbus.ui.NoticeActivity;
import com.pelbevo.wbus.ui.NoticeDetailActivity;
import com.pelbevo.wbus.ui.RefreshSettingActivity;
import com.pelbevo.wbus.ui.ScoreInfosActivity;
import com.pelbevo.wbus.ui.ScoreInstructActivity;
import com.pelbevo.wbus.ui.SelectCityActivity;
import com.pelbevo.wbus.ui.SettingSoftActivity;
import com.pelbevo.wbus.ui.UserInfoActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user centre's rows and the home tiles of this area. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    @Before
    public void setUp() throws Exception {
        Driver.startServer();
    }

    private static UserActivity centre() {
        return Driver.open(UserActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserActivity.class));
    }

    /** The screen a row of the user centre opens. */
    private static <T extends Activity> T row(int id, Class<T> type) {
        // A new user centre is opened on each call, the row is clicked, and the activity of the
        // given type that it started is returned.
        Driver.click(centre(), id);
        return Driver.next(type);
    }

    private static String loaded(Activity screen, int webViewId) {
        WebView web = screen.findViewById(webViewId);
        // The test waits up to five seconds for a page to load. The result of the wait is not
        // checked, so the method can return null if nothing loaded.
        Driver.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 5000);
        return shadowOf(web).getLastLoadedUrl();
    }

    private static String chooserTarget(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing and email go through a chooser. The action of the intent it wraps is returned.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction();
    }

    @Test
    public void pointsCentreListsActionsAndOpensThem() {
        ScoreInfosActivity score = row(R.id.toScore, ScoreInfosActivity.class);
        ListView list = score.findViewById(R.id.score_action_listview);
        // The points centre loads three actions. While logged out, it shows the login prompt.
        assertTrue(Driver.waitUntil(() -> list.getAdapter().getCount() == 3, 5000));
        assertTrue(Driver.texts(score).contains("点击登录"));
        // The action at position 1 opens its detail page with id 2 in the URL.
        list.performItemClick(null, 1, 1);
        ActionDetailActivity detail = Driver.next(ActionDetailActivity.class);
        assertTrue(Driver.texts(detail).contains("签到送积分"));
        assertTrue(loaded(detail, R.id.action_webView).endsWith("/page/score?id=2"));
        Driver.click(score, R.id.titleSave);
        Driver.next(ScoreInstructActivity.class);
        Driver.click(score, R.id.score_infos_userinfo);
        // The user area of the points centre asks for login with the flag "scoreAction".
        assertEquals("scoreAction", Driver.next(LoginActivity.class).getIntent().getStringExtra("flag"));
    }

    @Test
    public void userInfoShowsAndChangesTheUser() throws Exception {
        String phone = AccountTest.newPhone();
        Driver.login(phone);
        UserActivity centre = centre();
        Driver.click(centre, R.id.user_layout);
        UserInfoActivity info = Driver.next(UserInfoActivity.class);
        assertTrue(Driver.texts(info).contains(phone));

        Driver.click(info, R.id.userinfo_user_name_layout);
        // The name dialog's content view is its EditText. Pressing the positive button sends the
        // new name and saves it to the stored user.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("小王");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Driver.waitUntil(() -> "小王".equals(AccountTest.preference().getUser().getUserName()), 5000));
        assertTrue(Driver.texts(info).contains("小王"));

        Driver.click(info, R.id.userinfo_top_layout);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 16×16 green PNG is registered under a content URI so the activity can read it. It is
        // then delivered as the picked image with RESULT_OK.
        Uri picture = Uri.parse("content://media/external/images/1");
        Bitmap head = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        head.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        head.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(info.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(Driver.toasted("头像上传成功"));

        Driver.click(info, R.id.userinfo_exit);
        // Logging out stores a user whose phone is the empty string.
        assertEquals("", AccountTest.preference().getUser().getPhone());
        // logged in again, the user centre shows the picture the server keeps
        AccountTest.resume(centre);
        Driver.click(centre, R.id.user_layout);
        Driver.handBack(Driver.login(Driver.next(LoginActivity.class), phone, "pw" + phone), centre);
        ImageView shown = centre.findViewById(R.id.user_image);
        // The centre pixel (8,8) of the 16×16 picture must turn green. Loading from the server can
        // take a while, so the check waits up to ten seconds.
        assertTrue(Driver.waitUntil(() -> ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(8, 8) == Color.GREEN,
                10000));
        // The picture must still be there after another resume.
        AccountTest.resume(centre);
        assertEquals(Color.GREEN, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(8, 8));
    }

    @Test
    public void noticesArePagedAndOpen() {
        NoticeActivity notices = row(R.id.toMessage, NoticeActivity.class);
        XListView list = notices.findViewById(R.id.xListView);
        // one header and one footer around the rows
        assertTrue(Driver.waitUntil(() -> list.getAdapter().getCount() == 12, 5000));
        assertTrue(Driver.texts(notices).contains("公告12：线路调整"));
        // The footer is the adapter's last view, and clicking it asks for the next page.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        assertTrue(Driver.waitUntil(() -> list.getAdapter().getCount() == 14, 5000));
        list.performItemClick(null, 12, 12); // the 12th row: the oldest notice
        NoticeDetailActivity detail = Driver.next(NoticeDetailActivity.class);
        assertTrue(loaded(detail, R.id.webview).endsWith("/page/notice?id=1"));
    }

    @Test
    public void myLifeEntriesAreCachedAndOpenWithTheirParameters() {
        MyLifeActivity life = row(R.id.mylife, MyLifeActivity.class);
        ListView list = life.findViewById(R.id.mylife_listview);
        // two groups, each after its header row
        assertTrue(Driver.waitUntil(() -> list.getAdapter().getCount() == 5, 5000));
        assertEquals(3, AccountTest.preference().getLifeDataList().size());
        list.performItemClick(null, 2, 2);
        MyLifeWebViewActivity web = Driver.next(MyLifeWebViewActivity.class);
        String url = loaded(web, R.id.webview);
        // The page URL carries the entry id and the current latitude and longitude.
        assertTrue(url, url.matches(".*/page/life\\?id=2&lat=[0-9.]+&lng=[0-9.]+"));
    }

    @Test
    public void settingsRefreshIntervalAndUpdateCheck() {
        SettingSoftActivity settings = row(R.id.toSet, SettingSoftActivity.class);
        Driver.click(settings, R.id.toSetting);
        RefreshSettingActivity refresh = Driver.next(RefreshSettingActivity.class);
        // Choosing the 10 option stores 10 and moves the check mark from manual to the 10 option.
        Driver.click(refresh, R.id.set_auto_10);
        assertEquals(10, AccountTest.preference().getAutoSetting());
        assertTrue(refresh.findViewById(R.id.set_auto_10_image).isShown());
        assertFalse(refresh.findViewById(R.id.set_manual_image).isShown());
        Driver.click(settings, R.id.toUpdate);
        assertTrue(Driver.toasted("当前已是最新版本"));
    }

    @Test
    public void theChosenCityIsShownAsCurrent() {
        SelectCityActivity city = row(R.id.toSelectCity, SelectCityActivity.class);
        ((ListView) city.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        assertEquals("已切换到邯郸", ShadowToast.getTextOfLatestToast());
        assertTrue(city.isFinishing());
        assertTrue(Driver.texts(Driver.open(SelectCityActivity.class, city.getIntent())).contains("当前城市：邯郸"));
    }

    @Test
    public void aboutPagesShareAndContact() {
        AboutWbusActivity about = row(R.id.aboutOurs, AboutWbusActivity.class);
        String version = CustomApplication.sharedApp().appVersion;
        assertTrue(Driver.texts(about).contains("Android " + version + "版"));
        Driver.click(about, R.id.toJoin);
        // "Join us" opens the jobs page in MyLifeWebViewActivity.
        assertTrue(loaded(Driver.next(MyLifeWebViewActivity.class), R.id.webview).startsWith("http://www.vendor.example/jobs/"));
        Driver.click(about, R.id.toShare);
        assertEquals(Intent.ACTION_SEND, chooserTarget(shadowOf(about).getNextStartedActivity()));
        Driver.click(about, R.id.toAppliaction);
        assertTrue(Driver.texts(Driver.next(AppIntroductionActivity.class)).contains("版本号：" + version));
        Driver.click(about, R.id.toContact);
        ContactUsActivity contact = Driver.next(ContactUsActivity.class);
        Driver.click(contact, R.id.phone_textview);
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The contact screen's phone opens the dialler, and its email address goes through a
        // chooser for ACTION_SENDTO.
        assertEquals("tel:000-0000000", dial.getDataString());
        Driver.click(contact, R.id.email_textview);
        assertEquals(Intent.ACTION_SENDTO, chooserTarget(shadowOf(contact).getNextStartedActivity()));
    }

    @Test
    public void homeWebTiles() {
        HomePageActivity home = Driver.open(HomePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class));
        // Tiles B2 to B4 each open a page in MyLifeWebViewActivity.
        Driver.click(home, R.id.second_row_linear_B2);
        assertEquals("http://app1.transit-portal.example/hbjt/web/lukuangchaxun.html",
                loaded(Driver.next(MyLifeWebViewActivity.class), R.id.webview));
        Driver.click(home, R.id.second_row_linear_B3);
        assertEquals("http://huoche.911cha.com/", loaded(Driver.next(MyLifeWebViewActivity.class), R.id.webview));
        Driver.click(home, R.id.second_row_linear_B4);
        String url = loaded(Driver.next(MyLifeWebViewActivity.class), R.id.webview);
        // B4's URL carries a token and the current coordinates.
        assertTrue(url, url.matches("http://m\\.veryzhun\\.com/flight/\\?token=.*&lat=[0-9.]+&lon=[0-9.]+"));
    }
}
