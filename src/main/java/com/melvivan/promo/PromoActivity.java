/*
 * Lists promoted apps under a banner ad and opens an app's store page when its row is tapped. On
 * create it reads the optional ad and test-device ids from the intent, builds the ad, then asks
 * PromoRequest to load cached and online data, which reports back through refreshResultatHandler.
 * The message codes drive the screen: 3 advances the progress bar, 2 shows the offline notice, and
 * 1 and 0 install an adapter over the current list. The ad view is rebuilt on every resume and
 * destroyed with the activity.
 */
package com.melvivan.promo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.melvivan.constants.Constants;
import com.melvivan.library.R;

import java.util.List;
import java.util.Locale;

public class PromoActivity extends Activity
{
	ListView appsView;
	boolean isFrench;
	ProgressBar progress;
	RelativeLayout loading;
	LinearLayout refreshLoad;

	List<App> listApp = null;

	private AdView adView;
	private LinearLayout adViewLayout;
	private String idPub = null;
	private String idDeviceTest = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only extra-large screens may rotate; all others are locked to portrait.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.promo_list);

		idPub 		= getIntent().getStringExtra("idPub");
		idDeviceTest = getIntent().getStringExtra("idDeviceTest");

		// Runs after setContentView because it looks up adViewLayout; onResume, which follows
		// onCreate, then destroys and rebuilds this ad.
		reloadPub();

		appsView = (ListView) findViewById(R.id.appsView);
		appsView.setAdapter(null);

		loading = (RelativeLayout) findViewById(R.id.loading);
		refreshLoad = (LinearLayout) findViewById(R.id.refreshLoad);
		progress = (ProgressBar) findViewById(R.id.progress);

		// True only for the exact fr_FR locale or plain French; other regions such as fr_CA do not
		// match.
		isFrench = (Locale.FRANCE.equals(Locale.getDefault()) | Locale.FRENCH.equals(Locale.getDefault()));

		// PromoRequest keeps the given context in a static field shared by all callers.
		PromoRequest.getInstance(getApplicationContext()).postPromoRequest(refreshResultatHandler);

		appsView.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1, int pos, long arg3)
			{
				// A null link becomes the text "null" through the string concatenation.
				String id = "" + ((App) adapter.getItemAtPosition(pos)).getLink();

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + id));
				startActivity(intent);

			}
		});

	}

	/**
	 * Uses Constants.adId and Constants.testId when the intent carried no idPub or idDeviceTest.
	 * Each call adds another AdView to adViewLayout, so onResume clears the layout first.
	 */
	public void reloadPub()
	{
		if (idPub != null)
			adView = new AdView(this, AdSize.SMART_BANNER, idPub);
		else
			adView = new AdView(this, AdSize.SMART_BANNER, Constants.adId);

		adViewLayout = (LinearLayout) findViewById(R.id.adViewLayout);
		adViewLayout.addView(adView);

		AdRequest adRequest = new AdRequest();
		
		if (idDeviceTest != null)
			adRequest.addTestDevice(idDeviceTest);
		else
			adRequest.addTestDevice(Constants.testId);

		adView.loadAd(adRequest);

	}

	@Override
	public void onDestroy()
	{
		if (adView != null)
			adView.destroy();

		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Destroys the old ad and clears the layout before a fresh banner is added; otherwise each
		// resume would stack another banner.
		if (adView != null)
			adView.destroy();

		if (adViewLayout != null)
			adViewLayout.removeAllViews();

		reloadPub();

	}

	/**
	 * Whatever the code, the refresh and loading views end up hidden at the end, even on 3. Only
	 * the progress value, the offline notice on 2 and the adapter on 1 or 0 differ.
	 */
	private Handler refreshResultatHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{

			int messageType = msg.what;

			if (messageType == 3)
				progress.incrementProgressBy(10);
			else if (messageType == 2)
			{
				findViewById(R.id.connectionOff).setVisibility(View.VISIBLE);
				refreshLoad.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
			}
			else if (messageType == 1)
			{
				// Code 1 means a cache file was found; the list may still be empty if parsing it
				// failed.
				listApp = PromoRequest.getInstance(getApplicationContext()).getAppList();
				if (listApp != null)
					appsView.setAdapter(new AppAdapter(PromoActivity.this, listApp, isFrench));

				loading.setVisibility(View.GONE);
			}
			else if (messageType == 0)
			{
				// Code 0 follows a successful download and cache write, so the adapter is rebuilt
				// over the fresh list.
				listApp = PromoRequest.getInstance(getApplicationContext()).getAppList();
				if (listApp != null)
					appsView.setAdapter(new AppAdapter(PromoActivity.this, listApp, isFrench));
			}

			refreshLoad.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);

		}
	};

}
