/*
 * Robolectric tests of HomeActivity, started from its launch intent against a loopback server that
 * reads a temporary folder. They cover the feeds and grid, switching feeds, the cache with the
 * server down, playing a video, sharing and the promo screen, the banner, the update offer and the
 * rating prompt. Before each test, freshProcess clears static state and cache files, serve writes
 * a three-feed menu, two feeds and the version file, and start waits until the spinner and grid
 * are filled. After each test the queued async work is drained before the server closes. Waiting
 * runs the main looper in steps because network replies arrive on other threads.
 */
package com.md.buzz.view;

import static com.md.buzz.TestSupport.entry;
import static com.md.buzz.TestSupport.feed;
import static com.md.buzz.TestSupport.waitFor;
import static com.md.buzz.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ActionMenuView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.ldf.lamosel.version.VersionApplication;
import com.ldf.lamosel.voting.VotingApplication;
import com.md.buzz.TestSupport;
import com.md.buzz.manager.DataManager;
import com.md.buzz.start.LoopbackServer;
import com.melvivan.connection.DataBaseAccess;
import com.melvivan.promo.PromoActivity;
import com.melvivan.utils.UtilsTools;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

  @Rule
  public TemporaryFolder root = new TemporaryFolder();
  private LoopbackServer server;
  private ActivityController<HomeActivity> controller;
  private HomeActivity activity;

  @Before
  public void serve() throws Exception {
    TestSupport.freshProcess();
    // Three feeds are listed but only une and sport have a feed file, so the tech feed answers
    // 404.
    write(root.getRoot(), "menu.json", TestSupport.menu("une", "À la une", "sport", "Sport", "tech", "High-tech"));
    // une holds two entries of 125 and 59 seconds and sport one of 180, all using the red.png
    // thumbnail copied below.
    write(root.getRoot(), "feeds/une.json", feed(entry("Marché de Noël", "2026-12-15T08:30:00.0", 125, "vidUne1", "red.png"),
        entry("Tempête", "2026-12-14T08:30:00.0", 59, "vidUne2", "red.png")));
    write(root.getRoot(), "feeds/sport.json", feed(entry("Le derby", "2026-12-15T22:10:00.0", 180, "vidSport1", "red.png")));
    // Version 1 here, which one test raises to 2 to make the online code newer.
    write(root.getRoot(), "version.json", "{\"version\":1}");
    // A real PNG from example/, so thumbnails and the shared image decode to a bitmap.
    Files.copy(Paths.get("example/thumbs/red.png"), new File(root.getRoot(), "red.png").toPath());
    // The server starts after the files exist, and later writes still show because each request
    // reads the file again.
    server = new LoopbackServer(root.getRoot());
  }

  /** Lets the feed tasks still queued finish here, not in the next test's sandbox. */
  @After
  public void stop() throws Exception {
    // Two passes are needed because callbacks run at the end of the first may queue further
    // AsyncTasks that it did not wait for.
    TestSupport.drainAsyncTasks();
    TestSupport.drainAsyncTasks();
    // A test that shuts the server down itself sets it to null.
    if (server != null) {
      server.close();
    }
  }

  /** Starts HomeActivity from the manifest's launcher intent and waits for the three feeds and the grid. */
  private void start() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // Fails early if the manifest's launcher is not HomeActivity.
    assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
    controller = Robolectric.buildActivity(HomeActivity.class, launch).setup();
    activity = controller.get();
    // The spinner fills from the menu and the grid from the first feed, which come from separate
    // requests, so both are waited for.
    waitFor(() -> feeds() != null && feeds().getCount() == 3 && grid().getAdapter() != null
        && !grid().getAdapter().isEmpty());
  }

  private GridView grid() {
    return (GridView) activity.findViewById(R.id.gridViewNews);
  }

  private Spinner feeds() {
    return find(activity.getWindow().getDecorView(), Spinner.class);
  }

  /**
   * Depth-first search returning the first view of the given type, or null.
   */
  private static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view)) {
      return type.cast(view);
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = find(((ViewGroup) view).getChildAt(i), type);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private View cell(int position) {
    // Builds a new cell with no view to reuse, so it reflects the adapter's data rather than
    // laid-out children.
    return grid().getAdapter().getView(position, null, grid());
  }

  private static String text(View cell, int id) {
    return ((TextView) cell.findViewById(id)).getText().toString();
  }

  @Test
  public void startShowsTheMenuAndTheFirstFeedsVideos() throws Exception {
    start();
    assertEquals("À la une", feeds().getItemAtPosition(0));
    assertEquals("Sport", feeds().getItemAtPosition(1));
    assertEquals(2, grid().getAdapter().getCount());
    View cell = cell(0);
    assertEquals("Marché de Noël", text(cell, R.id.titleNews));
    // 125 seconds is 2 times 60 plus 5, shown as 2m05s.
    assertEquals("2m05s", text(cell, R.id.dureNews));
    ImageView thumbnail = cell.findViewById(R.id.imageNews);
    // The thumbnail loads in the background, so the test waits for a bitmap instead of checking at
    // once.
    waitFor(() -> TestSupport.showsBitmap(thumbnail));
  }

  @Test
  public void choosingAnotherFeedShowsItsVideos() throws Exception {
    start();
    // Position 1 is Sport, whose feed has one entry.
    feeds().setSelection(1);
    waitFor(() -> grid().getAdapter().getCount() == 1);
    assertEquals("Le derby", text(cell(0), R.id.titleNews));
  }

  @Test
  public void menuAndFeedComeBackFromTheCacheWithTheServerDown() throws Exception {
    start();
    // Drained twice so the menu and the first feed are written to the cache before the server goes
    // away.
    TestSupport.drainAsyncTasks();
    TestSupport.drainAsyncTasks();
    controller.pause().stop().destroy();
    server.close();
    server = null;
    // Without the DataManager singleton, the second start cannot reuse the menu held in memory and
    // must read the cache files, which only freshProcess deletes.
    TestSupport.setStatic(DataManager.class, "instance", null);

    start();
    // High-tech comes from the cached menu, and the first video from the cached une feed.
    assertEquals("High-tech", feeds().getItemAtPosition(2));
    assertEquals("Marché de Noël", text(cell(0), R.id.titleNews));
  }

  @Test
  public void tappingAVideoStartsThePlayerOnItsId() throws Exception {
    start();
    // Position 1 is the second une entry, so the player is asked for vidUne2.
    grid().performItemClick(cell(1), 1, 1);
    Intent played = shadowOf(activity).getNextStartedActivity();
    assertEquals(YouTubeStandalonePlayer.ACTION_PLAY, played.getAction());
    assertEquals("vidUne2", played.getStringExtra("video_id"));
  }

  @Test
  public void shareHoldsTheImageIntentAndPromoOpensThePromoScreen() throws Exception {
    start();
    Menu menu = find(activity.getWindow().getDecorView(), ActionMenuView.class).getMenu();
    assertNotNull(menu.findItem(R.id.menu_item_share_action_provider_action_bar));
    // The share intent is read through the chooser model kept under share_history.xml, reached by
    // reflection.
    Method get = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel").getMethod("get", Context.class, String.class);
    get.setAccessible(true);
    Object model = get.invoke(null, activity, "share_history.xml");
    Method getIntent = model.getClass().getMethod("getIntent");
    getIntent.setAccessible(true);
    Intent share = (Intent) getIntent.invoke(model);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals("image/*", share.getType());
    Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
    // The stream must point at a file that exists and decodes as an image.
    assertTrue(new File(stream.getPath()).exists());
    assertNotNull(BitmapFactory.decodeFile(stream.getPath()));

    MenuItem promo = null;
    for (int i = 0; i < menu.size(); i++) {
      // The promo item is found by its title; if none matches, promo stays null and the next call
      // fails.
      if ("Promo".equals(menu.getItem(i).getTitle())) {
        promo = menu.getItem(i);
      }
    }
    menu.performIdentifierAction(promo.getItemId(), 0);
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(PromoActivity.class.getName(), opened.getComponent().getClassName());
    // The promo screen gets the ad id from the string resource as its idPub extra.
    assertEquals(activity.getString(R.string.ADMOB_ID), opened.getStringExtra("idPub"));
  }

  @Test
  public void bannerIsRebuiltOnResumeAndRotationAndHiddenWhenItFails() throws Exception {
    start();
    LinearLayout pub = (LinearLayout) activity.findViewById(R.id.pubLayout);
    assertTrue(pub.getChildAt(0) instanceof AdView);
    // The page view and the interstitial are checked through their log lines.
    assertTrue(logged("Tracker", "view /Home"));
    assertTrue(logged("InterstitialAd", "shown"));

    View first = pub.getChildAt(0);
    // Each resume replaces the banner with a new view, so the wait is for a child different from
    // the old one, not just any child.
    controller.pause().resume();
    waitFor(() -> pub.getChildCount() == 1 && pub.getChildAt(0) != first && pub.getVisibility() == View.VISIBLE);
    View second = pub.getChildAt(0);
    Configuration landscape = new Configuration(activity.getResources().getConfiguration());
    landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
    // A rotation must keep the same activity instance in place yet still rebuild the banner.
    controller.configurationChange(landscape);
    waitFor(() -> pub.getChildCount() == 1 && pub.getChildAt(0) != second && pub.getVisibility() == View.VISIBLE);
    assertSame(activity, controller.get());

    // A failed load empties the layout and hides it.
    activity.onFailedToReceiveAd((AdView) pub.getChildAt(0), AdRequest.ErrorCode.NO_FILL);
    assertEquals(0, pub.getChildCount());
    assertEquals(View.GONE, pub.getVisibility());
  }

  @Test
  public void aNewerOnlineVersionOffersTheUpdateAtStart() throws Exception {
    // Written before start so the first version check reads 2, above the 1 that the other tests
    // serve.
    write(root.getRoot(), "version.json", "{\"version\":2}");
    start();
    waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(shadowOf(update).getMessage().toString().contains("version de Buzz Vidéos"));
    // The positive button opens the app's store page, whose intent data names its package.
    update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Uri.parse("market://details?id=com.md.buzz.view"), shadowOf(activity).getNextStartedActivity().getData());
  }

  @Test
  public void anEqualOrUnreachableVersionOffersNothing() throws Exception {
    start();
    // Reaching 1 only shows that the fetch finished. The sleep and idle then let the handler
    // message from the background thread run before checking that no dialog came.
    waitFor(() -> DataBaseAccess.getInstance(activity).getVersion() == 1);
    Thread.sleep(200);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());

    // With the file gone the server answers 404, so the fetch returns null and the version drops
    // to 0. Waiting for 0 works because it was 1 before.
    new File(root.getRoot(), "version.json").delete();
    VersionApplication.getInstance().checkVersion(activity, activity);
    waitFor(() -> DataBaseAccess.getInstance(activity).getVersion() == 0);
    Thread.sleep(200);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void theRatingPromptFollowsTheChronoThroughBackgroundAndReturn() throws Exception {
    // Stored before start so the activity finds the request count already set.
    UtilsTools.addPrefs(RuntimeEnvironment.getApplication(), "Noter", "numRequest", "0");
    start();
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    // Half of the one-minute chrono, 30 s, passes in the foreground.
    looper.idleFor(Duration.ofMillis(VotingApplication.CHRONO_SPAN / 2));
    ShadowActivityManager tasks = shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE));
    // With another app's task on top when paused, the chrono keeps its remaining 30 s instead of
    // running on.
    tasks.setTasks(Collections.singletonList(task("com.other.app")));
    controller.pause();
    // Two minutes in the background bring no prompt because the chrono is paused.
    looper.idleFor(Duration.ofMillis(VotingApplication.CHRONO_SPAN * 2));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());

    tasks.setTasks(Collections.singletonList(task(activity.getPackageName())));
    controller.resume();
    // Back in front with 30 s left, there is no prompt after 28 s. The next 4 s make 32 s in all,
    // which crosses the remaining time.
    looper.idleFor(Duration.ofMillis(VotingApplication.CHRONO_SPAN / 2 - 2000));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    looper.idleFor(Duration.ofMillis(4000));
    AlertDialog voting = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(shadowOf(voting).getMessage().toString().contains("Vous aimez Buzz Vidéos"));
    voting.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    looper.idle();
    // Accepting opens the store page and records hasRequest as "1".
    assertEquals(Uri.parse("market://details?id=com.md.buzz.view"), shadowOf(activity).getNextStartedActivity().getData());
    assertEquals("1", UtilsTools.getPrefs(activity, "Noter", "hasRequest"));
  }

  private static ActivityManager.RunningTaskInfo task(String packageName) {
    ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
    // Only the package of the top activity differs between the two cases.
    task.topActivity = new ComponentName(packageName, packageName + ".Main");
    return task;
  }

  private static boolean logged(String tag, String text) {
    // Matches a substring of any message logged under the tag.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      if (item.msg.contains(text)) {
        return true;
      }
    }
    return false;
  }
}
