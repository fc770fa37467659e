/*
 * Robolectric tests of the periodic new-video check. A boot broadcast schedules an RTC alarm whose
 * PendingIntent targets CheckNewVideoReceiver. Firing that intent runs a check against a
 * LoopbackServer. The check caches both menu feeds, posts a notification only when a feed's first
 * entry has changed since the last check, and schedules the next alarm. With no server running,
 * the check ends with no notification but still reschedules. fireAlarm takes the pending alarm
 * from the shared ShadowAlarmManager, so each test sees the chain of alarms one at a time.
 */
package com.md.buzz.view;

import static com.md.buzz.TestSupport.entry;
import static com.md.buzz.TestSupport.feed;
import static com.md.buzz.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.md.buzz.TestSupport;
import com.md.buzz.manager.CacheManager;
import com.md.buzz.manager.DataManager;
import com.md.buzz.start.LoopbackServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NewVideoCheckTest {

  @Rule
  public TemporaryFolder root = new TemporaryFolder();
  private final Application context = RuntimeEnvironment.getApplication();
  /**
   * Shadow views of the real services, read by each test to see scheduled alarms and posted
   * notifications.
   */
  private ShadowAlarmManager alarms;
  private ShadowNotificationManager notifications;

  @Before
  public void setUp() throws Exception {
    TestSupport.freshProcess();
    // Fetched once per test, after freshProcess, so the shadows match the services the code under
    // test will use.
    alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
  }

  /** Fires the pending alarm, as AlarmManager would, and waits for the check it starts. */
  private ShadowAlarmManager.ScheduledAlarm fireAlarm() throws Exception {
    // getNextScheduledAlarm removes the alarm from the shadow's list, so a later call only sees
    // alarms scheduled after this one.
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
    // Delivers the saved broadcast as the alarm would; the check's work then runs in the
    // background, hence the drain below.
    alarm.operation.send();
    TestSupport.drainAsyncTasks();
    return alarm;
  }

  @Test
  public void bootCompletedSchedulesTheCheckSixHoursAhead() {
    context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    // The receiver runs on the main looper, so it must be idled before any alarm exists.
    shadowOf(context.getMainLooper()).idle();
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
    assertEquals(AlarmManager.RTC, alarm.getType());
    // Allows 5000 ms between the receiver computing its trigger time and this line reading the
    // clock.
    assertEquals(BootReceiver.INTERVAL, alarm.getTriggerAtMs() - System.currentTimeMillis(), 5000);
    Intent check = shadowOf(alarm.operation).getSavedIntent();
    assertEquals(CheckNewVideoReceiver.class.getName(), check.getComponent().getClassName());

    ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
    // Sends a non-boot action straight to BootReceiver; the null below expects that such an action
    // schedules nothing once the first alarm is cancelled.
    context.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED).setComponent(new ComponentName(context, BootReceiver.class)));
    shadowOf(context.getMainLooper()).idle();
    assertNull(alarms.getNextScheduledAlarm());
  }

  @Test
  public void aNewerFirstEntryIsNotifiedOnTheNextCheck() throws Exception {
    // The menu names two feeds, une and sport, each served as feeds/<id>.json from the temporary
    // folder.
    write(root.getRoot(), "menu.json", TestSupport.menu("une", "À la une", "sport", "Sport"));
    write(root.getRoot(), "feeds/une.json", feed(entry("Marché", "2026-12-15T08:30:00.0", 125, "v1", "red.png")));
    write(root.getRoot(), "feeds/sport.json", feed(entry("Derby", "2026-12-15T22:10:00.0", 180, "v2", "red.png")));
    try (LoopbackServer server = new LoopbackServer(root.getRoot())) {
      BootReceiver.scheduleTask(context);
      ShadowAlarmManager.ScheduledAlarm first = fireAlarm();
      // The first check only fills the caches; with nothing cached before, no entry counts as new.
      assertTrue(notifications.getAllNotifications().isEmpty());
      assertNotNull(CacheManager.loadCache(DataManager.DIR_DATA, "Newsune"));
      assertNotNull(CacheManager.loadCache(DataManager.DIR_DATA, "Newssport"));

      // The sport feed now leads with a later entry, so only that feed should be notified.
      write(root.getRoot(), "feeds/sport.json", feed(entry("Record", "2026-12-16T09:00:00.0", 60, "v3", "red.png"),
          entry("Derby", "2026-12-15T22:10:00.0", 180, "v2", "red.png")));
      ShadowAlarmManager.ScheduledAlarm second = fireAlarm();
      // A different alarm object shows the first check scheduled its successor and this check ran
      // from it.
      assertNotSame(first, second);
      assertEquals(1, notifications.getAllNotifications().size());
      Notification notification = notifications.getAllNotifications().get(0);
      // The notification names the feed's menu title, not its id.
      assertEquals("Nouvelle vidéo de Sport", shadowOf(notification).getContentText());
      Intent open = shadowOf(notification.contentIntent).getSavedIntent();
      assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
      // The sport cache must now hold the new first entry, read through the feed.entry[0].title.$t
      // layout.
      assertEquals("Record", CacheManager.loadCache(DataManager.DIR_DATA, "Newssport")
          .getJSONObject("feed").getJSONArray("entry").getJSONObject(0).getJSONObject("title").getString("$t"));
      assertNotNull(alarms.getNextScheduledAlarm());
    }
  }

  @Test
  public void withTheServerDownTheCheckEndsQuietlyAndReschedules() throws Exception {
    // No LoopbackServer is opened here, so every request of the check fails.
    BootReceiver.scheduleTask(context);
    ShadowAlarmManager.ScheduledAlarm first = fireAlarm();
    assertTrue(notifications.getAllNotifications().isEmpty());
    assertNotSame(first, alarms.getNextScheduledAlarm());
  }
}
