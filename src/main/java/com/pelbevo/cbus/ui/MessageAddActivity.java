/*
 * Lets a logged-in user write a message of at most 200 characters and submit it with their phone
 * number. onCreate reads the stored user and wires up the submit button and a text watcher. The
 * watcher keeps the "n/200" counter in step with the trimmed input and turns it red past the
 * limit. onClick repeats the empty and length checks before sending, so over-long text can be
 * typed but never submitted. On success the screen shows a pending-review notice and closes.
 */
package com.pelbevo.cbus.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.util.ValidateUtils;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

/**
 * 留言添加
 */
public class MessageAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by the counter label, the watcher's colour switch and the submit check, so changing
     * it moves all three.
     */
    private int textLimitLength = 200;//文字输入限制
    private EditText messageContent;
    private TextView text;

    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_add_layout, true);
        setTitle(true, "留言");
        SettingPreference setting = new SettingPreference(databaseHelper);
        // Read once here; onClick sends this user's phone number as the sender, so this screen
        // expects a user to be stored already.
        user = setting.getUser();
        findViewById(R.id.sub_btn).setOnClickListener(this);
        text = (TextView) findViewById(R.id.text);
        // Starts at "0/200" before any typing, since the watcher only fires on a change.
        text.setText("0/" + textLimitLength);
        messageContent = (EditText) findViewById(R.id.message_content);
        messageContent.addTextChangedListener(mEditTextListener);
        //自动弹出键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sub_btn:
                // Trimmed, so whitespace-only input counts as empty and surrounding spaces do not
                // count toward the limit.
                String content = messageContent.getText().toString().trim();
                if (ValidateUtils.isNotEmpty(content)) {
                    if (content.length() <= textLimitLength) {
                        //发送网络请求
                        String[][] mParams = {{"phone", user.getPhone()}, {"content", content}};
                        NetApi.messageSubmit(this, mParams, new NetResponseListener(this, false) {

                            @Override
                            protected void onSuccess(NetResponseResult response) {
                                Toast.makeText(getApplicationContext(), "提交成功，等待审核", Toast.LENGTH_SHORT).show();
                                finish();

                            }

                            @Override
                            protected void onFailure(Throwable error, String content) {
                                // Shows the server's message only when it is non-empty, then lets
                                // the base listener do its own failure handling.
                                if (content != null && !content.equals("")) {
                                    Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
                                }
                                super.onFailure(error, content);
                            }
                        });
                    } else {
                        Toast.makeText(getApplicationContext(), "内容不能大于" + textLimitLength + "个字符", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "输入不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    //编辑监听
    TextWatcher mEditTextListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counts the trimmed text, matching the check in onClick: "  hi  " shows 2/200.
            int num = messageContent.getText().toString().trim().length();
            // Only a length strictly above the limit turns the counter red; exactly 200 stays grey
            // and is still accepted on submit.
            if (num > textLimitLength) {
                text.setTextColor(Color.parseColor("#ff0000"));
            } else {
                text.setTextColor(Color.parseColor("#888888"));
            }
            text.setText(num + "/" + textLimitLength);
        }
    };
}
