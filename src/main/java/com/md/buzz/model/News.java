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
   * A missing object in a lookup chain reads as empty, so only that field stays "" (image stays
   * null); the other fields are still read.
   */
  public News(JSONObject json) {
    try {
      description = opt(opt(json, "media$group"), "media$description").optString("$t");
      dure = opt(opt(json, "media$group"), "yt$duration").optString("seconds");
      videoId = opt(opt(json, "media$group"), "yt$videoid").optString("$t");
      titre = opt(json, "title").optString("$t");
      image = opt(json, "media$group").optJSONArray("media$thumbnail");
      published = opt(json, "published").optString("$t");

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  private static JSONObject opt(JSONObject json, String name) {
    JSONObject value = json.optJSONObject(name);
    return value == null ? new JSONObject() : value;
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
   * when the feed had no thumbnail or an empty array.
   */
  public String getImage() {

    if (image != null && image.length() > 0) {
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
