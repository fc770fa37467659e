// Stand-in for the Google ads SDK (an ad service, not rebuilt here): a banner that shows a plain
// placeholder and answers its listener as AdLoad says.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

  private AdListener listener;
  private final String adUnitId;

  public AdView(Activity activity, AdSize size, String adUnitId) {
    super(activity);
    this.adUnitId = adUnitId;
    setText("Ad");
    setGravity(Gravity.CENTER);
    setTextColor(Color.BLACK);
    setBackgroundColor(Color.rgb(255, 214, 102));
    int height = (int) (size.heightDp * activity.getResources().getDisplayMetrics().density);
    setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
  }

  public void setAdListener(AdListener listener) {
    this.listener = listener;
  }

  public void loadAd(AdRequest request) {
    AdLoad.answer(this, () -> listener, adUnitId);
  }

  /** A destroyed banner answers no load. */
  public void destroy() {
    listener = null;
  }
}
