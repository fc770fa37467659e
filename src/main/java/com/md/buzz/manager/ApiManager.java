package com.md.buzz.manager;

import com.melvivan.connection.GetManager;

import org.json.JSONObject;

/**
 * Network access of the app; the request itself is GetManager's.
 */
public class ApiManager {

  /**
   * Returns the JSON object served at url, or null on any failure.
   */
  public static JSONObject callAPI(String url) {
    return GetManager.callAPI(url, null);
  }
}
