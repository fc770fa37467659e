package com.md.buzz.manager;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON objects cached as files; the files themselves are kept by com.melvivan.connection.CacheManager.
 */
public class CacheManager {

  private static final String TAG = "CacheManager";

  /**
   * Returns null when the file is missing or does not hold a JSON object.
   */
  public static JSONObject loadCache(String directory, String name) {
    byte[] bytes = com.melvivan.connection.CacheManager.loadCacheByte(directory, name);
    if (bytes == null) {
      return null;
    }
    try {
      return new JSONObject(new String(bytes));
    } catch (JSONException e) {
      Log.e(TAG, "JSONException : loadCache : " + e.getMessage());
      return null;
    }
  }

  public static void createCache(JSONObject json, String directory, String name) {
    com.melvivan.connection.CacheManager.createCache(json.toString().getBytes(), directory, name);
  }
}
