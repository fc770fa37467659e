/*
 * Runs the app's launcher activity under Robolectric against a loopback server that reads example/
 * on each request, then prints what the home screen shows. The main looper and the real clock are
 * stepped together until the grid has videos and a spinner with three entries appears, or thirty
 * seconds pass. The feed names and the video cells are then printed. Nothing is asserted, so after
 * a timeout it prints whatever is present.
 */
package com.md.buzz.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvivan.constants.Constants;
import com.md.buzz.view.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: serves example/ on loopback, launches the activity that the manifest declares as the
 * launcher, as Robolectric hosts it, waits until the menu and the first feed are in, prints the
 * screen and ends. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenStart {

  @Test
  public void start() throws Exception {
    try (LoopbackServer server = new LoopbackServer(new File("example"))) {
      // Set before the activity is built, so any promo request made during setup goes to the
      // loopback server.
      Constants.promoURL = LoopbackServer.URL + "/promo.json";
      Context context = RuntimeEnvironment.getApplication();
      Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
      // The launcher class is read from the manifest's launch intent rather than named here, and
      // asSubclass throws if it is not an Activity.
      Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
      // setup() takes the activity through create, start and resume, so its first requests are
      // under way when it returns.
      ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
      Activity activity = controller.get();
      GridView grid = activity.findViewById(R.id.gridViewNews);

      // Each pass lasts about 100 ms, so the 30 s deadline allows roughly 300 passes.
      long deadline = System.currentTimeMillis() + 30000;
      Spinner feeds = null;
      // The spinner is searched for only once the grid has items, so feeds stays null if the grid
      // never fills.
      while (System.currentTimeMillis() < deadline
          && (grid.getAdapter() == null || grid.getAdapter().isEmpty() || (feeds = findSpinner(activity.getWindow().getDecorView())) == null
              || feeds.getCount() < 3)) {
        // Advances the main looper's clock by 100 ms, then sleeps 100 ms of real time so the
        // network threads can answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(100);
      }

      System.out.println("== " + activity.getTitle());
      System.out.println("Feeds:");
      for (int i = 0; feeds != null && i < feeds.getCount(); i++) {
        // The selected feed is marked with > in front.
        System.out.println((i == feeds.getSelectedItemPosition() ? " > " : "   ") + feeds.getItemAtPosition(i));
      }
      System.out.println("Videos:");
      for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
        // A fresh cell is built for each position with no view to reuse, so the text comes
        // straight from the adapter.
        View cell = grid.getAdapter().getView(i, null, grid);
        System.out.println("   " + ((TextView) cell.findViewById(R.id.titleNews)).getText()
            + " [" + ((TextView) cell.findViewById(R.id.dureNews)).getText() + "]");
      }
      // The activity is taken down before the server closes at the end of the try block.
      controller.pause().stop().destroy();
    }
  }

  /**
   * Depth-first search of the view tree that returns the first Spinner met, or null.
   */
  private static Spinner findSpinner(View view) {
    if (view instanceof Spinner) {
      return (Spinner) view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      Spinner found = findSpinner(((ViewGroup) view).getChildAt(i));
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
