package com.melvivan.connection;

import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * HTTP GET of a JSON object.
 */
public class GetManager {

	private static final String TAG = "GetManager";

	/**
	 * Returns the JSON object served at pUrl, or null when the request fails, the server answers
	 * other than 200 or the body is not a JSON object. The handler is the caller's progress handler;
	 * nothing is sent to it here.
	 */
	public static JSONObject callAPI(String pUrl, Handler pHandler) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(pUrl).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "HTTP " + connection.getResponseCode() + " : " + pUrl);
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageLoader.copy(in, bytes);
			in.close();
			return new JSONObject(bytes.toString("UTF-8"));
		} catch (Exception e) {
			Log.e(TAG, "Exception : callAPI : " + pUrl + " : " + e.getMessage());
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
