/*
 * Robolectric tests of PromoActivity, opened with an ad id, against a LoopbackServer that serves
 * promo.json and red.png from a temporary folder. A served list is shown as rows in the device
 * language and cached under "promo" in Constants.DIR_DATA. A cached list survives a server without
 * promo.json. With no active network, the offline notice shows. Tapping a row opens the app's
 * market page. The server starts before each test and closes after it.
 */
package com.melvivan.promo;

import static com.md.buzz.TestSupport.waitFor;
import static com.md.buzz.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;
import com.md.buzz.TestSupport;
import com.md.buzz.start.LoopbackServer;
import com.melvivan.connection.CacheManager;
import com.melvivan.constants.Constants;
import com.melvivan.library.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PromoActivityTest {

  /**
   * Two apps: the first has an image served by the test server, the second has none; link is the
   * package name used for the store page.
   */
  private static final String APPS = "[{\"nom\":\"Météo\",\"description\":\"Weather\",\"descriptionFR\":\"La météo\","
      + "\"image\":\"" + TestSupport.URL + "/red.png\",\"link\":\"com.example.meteo\"},"
      + "{\"nom\":\"Recettes\",\"description\":\"Recipes\",\"descriptionFR\":\"Des recettes\",\"link\":\"com.example.recettes\"}]";

  @Rule
  public TemporaryFolder root = new TemporaryFolder();
  private LoopbackServer server;
  private PromoActivity activity;

  @Before
  public void serve() throws Exception {
    TestSupport.freshProcess();
    // Copies the example image into the served folder so the first app's image URL resolves.
    Files.copy(Paths.get("example/thumbs/red.png"), new File(root.getRoot(), "red.png").toPath());
    server = new LoopbackServer(root.getRoot());
  }

  @After
  public void stop() {
    server.close();
  }

  /** Opens the promo screen as the home screen's Promo item does. */
  private void open() {
    // A non-empty ad id, which the AdView stub answers with an ad.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromoActivity.class).putExtra("idPub", "admob-placeholder");
    activity = Robolectric.buildActivity(PromoActivity.class, intent).setup().get();
  }

  private ListView apps() {
    return activity.findViewById(R.id.appsView);
  }

  private View row(int position) {
    // A null convertView makes the adapter build a fresh row for the position.
    return apps().getAdapter().getView(position, null, apps());
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  @Test
  @Config(qualifiers = "fr-rFR")
  public void listsTheServersAppsInFrenchAndCachesThem() throws Exception {
    write(root.getRoot(), "promo.json", "{\"apps\":" + APPS + "}");
    open();
    // The list arrives asynchronously, so the test waits for the adapter and both rows.
    waitFor(() -> apps().getAdapter() != null && apps().getCount() == 2);
    View row = row(0);
    assertEquals("Météo", text(row, R.id.nomApp));
    // Under the fr-rFR qualifier the row shows descriptionFR rather than description.
    assertEquals("La météo", text(row, R.id.descApp));
    ImageView icon = row.findViewById(R.id.imgApp);
    // Row icons load on their own, after the list is shown.
    waitFor(() -> TestSupport.showsBitmap(icon));
    assertEquals(2, CacheManager.loadCache(Constants.DIR_DATA, "promo").length());
    LinearLayout banner = activity.findViewById(R.id.adViewLayout);
    assertEquals(1, banner.getChildCount());
    // The banner layout is expected to hold exactly one child, an AdView.
    assertTrue(banner.getChildAt(0) instanceof AdView);
  }

  @Test
  public void theCachedListStaysWhenTheServerIsDown() throws Exception {
    // Seeds the cache with the two apps; no promo.json is written, so the server's answer fails.
    CacheManager.createCache(new JSONArray(APPS), Constants.DIR_DATA, "promo");
    open();
    waitFor(() -> apps().getAdapter() != null && apps().getCount() == 2);
    // Lets the failing fetch finish, so the asserts below check the state after it rather than
    // before.
    TestSupport.drainAsyncTasks();
    // Without the French qualifier the English description is shown.
    assertEquals("Weather", text(row(0), R.id.descApp));
    assertEquals(2, apps().getCount());
    assertEquals(2, CacheManager.loadCache(Constants.DIR_DATA, "promo").length());
  }

  @Test
  public void withoutNetworkTheOfflineNoticeShows() throws Exception {
    // A null active network is how the test makes the device offline.
    shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(null);
    open();
    waitFor(() -> activity.findViewById(R.id.connectionOff).getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.refreshLoad).getVisibility());
  }

  @Test
  public void tappingAnAppOpensItsStorePage() throws Exception {
    write(root.getRoot(), "promo.json", "{\"apps\":" + APPS + "}");
    open();
    waitFor(() -> apps().getAdapter() != null && apps().getCount() == 2);
    apps().performItemClick(row(1), 1, 1);
    // Row 1 is the second app, so its link forms the market URI.
    assertEquals(Uri.parse("market://details?id=com.example.recettes"), shadowOf(activity).getNextStartedActivity().getData());
  }
}
