package com.melvivan.connection;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

/**
 * Reads the online version code of the app from the version server, {"version": code}.
 */
public class DataBaseAccess {

	private static DataBaseAccess instance = null;

	private volatile int version = 0;

	public static DataBaseAccess getInstance(Context context) {

		if (instance == null)
			instance = new DataBaseAccess();

		return (instance);
	}

	/**
	 * Fetches the version in the background, then sends message 0 to the handler. A failed fetch
	 * leaves the version at 0.
	 */
	public void getVersion(final Handler handler, final String url) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				JSONObject json = GetManager.callAPI(url, handler);
				version = json == null ? 0 : json.optInt("version");
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * The version code read by the last getVersion(Handler, String).
	 */
	public int getVersion() {

		return (version);
	}
}
