/*
 * Robolectric tests of Feature's dialogs on a bare activity. showVoting stays silent for ten calls
 * and prompts on the eleventh. Its neutral button stores "10" as numRequest in the Noter
 * preferences and restarts the count. Its negative button stops all later prompts and opens
 * nothing. showQuit finishes the activity only on its positive button.
 */
package com.melvivan.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.melvivan.utils.UtilsTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FeatureTest {

  /**
   * JUnit builds a new test instance per test, so each test gets its own fully set-up activity.
   */
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

  private void click(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    // Button handlers may post work to the main looper, so it is idled before checking their
    // effect.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Ten calls count down; the eleventh prompts. */
  private AlertDialog countDownToPrompt() {
    for (int i = 0; i < 10; i++) {
      Feature.showVoting(activity, "Buzz", "com.md.buzz.view", 0);
      // No dialog may appear during the ten silent calls.
      assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
    Feature.showVoting(activity, "Buzz", "com.md.buzz.view", 0);
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  @Test
  public void laterStartsTheCountAgainAndNoStopsAllPrompts() {
    AlertDialog first = countDownToPrompt();
    assertEquals("Vous aimez Buzz ? Prenez un instant pour la noter.", shadowOf(first).getMessage().toString());
    click(first, AlertDialog.BUTTON_NEUTRAL);
    // The neutral button is expected to store the count as the string "10" in the Noter
    // preferences.
    assertEquals("10", UtilsTools.getPrefs(activity, "Noter", "numRequest"));

    // Clears the latest-dialog record, so the countdown below can only see dialogs shown after
    // this point.
    ShadowAlertDialog.reset();
    AlertDialog second = countDownToPrompt();
    click(second, AlertDialog.BUTTON_NEGATIVE);
    Feature.showVoting(activity, "Buzz", "com.md.buzz.view", 0);
    // The same dialog object means the call after the negative button showed no new prompt.
    assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void quitFinishesOnYesOnly() {
    Feature.showQuit(activity, "Buzz", 0);
    AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Quitter Buzz ?", shadowOf(quit).getTitle().toString());
    click(quit, AlertDialog.BUTTON_NEGATIVE);
    // The negative button must leave the activity running.
    assertFalse(activity.isFinishing());

    Feature.showQuit(activity, "Buzz", 0);
    click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
    assertTrue(activity.isFinishing());
  }
}
