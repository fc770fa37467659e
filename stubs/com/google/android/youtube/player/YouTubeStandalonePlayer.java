// Stand-in for the YouTube player library (a video player app, not rebuilt here): the Intent that
// starts the player app on a video, with the options it was given.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

public class YouTubeStandalonePlayer {

  public static final String ACTION_PLAY = "com.google.android.youtube.player.PLAY";

  public static Intent createVideoIntent(Activity activity, String developerKey, String videoId, int timeMillis,
      boolean autoplay, boolean lightboxMode) {
    return new Intent(ACTION_PLAY)
        .setPackage("com.google.android.youtube")
        .putExtra("developer_key", developerKey)
        .putExtra("video_id", videoId)
        .putExtra("start_time_millis", timeMillis)
        .putExtra("autoplay", autoplay)
        .putExtra("lightbox_mode", lightboxMode);
  }
}
