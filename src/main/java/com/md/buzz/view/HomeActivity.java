/*
 * Shows a grid of videos for the category picked in the action-bar list and plays a tapped video
 * in the YouTube standalone player. DataManager does the loading, and this activity learns of
 * results through the MENU_UPDATED and NEWS_UPDATED broadcasts, which rebuild the category list or
 * swap the grid's data. Picking a category asks DataManager for that category's news. Around this
 * it keeps a banner ad in pubLayout, loads an interstitial that shows as soon as it arrives,
 * reports the screen to Analytics, runs the version check and voting chrono, and schedules the
 * new-video alarm.
 */
package com.md.buzz.view;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.ldf.lamosel.version.VersionApplication;
import com.ldf.lamosel.voting.VotingApplication;
import com.melvivan.promo.PromoActivity;
import com.md.buzz.adapter.NewsAdapter;
import com.md.buzz.manager.DataManager;
import com.md.buzz.model.HideMenuItem;
import com.md.buzz.model.News;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends SherlockActivity implements AdListener {

  public static final String MENU_UPDATED = "MenuUpdated";
  public static final String NEWS_UPDATED = "NewsUpdated";
  private LinearLayout pubLayout;
  private AdView adView;
  private InterstitialAd interstitial;
  private boolean isPubVisible = true;
  private GoogleAnalytics mGaInstance;
  private Tracker mGaTracker;

  /**
   * The position indexes DataManager's menu list, and it matches because setMenuList builds the
   * spinner titles from that list in the same order. The grid itself changes only when a
   * NEWS_UPDATED broadcast comes in.
   */
  private ActionBar.OnNavigationListener onNavigationListener = new ActionBar.OnNavigationListener() {

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
      HideMenuItem menu = DataManager.getInstance(getApplicationContext()).getMenu().get(itemPosition);
      DataManager.getInstance(getApplicationContext()).setNews(menu);
      return false;
    }
  };

  private boolean isInBackground = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_home);

    // Below API 14 both action-bar backgrounds are loaded and set in code to tile in both
    // directions.
    if (Build.VERSION.SDK_INT < 14) {

      BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_striped);
      bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
      getSupportActionBar().setBackgroundDrawable(bg);

      BitmapDrawable bgSplit = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_striped_split_img);
      bgSplit.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
      getSupportActionBar().setSplitBackgroundDrawable(bgSplit);
    }

    IntentFilter filter = new IntentFilter(NEWS_UPDATED);
    filter.addAction(MENU_UPDATED);

    // Registered before DataManager.setMenu runs, so a menu or news broadcast sent in answer can
    // already be received; onDestroy unregisters it.
    registerReceiver(broadCastReceiver, filter);

    DataManager.getInstance(this).setMenu();

    setListener();
    VersionApplication.getInstance().checkVersion(this, this);
    VotingApplication.getInstance().startChrono(this);
    prepareInterstitial();

    // Création de l'instance Google Analytics.
    mGaInstance = GoogleAnalytics.getInstance(this);
    // Création d'un tracker google
    mGaTracker = mGaInstance.getTracker(getString(R.string.TRACKING_ID));

    // schedule task for notifications
    BootReceiver.scheduleTask(getApplicationContext());

  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // The column count comes from a resource that can differ per configuration, so it is read
    // again here. The banner reload is posted through refreshPub, so it runs after this callback
    // returns.
    setGridSize();
    refreshPub.sendEmptyMessage(0);
    super.onConfigurationChanged(newConfig);
  }

  private void setGridSize() {
    GridView gridView = (GridView) findViewById(R.id.gridViewNews);
    int nb_column = getResources().getInteger(R.integer.column_news);
    gridView.setNumColumns(nb_column);
  }

  private void setMenuList() {
    List<HideMenuItem> listMenu = DataManager.getInstance(this).getMenu();

    getSupportActionBar().setDisplayShowTitleEnabled(false);

    Context context = getSupportActionBar().getThemedContext();

    // Titles keep the menu list's order, which onNavigationListener relies on to map a spinner
    // position back to a HideMenuItem.
    List<String> titles = new ArrayList<String>();
    for (HideMenuItem s : listMenu) {
      titles.add(s.getTitre());
    }

    String[] simpleArray = new String[titles.size()];
    titles.toArray(simpleArray);

    ArrayAdapter<String> list = new ArrayAdapter<String>(context, R.layout.sherlock_spinner_item, simpleArray);

    list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);

    getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

    getSupportActionBar().setListNavigationCallbacks(list, onNavigationListener);

  }

  private void setListener() {
    GridView gridView = (GridView) findViewById(R.id.gridViewNews);
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

        // The grid's items are News objects, since NewsAdapter is built from a List<News>.
        News n = ((News) parent.getItemAtPosition(pos));

        // Arguments: start at 0 ms, autoplay on, lightbox mode off; the developer key comes from
        // resources.
        Intent intent = YouTubeStandalonePlayer.createVideoIntent(HomeActivity.this,
            getString(R.string.YOUTUBE_DEVELOPER_KEY), n.getVideoId(), 0, true, false);
        startActivity(intent);
      }
    });

  }

  /**
   * The id comes from the NEWS_UPDATED broadcast's id extra and is passed to DataManager
   * unchanged. A NewsAdapter is created only while the grid has none; after that the existing one
   * just gets the new list.
   */
  private void refreshData(String id) {
    List<News> listNews = DataManager.getInstance(this).getNewsList(id);

    GridView gridView = (GridView) findViewById(R.id.gridViewNews);
    setGridSize();
    // Set adapter if not set
    if (gridView.getAdapter() != null) {
      ((NewsAdapter) gridView.getAdapter()).setData(listNews);
    } else {
      NewsAdapter adapter = new NewsAdapter(HomeActivity.this, listNews);
      gridView.setAdapter(adapter);
    }

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getSupportMenuInflater().inflate(R.menu.share_action_provider, menu);
    // This item has no id; onOptionsItemSelected recognizes it by the exact title Promo, so both
    // strings must stay equal.
    menu.add("Promo").setIcon(R.drawable.ic_menu_selectall_holo_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    MenuItem actionItem = menu.findItem(R.id.menu_item_share_action_provider_action_bar);
    ShareActionProvider actionProvider = (ShareActionProvider) actionItem.getActionProvider();
    actionProvider.setShareHistoryFileName("share_history.xml");
    actionProvider.setShareIntent(createShareIntent());
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if ("Promo".equals(item.getTitle())) {
      Intent i = new Intent(getApplicationContext(), PromoActivity.class);
      i.putExtra("idPub", getString(R.string.ADMOB_ID));
      startActivity(i);
    }
    return true;
  }

  /**
   * Shares the file shared.png from the app's files directory, written here from the app's icon and
   * readable by the receiving app.
   */
  private Intent createShareIntent() {
    // If writing fails, the error is only logged and the intent below still points at shared.png,
    // which may then be absent or left from an earlier run.
    try (FileOutputStream out = openFileOutput("shared.png", MODE_WORLD_READABLE)) {
      BitmapFactory.decodeResource(getResources(), R.drawable.icon).compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (Exception e) {
      Log.e(getClass().getName(), "Message :" + e.getMessage());
    }
    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    shareIntent.setType("image/*");
    Uri uri = Uri.fromFile(getFileStreamPath("shared.png"));
    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
    return shareIntent;
  }

  private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      // MENU_UPDATED rebuilds the action-bar list; NEWS_UPDATED reloads the grid for the id extra,
      // which is null if the sender set none.
      if (MENU_UPDATED.equals(intent.getAction())) {
        setMenuList();
      } else if (NEWS_UPDATED.equals(intent.getAction())) {
        refreshData(intent.getStringExtra("id"));
      }
    }
  };

  @Override
  protected void onDestroy() {

    VotingApplication.getInstance().stopChrono(this);
    // Each cleanup step has its own try, so an exception in one still lets the ad be destroyed and
    // super.onDestroy run.
    try {
      unregisterReceiver(broadCastReceiver);
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      if (adView != null) {
        adView.destroy();
      }

    } catch (Exception e) {

      e.printStackTrace();
    }

    try {
      super.onDestroy();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  protected void onStart() {
    // mGaTracker is set in onCreate, which runs before onStart, so a view is sent on every start,
    // including returns from the background.
    mGaTracker.sendView("/Home");

    super.onStart();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // A new banner is requested on every resume; reloadPub destroys the previous one first.
    reloadPub();
    // Only after a real trip to the background: recheck the version, restart the voting chrono and
    // load a new interstitial.
    if (isInBackground) {
      VersionApplication.getInstance().checkVersion(this, this);
      VotingApplication.getInstance().restartChrono();
      isInBackground = false;

      prepareInterstitial();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pausing for another of this app's screens or for the Play Store leaves the chrono running
    // and isInBackground false.
    if (isApplicationBroughtToBackground(this)) {
      try {
        VotingApplication.getInstance().pauseChrono(this);
      } catch (Exception e) {
        Log.e(getClass().getName(), "Message :" + e.getMessage());
      }
      isInBackground = true;
    }
  }

  public boolean isApplicationBroughtToBackground(Context context) {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // getRunningTasks(2) lists the most recent tasks first, so element 0 is the one in front. The
    // method returns true only when that task's top activity belongs neither to the Play Store
    // package nor to this app; for example, pressing Home puts the launcher on top and gives true.
    // An empty list gives false.
    List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(2);
    if (!tasks.isEmpty()) {
      ActivityManager.RunningTaskInfo currentTask = tasks.get(0);
      if (!currentTask.topActivity.getPackageName().equals("com.android.vending")
          && !currentTask.topActivity.getPackageName().equals(context.getPackageName())) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Looked up after setContentView has run; on failure both fields are null and reloadPub only
    // logs.
    try {
      pubLayout = (LinearLayout) findViewById(R.id.pubLayout);
    } catch (Exception e) {
      pubLayout = null;
      adView = null;
    }

  }

  public void reloadPub() {
    if (pubLayout == null) {
      Log.e(getClass().getName(), "No pubLayout");
    } else {
      // The old AdView is destroyed and the layout is cleared and hidden. The layout becomes
      // visible again only in onReceiveAd, and only if isPubVisible is set. A SMART_BANNER sizes
      // itself to the current screen width.
      if (adView != null) {
        adView.destroy();
        pubLayout.removeAllViews();
        pubLayout.setVisibility(View.GONE);

      }
      adView = new AdView(this, AdSize.SMART_BANNER, getString(R.string.ADMOB_ID));
      adView.setAdListener(this);
      AdRequest request = new AdRequest();

      adView.loadAd(request);
      pubLayout.addView(adView);
    }

  }

  /**
   * Created on the main thread with the activity, so its messages run reloadPub there, after the
   * sending callback has returned.
   */
  private Handler refreshPub = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      reloadPub();
    }
  };

  /**
   * The flag is kept so that a banner arriving later in onReceiveAd also respects it.
   */
  public void setPubVisible(boolean isPubVisible) {
    this.isPubVisible = isPubVisible;
    if (pubLayout != null) {
      if (isPubVisible) {
        pubLayout.setVisibility(View.VISIBLE);
      } else {
        pubLayout.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onDismissScreen(Ad arg0) {

  }

  /**
   * On a failed load the layout is emptied and hidden; the adView field still refers to the old
   * banner, which the next reloadPub destroys.
   */
  @Override
  public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
    if (pubLayout != null) {
      pubLayout.removeAllViews();
      pubLayout.setVisibility(View.GONE);
    }

  }

  @Override
  public void onLeaveApplication(Ad ad) {

  }

  @Override
  public void onPresentScreen(Ad ad) {

  }

  @Override
  public void onReceiveAd(Ad ad) {
    try {
      if (pubLayout != null) {
        if (isPubVisible) {
          pubLayout.setVisibility(View.VISIBLE);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void prepareInterstitial() {
    // A fresh InterstitialAd is made on each call, and its listener shows it as soon as an ad is
    // received, with no other trigger.
    interstitial = new InterstitialAd(this, getString(R.string.ADMOB_ID), false);

    AdRequest adRequest = new AdRequest();
    interstitial.loadAd(adRequest);
    interstitial.setAdListener(new AdListener() {

      @Override
      public void onReceiveAd(Ad ad) {
        interstitial.show();
      }

      @Override
      public void onPresentScreen(Ad ad) {

      }

      @Override
      public void onLeaveApplication(Ad ad) {

      }

      @Override
      public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {

      }

      @Override
      public void onDismissScreen(Ad ad) {

      }
    });
  }
}
