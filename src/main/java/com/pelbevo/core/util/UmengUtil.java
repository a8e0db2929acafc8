/*
 * Wraps the update and feedback agents. AutoUpdate runs a check that opens a dialog only when an
 * update exists. toUpdate runs a check that reports each listed outcome to the user. toReport
 * opens the feedback screen.
 */
package com.pelbevo.core.util;

import android.content.Context;
import android.widget.Toast;

import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class UmengUtil {

  /**
   * 友盟更新检查
   * 
   * @param context
   */
  public static void AutoUpdate(final Context context) {
    UmengUpdateAgent.setUpdateOnlyWifi(false); // 设置非Wifi网络也检查更新  
    UmengUpdateAgent.update(context); // 友盟更新检查  
    UmengUpdateAgent.setDeltaUpdate(true); // 设置差量更新  
    UmengUpdateAgent.setUpdateAutoPopup(true); // 设置自动弹出  
    // Only status 0 leads anywhere; every other result is dropped silently. The dialog gets the
    // application context instead of the passed one.
    UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
      @Override
      public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
        // 0: has update
        if (updateStatus == 0) {
          UmengUpdateAgent.showUpdateDialog(context.getApplicationContext(),
              updateInfo);
        }
      }
    });
  }

  /**
   * 友盟更新检查
   * 
   * @param context
   */
  public static void toUpdate(final Context context) {
    UmengUpdateAgent.update(context); // 友盟更新检查
    UmengUpdateAgent.setDeltaUpdate(true); // 设置差量更新
    UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
      @Override
      public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
        // Statuses 0 and 2 both open the update dialog, while 1 and 3 show a toast. Any other
        // value does nothing.
        switch (updateStatus) {
        case 0: // has update
          UmengUpdateAgent.showUpdateDialog(context, updateInfo);
          break;
        case 1: // has no update
          Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
          break;
        case 2: // none wifi
          UmengUpdateAgent.showUpdateDialog(context, updateInfo);
          break;
        case 3: // time out
          Toast
              .makeText(context, "检查更新失败，请重试", Toast.LENGTH_SHORT)
              .show();
          break;
        }
      }
    });
  }

  /**
   * 友盟反馈
   * 
   * @param context
   */
  public static void toReport(Context context) {
    // A new agent is built on each call, and sync is called before the feedback screen opens.
    FeedbackAgent agent = new FeedbackAgent(context);
    agent.sync();
    agent.startFeedbackActivity();
  }

}
