// Stand-in for the Google ads SDK (an ad service, not rebuilt here): answers a load later on the
// main looper, as the real service answers after its network call. An empty ad unit id is an
// invalid request; any other gets an ad.
package com.google.ads;

import android.os.Handler;
import android.os.Looper;

final class AdLoad {

  private AdLoad() {
  }

  interface Target {
    AdListener listener();
  }

  static void answer(final Ad ad, final Target target, final String adUnitId) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        AdListener listener = target.listener();
        if (listener == null) {
          return;
        }
        if (adUnitId == null || adUnitId.isEmpty()) {
          listener.onFailedToReceiveAd(ad, AdRequest.ErrorCode.INVALID_REQUEST);
        } else {
          listener.onReceiveAd(ad);
        }
      }
    });
  }
}
