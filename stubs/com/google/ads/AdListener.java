// Stand-in for the Google ads SDK (an ad service, not rebuilt here): the callbacks of a load.
package com.google.ads;

public interface AdListener {

  void onReceiveAd(Ad ad);

  void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

  void onPresentScreen(Ad ad);

  void onDismissScreen(Ad ad);

  void onLeaveApplication(Ad ad);
}
