/*
 * Loads the promo app list, first from the on-disk cache and then, when a network is up, from the
 * promo feed, reporting progress as messages on the caller's Handler. postPromoRequest cancels
 * running tasks, empties the list and starts CacheTask, whose completion starts RequestTask; that
 * task replaces the list and rewrites the cache. The singleton's list, handler and context are
 * shared: getAppList returns whatever list was assigned last, and each postPromoRequest replaces
 * the handler used by tasks still running. Codes sent: 1 cache present, 2 offline, 3 progress
 * step, 0 download done.
 */
package com.melvivan.promo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.melvivan.connection.CacheManager;
import com.melvivan.connection.GetManager;
import com.melvivan.constants.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PromoRequest
{

	static PromoRequest instance = null;

	private List<App> appsList = new ArrayList<App>();

	private static Handler 	mRefreshHandler;
	static Context 			mContext;
	CacheTask 				currentCacheTask;
	RequestTask 			currentRequTask;

	/**
	 * Every call overwrites the static context, even when the instance already exists.
	 */
	public static PromoRequest getInstance(Context context)
	{

		mContext = context;

		if (instance == null)
			instance = new PromoRequest();

		return (instance);
	}

	public void postPromoRequest(Handler refreshHandler)
	{

		// A cancelled AsyncTask skips onPostExecute, so an older chain does not start a download
		// or send 0 afterwards.
		if (currentCacheTask != null)
			currentCacheTask.cancel(true);

		if (currentRequTask != null)
			currentRequTask.cancel(true);

		// getAppList returns this empty list until the cache or the download fills it.
		appsList = new ArrayList<App>();

		mRefreshHandler = refreshHandler;

		currentCacheTask = new CacheTask();
		currentCacheTask.execute();

	}

	private class CacheTask extends AsyncTask<Void, Object, Boolean>
	{

		@Override
		protected Boolean doInBackground(Void... unused)
		{
			Boolean result = false;

			JSONArray cache = CacheManager.loadCache(Constants.DIR_DATA, "promo");

			if (cache != null)
			{

				try
				{

					List<App> appsTemp = new ArrayList<App>();

					for (int i = 0, size = cache.length(); i < size; i++)
						appsTemp.add(new App(cache.getJSONObject(i)));

					appsList = appsTemp;
				}
				catch (Exception e)
				{
					Log.e("TweetRequest", "Message :" + e.getMessage());
				}

				// A cache file that exists counts as present even if parsing fails; in that case 1
				// is sent with the list left as it was.
				result = true;
			}

			return (result);
		}

		/**
		 * The network check runs after the cache result, so cached apps can appear before a
		 * download, or without one.
		 */
		@Override
		public void onPostExecute(Boolean hasCache)
		{
			if (hasCache)
				mRefreshHandler.sendEmptyMessage(1);

			if (isConnected(mContext))
			{
				currentRequTask = new RequestTask();

				mRefreshHandler.sendEmptyMessage(3);
				currentRequTask.execute();
			}
			else
				mRefreshHandler.sendEmptyMessage(2);

		}
	}

	/**
	 * A full successful run sends five 3s from doInBackground and one in onPostExecute, plus one
	 * before execute in CacheTask. At 10 per step in PromoActivity, that advances the bar by 70,
	 * not counting any messages GetManager sends through the handler it receives.
	 */
	private class RequestTask extends AsyncTask<String, Object, Boolean>
	{

		@Override
		protected Boolean doInBackground(String... name)
		{
			JSONArray jsonArray;

			try
			{
				// If the call fails or the reply has no "apps" array, the list and the cache are
				// kept and no 0 is sent.
				jsonArray = GetManager.callAPI(Constants.promoURL,mRefreshHandler).getJSONArray("apps");
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
				return false;
			}
			mRefreshHandler.sendEmptyMessage(3);

			try
			{
				// The new list is built apart and replaces appsList once whole. A parse error keeps
				// the old list, skips the cache write and sends no 0.
				List<App> appsTemp = new ArrayList<App>();

				mRefreshHandler.sendEmptyMessage(3);

				for (int i = 0; i < jsonArray.length(); i++)
				{
				
					App newApp = new App(jsonArray.getJSONObject(i));
					appsTemp.add(newApp);
				}
				appsList = appsTemp;

				mRefreshHandler.sendEmptyMessage(3);

				mRefreshHandler.sendEmptyMessage(3);
				
				CacheManager.createCache(jsonArray, Constants.DIR_DATA, "promo");
				
				mRefreshHandler.sendEmptyMessage(3);

			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e(getClass().getName(), "Message : " + e.getMessage());
				return false;
			}

			return true;
		}

		@Override
		public void onPostExecute(Boolean result)
		{
			// False sends nothing, so after a failed download the screen keeps whatever the cache
			// produced.
			if (result)
			{
				mRefreshHandler.sendEmptyMessage(3);
				mRefreshHandler.sendEmptyMessage(0);
			}
		}
	}

	public List<App> getAppList()
	{
		return (appsList);
	}

	/**
	 * No active network, or any state other than CONNECTED, counts as offline.
	 */
	private static boolean isConnected(Context c)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		if (networkInfo != null)
		{
			State networkState = networkInfo.getState();

			if (networkState.compareTo(State.CONNECTED) == 0)
				return (true);
			else
				return (false);
		}
		else
			return (false);
	}

}
