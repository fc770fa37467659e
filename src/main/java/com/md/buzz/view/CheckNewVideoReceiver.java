/*
 * Runs each time the new-video alarm fires. For every menu entry DataManager returns, it downloads
 * that entry's feed and compares the first entry's timestamp with the one stored for the feed URL.
 * It posts a notification when the entry is newer, stores the new timestamp and writes the feed to
 * the cache. onReceive stores the context and the goAsync result in fields that CheckTask reads,
 * starts the task off the main thread and schedules the next alarm right away. onPostExecute
 * finishes the pending result once every feed has been checked.
 */
package com.md.buzz.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.md.buzz.manager.ApiManager;
import com.md.buzz.manager.CacheManager;
import com.md.buzz.manager.DataManager;
import com.md.buzz.model.HideMenuItem;
import com.md.buzz.model.News;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckNewVideoReceiver extends BroadcastReceiver {
  private Context mContext;
  private PendingResult mPendingResult;

  @Override
  public void onReceive(Context context, Intent intent) {
    mContext = context;
    // Keeps the broadcast, and so the process, alive until CheckTask has finished.
    mPendingResult = goAsync();
    new CheckTask().execute();
    // Re-schedule the check task
    BootReceiver.scheduleTask(context);
  }

  public class CheckTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
      List<HideMenuItem> lMenu = DataManager.getInstance(mContext).setMenuForReceiver();
      if (lMenu != null && !lMenu.isEmpty()) {
        for (HideMenuItem hideMenuItem : lMenu) {
          checkVideoPublished(hideMenuItem);
          System.out.println("---- Verif " + hideMenuItem.getTitre());
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
      mPendingResult.finish();
    }

  }

  private void checkVideoPublished(HideMenuItem menu) {
    JSONObject json = ApiManager.callAPI(menu.getUrl());
    if (json != null) {
      try {
        // getJSONObject and getJSONArray throw when feed or entry is missing; the catch below then
        // skips the cache write for this menu.
        JSONArray jsonNews = json.getJSONObject("feed").getJSONArray("entry");
        int size = jsonNews.length();
        if (size > 0) {
          News n = new News(jsonNews.getJSONObject(0));
          long lastPref = DataManager.getInstance(mContext).getPrefs(menu.getUrl());
          // A stored 0 is taken as no earlier record, so the first check only saves the date and
          // posts no notification.
          if (lastPref == 0) {
            DataManager.getInstance(mContext).registerDateNewsInPref(menu.getUrl(), n);
          } else {
            long lastTime = DataManager.getInstance(mContext).getTimestamp(n);
            // Only a strictly newer first entry notifies; an equal timestamp does not. Either way
            // its date is stored for the next run.
            if (lastPref < lastTime) {
              createNotification(menu);
            }
            DataManager.getInstance(mContext).registerDateNewsInPref(menu.getUrl(), n);
          }

        }

        // Write cache
        CacheManager.createCache(json, DataManager.DIR_DATA, "News" + menu.getId());

      } catch (JSONException e) {
        Log.e(getClass().getName(), "Message : Parcing : " + e.getMessage());
      }
    }
  }

  @SuppressWarnings("deprecation")
  private void createNotification(HideMenuItem menu) {
    String ns = Context.NOTIFICATION_SERVICE;
    NotificationManager nm = (NotificationManager) mContext.getSystemService(ns);
    // Every notification uses R.string.app_name as its id, so a new one replaces the previous one
    // instead of stacking.
    nm.cancel(R.string.app_name);

    int icon = R.drawable.icon;
    long when = System.currentTimeMillis();

    CharSequence contentTitle = mContext.getString(R.string.app_name);
    CharSequence contentText = "Nouvelle vidéo de " + menu.getTitre();

    Notification notificationActivity = new Notification(icon, contentTitle, when);

    // Auto-cancel removes it when tapped; insistent repeats its sound until it is opened or
    // cancelled.
    notificationActivity.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;

    Intent i = new Intent(mContext, HomeActivity.class);
    PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, i, 0);

    notificationActivity.setLatestEventInfo(mContext, contentTitle, contentText, contentIntent);
    nm.notify(R.string.app_name, notificationActivity);

  }
}
