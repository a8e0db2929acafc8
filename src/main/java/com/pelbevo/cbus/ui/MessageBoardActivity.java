/*
 * Shows a paged, pull-to-refresh list of board messages with their replies, and opens the
 * message-writing screen from the title bar's add button. An XListViewListener subclass fetches
 * pages with the app key as parameter, turns each JSON array into entries through parserData and
 * feeds them to the shared adapter. Both parserData and failNotifi decide whether the empty-state
 * view shows, based on the adapter's current count. The add button goes straight to
 * MessageAddActivity for a stored user with a phone, otherwise to login. A login result equal to
 * Constant.DZ_LOGIN then opens the writing screen.
 */
package com.pelbevo.cbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.pelbevo.cbus.adapter.MessageBoardAdapter;
import com.pelbevo.cbus.entity.MessageBoardEntity;
import com.pelbevo.core.widget.XListView;
import com.pelbevo.wbus.application.Constant;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.listener.XListViewListener;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.BaseActivity;
import com.pelbevo.wbus.ui.LoginActivity;
import com.calmefen.hdbus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 留言板
 */
public class MessageBoardActivity extends BaseActivity {

    private XListViewListener<MessageBoardEntity> xListViewListener;
    private LinearLayout noData;
    private XListView listView;

    private MessageBoardAdapter adapter;
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_board, true);
        setTitle(true, "留言板", R.drawable.title_bar_add_selector);
        listView = (XListView) findViewById(R.id.xListView);
        noData = (LinearLayout) findViewById(R.id.not_data);
        adapter = new MessageBoardAdapter(this);
        listView.setAdapter(adapter);
        // Both pulls are enabled: pulling down reloads from the start, and pulling up asks the
        // listener for more rows.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        xListViewListener = new XListViewListener<MessageBoardEntity>(this, listView, adapter, "http://board.citybus.example/newjson/messageBoard.do", "") {

            @Override
            protected List<MessageBoardEntity> parserData(JSONArray array) throws JSONException {
                List<MessageBoardEntity> list = new ArrayList<MessageBoardEntity>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    MessageBoardEntity notice = new MessageBoardEntity();
                    // optString yields an empty string for a missing key, so a row without a reply
                    // or user name still parses.
                    notice.setMessageContent(json.optString("questionContent"));
                    //日期要加括号
                    notice.setMessageDate("(" + json.optString("makeTimeFormat") + ")");
                    notice.setReplyContent(json.optString("answerContent"));
                    notice.setUserName(json.optString("userName"));
                    list.add(notice);
                }
                // The list is never null here, so this shows the empty view only when the server
                // returned zero rows and nothing is listed yet.
                displayNoDate((list == null || list.size() <= 0) && adapter.getCount() <= 0);
                return list;
            }

            @Override
            protected void failNotifi(Throwable error, String content) {
                // A failed load keeps whatever is already listed; the empty view appears only when
                // the adapter holds no rows.
                displayNoDate(adapter.getCount() <= 0);

            }
        };

        listView.setXListViewListener(xListViewListener);
        xListViewListener.refresh(new String[][]{{"appId", CustomApplication.sharedApp().appKey}});
    }

    /**
     * The list stays visible in both cases and only the empty-state view toggles, so it sits over
     * an empty list.
     */
    private void displayNoDate(boolean noDate) {
        if (noDate) {
            listView.setVisibility(View.VISIBLE);
            noData.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checks the result code, not the request code, against the login constant; any other
        // result, such as a cancelled login, leaves the board as it is.
        if (Integer.valueOf(Constant.DZ_LOGIN).equals(resultCode)) {
            Intent intent = new Intent(this, MessageAddActivity.class);
            overridePendingTransition(R.anim.slide_alpha_in, R.anim.slide_alpha_out);
            startActivity(intent);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void handleTitleBarRightButtonEvent() {
        super.handleTitleBarRightButtonEvent();
        //用户提交留言时，需要判断用户是否登录，如果没有登录则需要登录后操作。登陆成功后会跳转到留言界面
        SettingPreference setting = new SettingPreference(getDatabaseHelper());
        user = setting.getUser();
        // A stored user with an empty phone is treated as not logged in, since MessageAddActivity
        // submits that phone.
        if (user != null && !user.getPhone().equals("")) {
            Intent intent = new Intent(this, MessageAddActivity.class);
            startActivity(intent);
        } else {
            Intent userIntent = new Intent(this, LoginActivity.class);
            userIntent.putExtra("flag", "dz_login");
            // Started for a result so that a successful login comes back through onActivityResult
            // and opens the writing screen.
            startActivityForResult(userIntent, 1);
        }

    }
}
