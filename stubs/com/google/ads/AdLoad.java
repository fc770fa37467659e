// Stand-in for the Google ads SDK (an ad service, not rebuilt here): answers a load later on the
// main looper, as the real service answers after its network call. An empty ad unit id is an
// invalid request; any other gets an ad.
package com.google.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

final class AdLoad {

  private AdLoad() {
  }

  /** listener gives the ad's listener when the answer comes, as it is set after loadAd. */
  static void answer(final Ad ad, final Supplier<AdListener> listener, final String adUnitId) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        AdListener current = listener.get();
        if (current == null) {
          return;
        }
        if (adUnitId == null || adUnitId.isEmpty()) {
          current.onFailedToReceiveAd(ad, AdRequest.ErrorCode.INVALID_REQUEST);
        } else {
          current.onReceiveAd(ad);
        }
      }
    });
  }
}
