// Stand-in for the AT Internet tag SDK (no registry serves it, and its collection server can't be
// had): builds each hit for the site given to init and logs it as sent; while the offline mode is
// OfflineModeRequired, hits wait in a queue until sendNow.
package com.at;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ATTag {

  public enum OfflineMode {
    OfflineModeNever, OfflineModeRequired
  }

  private static String subdomain;
  private static String siteId;
  private static OfflineMode offlineMode = OfflineMode.OfflineModeNever;
  private static final List<String> queue = new ArrayList<String>();

  public static void init(Context context, String subdomain, String siteId, String subsiteId, OfflineMode mode) {
    ATTag.subdomain = subdomain;
    ATTag.siteId = siteId;
    ATTag.offlineMode = mode;
  }

  /** Sends the hits held by the offline mode. */
  public static synchronized void sendNow() {
    for (String hit : queue) {
      Log.i("ATTag", "sent " + hit);
    }
    queue.clear();
  }

  static synchronized void send(String query) {
    String hit = "http://" + subdomain + "/hit.xiti?s=" + siteId + query;
    if (offlineMode == OfflineMode.OfflineModeRequired) {
      queue.add(hit);
      Log.i("ATTag", "queued " + hit);
    } else {
      Log.i("ATTag", "sent " + hit);
    }
  }
}
