/*
 * Shows a notice page in a WebView with JavaScript enabled, loading the URL passed in the "url"
 * extra and showing a waiting dialog until loading reaches 100 percent. A new intent to a running
 * instance loads its URL in the same view. Back and the title bar's left button check the current
 * task: unless this screen is on top and HomePageActivity is the task's base activity, back first
 * starts HomePageActivity so leaving the page still ends on the home screen.
 */
package com.pelbevo.wbus.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pelbevo.core.widget.DialogWaiting;
import com.pelbevo.hdbus.ui.HomePageActivity;
import com.calmefen.hdbus.R;

import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class NoticeDetailActivity extends BaseActivity {

    /** webView */
    private WebView webView;

    /** 正在加载提示对话框 */
    private DialogWaiting dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail, true);

        setTitle(true, "公告详情");

        webView = (WebView) findViewById(R.id.webview);
        // 显示正在加载提示对话框
        dialog = DialogWaiting.show(this);
        webView.requestFocus();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    // The dialog is dismissed once the page reports full progress; until then it
                    // stays up.
                    dialog.dimiss();
                }
            }
        });
        Intent intent = getIntent();
        webView.loadUrl(intent.getStringExtra("url"));
    }

    @Override
    protected void handleTitleBarLeftButtonEvent() {
        // When the task check fails, the left button is routed through onBackPressed so it also
        // opens the home screen first.
        if (!isRunningForeground()) {
            onBackPressed();
        } else {
            super.handleTitleBarLeftButtonEvent();
        }
    }

    @Override
    public void onBackPressed() {
        // Both branches finish this screen through super.onBackPressed; only the failing case
        // starts HomePageActivity first.
        if (!isRunningForeground()) {
            Intent intent = new Intent(this, HomePageActivity.class);
            startActivity(intent);
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Reuses the same WebView for the new URL without showing the waiting dialog again.
        webView.loadUrl(intent.getStringExtra("url"));
    }

    /**
     * 判断任务栈顶为本界面且栈底为首页
     */
    public boolean isRunningForeground() {
        // Result is true only when the "top,base" string splits into this class name followed by
        // HomePageActivity's class name; a null string or any mismatch gives false.
        boolean isRunningForeground = true;
        String packageName = this.getPackageName();
        String topActivityClassName = getTopAndBaseActivityName(this);
        String[] topAndBaseActivityName = null;
        if (topActivityClassName != null) {
            topAndBaseActivityName = topActivityClassName.split(",");
        }
        if (null != topAndBaseActivityName) {
            if (packageName == null || topActivityClassName == null
                    || !topAndBaseActivityName[0].equals(NoticeDetailActivity.this.getClass().getName())
                    || !topAndBaseActivityName[1].equals(HomePageActivity.class.getName())) {
                isRunningForeground = false;
            }
        } else {
            isRunningForeground = false;
        }
        return isRunningForeground;
    }

    /**
     * Reads the current task through getRunningTasks(1) and returns its top and base activity
     * class names joined by a comma, e.g. "a.Top,b.Base", or null when no task list is returned.
     */
    public String getTopAndBaseActivityName(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String baseActivity = null;
        String topAndBaseActivity = null;
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
                .getRunningTasks(1);
        if (null != runningTaskInfos) {
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            baseActivity = runningTaskInfos.get(0).baseActivity.getClassName();
            topAndBaseActivity = topActivity.getClassName() + ","
                    + baseActivity;
        }
        return topAndBaseActivity;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
