/*
 * Arms a one-shot alarm INTERVAL ms ahead that broadcasts to CheckNewVideoReceiver, both after
 * boot and whenever scheduleTask is called; that receiver calls scheduleTask again, which makes
 * the check repeat.
 */
package com.md.buzz.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {

  public static final long INTERVAL = 21600000;// 6 heurs

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
      scheduleTask(context);
    }
  }

  public static void scheduleTask(Context context) {
    Intent alarmIntent = new Intent(context, CheckNewVideoReceiver.class);
    // Request code 0 with FLAG_UPDATE_CURRENT gives back the same PendingIntent each time, so set
    // replaces any pending alarm rather than adding a second one.
    PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    mgr.set(AlarmManager.RTC, Calendar.getInstance().getTimeInMillis() + INTERVAL, alarmPendingIntent);

  }
}
