package com.ldf.lamosel.voting;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.melvivan.feature.Feature;

/**
 * Counts the time spent in the app; once CHRONO_SPAN has passed in the foreground it hands over to
 * Feature.showVoting.
 */
public class VotingApplication {

	/**
	 * Time in the app before each call to Feature.showVoting: one minute.
	 */
	public static final long CHRONO_SPAN = 60 * 1000;

	private static VotingApplication instance = null;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Activity activity;
	private long remaining;
	private long startedAt;
	private boolean running = false;

	private final Runnable runOut = new Runnable() {

		@Override
		public void run() {

			remaining = 0;
			running = false;
			Feature.showVoting(activity, activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString(),
					activity.getPackageName(), activity.getApplicationInfo().icon);
		}
	};

	public static VotingApplication getInstance() {

		if (instance == null)
			instance = new VotingApplication();

		return (instance);
	}

	public void startChrono(Activity activity) {

		stopChrono(this.activity);
		this.activity = activity;
		remaining = CHRONO_SPAN;
		restartChrono();
	}

	/**
	 * Keeps the time left, for restartChrono.
	 */
	public void pauseChrono(Activity activity) {

		if (running) {
			handler.removeCallbacks(runOut);
			running = false;
			remaining -= SystemClock.uptimeMillis() - startedAt;
		}
	}

	/**
	 * Goes on with the time left; a chrono that has run out or been stopped stays so.
	 */
	public void restartChrono() {

		if (remaining > 0 && !running) {
			running = true;
			startedAt = SystemClock.uptimeMillis();
			handler.postDelayed(runOut, remaining);
		}
	}

	/**
	 * Ends the chrono that this activity started; one started since by another activity goes on.
	 */
	public void stopChrono(Activity activity) {

		if (this.activity != null && this.activity != activity)
			return;
		handler.removeCallbacks(runOut);
		running = false;
		remaining = 0;
		this.activity = null;
	}
}
