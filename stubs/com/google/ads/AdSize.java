// Stand-in for the Google ads SDK (an ad service, not rebuilt here): the banner size.
package com.google.ads;

public class AdSize {

  /** Full width, 50 dp high. */
  public static final AdSize SMART_BANNER = new AdSize(50);

  final int heightDp;

  private AdSize(int heightDp) {
    this.heightDp = heightDp;
  }
}
