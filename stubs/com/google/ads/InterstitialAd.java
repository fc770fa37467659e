// Stand-in for the Google ads SDK (an ad service, not rebuilt here): a full-screen ad whose show()
// only logs, and that answers its listener as AdLoad says.
package com.google.ads;

import android.app.Activity;
import android.util.Log;

public class InterstitialAd implements Ad {

  private AdListener listener;
  private final String adUnitId;

  public InterstitialAd(Activity activity, String adUnitId, boolean shortTimeout) {
    this.adUnitId = adUnitId;
  }

  public void setAdListener(AdListener listener) {
    this.listener = listener;
  }

  public void loadAd(AdRequest request) {
    AdLoad.answer(this, () -> listener, adUnitId);
  }

  public void show() {
    Log.i("InterstitialAd", "shown: " + adUnitId);
  }
}
