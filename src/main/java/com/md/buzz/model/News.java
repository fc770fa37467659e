package com.md.buzz.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class News implements Serializable {

  private static final long serialVersionUID = -5309326487255510778L;
  private String description = "";
  private String videoId = "";
  private String titre = "";
  private String dure = "";
  private String published = "";
  private JSONArray image;

  /**
   * A missing object anywhere in a lookup chain throws NullPointerException, which is caught
   * below. Fields assigned before it keep their values, the later ones stay "", and image stays
   * null.
   */
  public News(JSONObject json) {
    try {
      description = json.optJSONObject("media$group").optJSONObject("media$description").optString("$t");
      dure = json.optJSONObject("media$group").optJSONObject("yt$duration").optString("seconds");
      videoId = json.optJSONObject("media$group").optJSONObject("yt$videoid").optString("$t");
      titre = json.optJSONObject("title").optString("$t");
      image = json.optJSONObject("media$group").optJSONArray("media$thumbnail");
      published = json.optJSONObject("published").optString("$t");

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public String getDescription() {
    return description;
  }

  public String getVideoId() {
    return videoId;
  }

  public String getDure() {
    return dure == null || dure.isEmpty() ? "0" : dure;
  }

  public String getTitre() {
    return titre;
  }

  public String getPublished() {
    return published;
  }

  /**
   * Returns the URL of the thumbnail named "hqdefault", else the first thumbnail's URL. Returns ""
   * when the feed had no thumbnail array.
   */
  public String getImage() {

    if (image != null) {
      int size = image.length();
      for (int index = 0; index < size; index++) {
        if ("hqdefault".equals(image.optJSONObject(index).optString("yt$name"))) {
          return image.optJSONObject(index).optString("url");
        }
      }
      return image.optJSONObject(0).optString("url");
    }
    return "";
  }

}
