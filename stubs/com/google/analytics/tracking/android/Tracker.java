// Stand-in for Google Analytics (an analytics service, not rebuilt here): logs each view it is sent.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

  private final String trackingId;

  Tracker(String trackingId) {
    this.trackingId = trackingId;
  }

  public void sendView(String screen) {
    Log.i("Tracker", trackingId + " view " + screen);
  }
}
