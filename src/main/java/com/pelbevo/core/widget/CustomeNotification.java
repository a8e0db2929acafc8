/*
 * Builds the notification for a bus-line reminder from a collected line's settings. It uses the
 * line name as ticker and title, a sound taken from a built-in ringtone or a file path, an
 * optional vibration pattern, and a tap action that opens the collected-lines screen.
 * descriptionRemind assembles the body text from the current stop, the early-warning count and the
 * reminder kind.
 */
package com.pelbevo.core.widget;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;

import com.pelbevo.hdbus.ui.CollectActivity;
import com.pelbevo.wbus.model.BusLineCollected;
import com.calmefen.hdbus.R;

import java.util.Random;

public class CustomeNotification extends Notification {
  /**
   * Values for the remindKind argument that choose the reminder wording; any other value adds no
   * suffix.
   */
  public static final int ARRIVAL_AT_ONCE = 10100;
  public static final int ARRIVALED = 10105;

  public CustomeNotification() {
  }

  public CustomeNotification(Context context, BusLineCollected collect, int remindKind) {
    this.icon = R.drawable.ic_launcher;
    // 设置何时发送，设置为立即发送
    this.when = System.currentTimeMillis();
    this.tickerText = collect.getBusLine().getLineName();

    // isInnerRing "1" picks a built-in ringtone by id under the internal audio URI. Otherwise a
    // stored sound path is used, and with neither no sound is set.
    if (collect.getIsInnerRing() != null && collect.getIsInnerRing().equals("1")) {
      this.sound = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, collect.getRingId());
    } else if (collect.getSoundPath() != null) {
      this.sound = Uri.parse(collect.getSoundPath());
    }
    if (collect.getVibrationCounts() == 0) {
      // The pattern alternates off and on times in ms: start at once, vibrate 300000, pause 100,
      // vibrate 300000. Count 1 vibrates once for 60000, and other counts set no vibration.
      long[] vibrate = { 0, 300000, 100, 300000 };
      this.vibrate = vibrate;
    } else if (collect.getVibrationCounts() == 1) {
      long[] vibrate = { 0, 60000 };
      this.vibrate = vibrate;
    }
    // 点击后自动取消
    this.flags = Notification.FLAG_AUTO_CANCEL;
    // 点击之后的意图
    Intent inent = new Intent(context, CollectActivity.class);
    inent.addCategory(Intent.CATEGORY_LAUNCHER);
    // A random request code in 0..999 usually gives each notification its own PendingIntent.
    // FLAG_UPDATE_CURRENT handles the case where a code repeats.
    PendingIntent contentIntent = PendingIntent.getActivity(context, new Random().nextInt(1000),
        inent, PendingIntent.FLAG_UPDATE_CURRENT);
    setLatestEventInfo(context, collect.getBusLine().getLineName(), descriptionRemind(collect,
        remindKind), contentIntent);
  }

  private String descriptionRemind(BusLineCollected collect, int remindKind) {
    StringBuilder descriotion = new StringBuilder();
    descriotion.append(collect.getCurrentStopName());
    int earilerNum = collect.getEarilierStop();
    // Example: stop S with earlier count 2 and ARRIVAL_AT_ONCE yields S提前2站即将到站; with count 0 it
    // yields S站即将到站.
    if (earilerNum != 0) {
      descriotion.append("提前").append(earilerNum);
    }
    if (remindKind == ARRIVAL_AT_ONCE) {
      descriotion.append("站即将到站");
    } else if (remindKind == ARRIVALED) {
      descriotion.append("站到了");
    }
    return descriotion.toString();
  }

  public CustomeNotification(Parcel parcel) {
    // Rebuilds the notification through Notification's own parcel constructor.
    super(parcel);
  }

}
