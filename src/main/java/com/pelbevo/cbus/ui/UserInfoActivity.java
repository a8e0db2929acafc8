/*
 * Shows the saved user's name and phone, with three rows that open the payment, all-orders and
 * refund screens. The user comes from a SettingPreference built on the inherited databaseHelper,
 * and initView loads it before displayUserInfo reads it. Every way out (a row click, the title
 * bar's left button or the back key) starts a new screen and then finishes this one, so finish's
 * slide transition plays each time.
 */
package com.pelbevo.cbus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbevo.hdbus.ui.CustonBusActivity;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

/**
 * 
 * 用户个人信息
 * 
 */
public class UserInfoActivity extends BaseActivity {
    private RelativeLayout payTextLayout;
    private RelativeLayout allPaylistLayout;
    private RelativeLayout reimburseLayout;
    private TextView userName;//用户名
    private TextView userPhone;//用户电话
    private SettingPreference settingsPreference; //用户配置
    private User user;//用户实体

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_layout,true);
        setTitle(true,"我的订单");
        initView();
        displayUserInfo();
    }

    public void initView(){
        settingsPreference=new SettingPreference(databaseHelper);
        // displayUserInfo dereferences this without a null check, so getUser must return a user at
        // this point.
        user=settingsPreference.getUser();
        userName=(TextView)findViewById(R.id.user_name);
        userPhone=(TextView)findViewById(R.id.user_phone);
        payTextLayout=(RelativeLayout)findViewById(R.id.go_pay_relative);
        // One listener class serves all three rows, with a new instance for each, and tells them
        // apart by view id. A view with any other id falls to default and does nothing.
        payTextLayout.setOnClickListener(new PayOnClickLisenter());
        allPaylistLayout=(RelativeLayout)findViewById(R.id.all_orderlist_relative);
        allPaylistLayout.setOnClickListener(new PayOnClickLisenter());
        reimburseLayout=(RelativeLayout)findViewById(R.id.reimburse_orderlist_relative);
        reimburseLayout.setOnClickListener(new PayOnClickLisenter());
    }

    /**
     * 显示用户信息
     */
    private void displayUserInfo(){
        userPhone.setText(user.getPhone());
        userName.setText(user.getUserName());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void handleTitleBarLeftButtonEvent() {
        super.handleTitleBarLeftButtonEvent();
        // Opens CustonBusActivity instead of only closing, the same redirect the back key performs
        // in onKeyDown.
        Intent intent=new Intent(this,CustonBusActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if(keyCode==KeyEvent.KEYCODE_BACK){
            Intent intent=new Intent(this,CustonBusActivity.class);
            startActivity(intent);
            finish();
            // super.onKeyDown is not called for back, so the default back handling is skipped; the
            // redirect and finish have already run.
            result=false ;
        }else{
           result= super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void finish() {
        super.finish();
        // Because this sits in finish, the slide_alpha animation applies to every close, including
        // those started from the row clicks.
        overridePendingTransition(R.anim.slide_alpha_in,R.anim.slide_alpha_out);
    }
    public class PayOnClickLisenter implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.go_pay_relative:
                    Intent payIntent=new Intent(UserInfoActivity.this,PaymentActivity.class);
                    startActivity(payIntent);
                    // Each branch finishes this screen after starting its target, so this screen
                    // does not stay on the back stack.
                    finish();
                    break;
                case R.id.all_orderlist_relative:
                    Intent intentAll=new Intent(UserInfoActivity.this,AllOrderActivity.class);
                    startActivity(intentAll);
                    finish();
                    break;
                case R.id.reimburse_orderlist_relative:
                    Intent intentA=new Intent(UserInfoActivity.this,AllRefundActivity.class);
                    startActivity(intentA);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

}
