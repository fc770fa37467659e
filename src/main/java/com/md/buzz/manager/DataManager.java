/*
 * Holds the app's menu and news feeds. setMenu fills the volatile menu from a cached or bundled
 * JSON file and then from the network, while setNews publishes a feed's cached entries and starts
 * an ExecuteNews download that refreshes the synchronized newsList map and the cache. Results
 * reach the UI as "MenuUpdated" and "NewsUpdated" broadcasts sent through the stored Context; news
 * broadcasts carry the menu item id. The publication time of each downloaded feed's first entry
 * goes into the "NewsDate" preferences, keyed by feed URL, and getPrefs reads it back.
 */
package com.md.buzz.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.md.buzz.model.HideMenuItem;
import com.md.buzz.model.News;
import com.md.buzz.view.R;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager
{
	/**
	 * Created by the first getInstance call, which keeps the Context given then; later arguments
	 * are ignored once it exists.
	 */
	private static DataManager instance = null;
	private ExecuteNews mExecuteNews;
	/**
	 * Maps a menu item id to its parsed entries; ExecuteNews writes it from a background thread
	 * while the UI reads it.
	 */
	private Map<String, List<News>> newsList;
	/**
	 * Always replaced by a new list rather than edited, so a reader holding the old reference
	 * still sees a complete list.
	 */
	private volatile List<HideMenuItem> menu;
	private Context mContext;
	public static String DIR_DATA = "";
	
	
	public DataManager(Context c)
	{
		this.newsList = Collections.synchronizedMap(new HashMap<String, List<News>>());
		this.menu = new ArrayList<HideMenuItem>();
		this.mContext = c;
		// Static and overwritten by each new instance; every cache read and write below uses it as
		// the folder.
		DataManager.DIR_DATA = mContext.getResources().getString(R.string.DIR_DATA);
	}
	
	public static DataManager getInstance(Context c) 
	{
	    if (null == instance) 
	    	instance = new DataManager(c);
	    return instance;
	}
	
	
	public void setNews(HideMenuItem hideMenuItem)
	{
		/** Recuperation du cache si disponible*/
		JSONObject cache = CacheManager.loadCache(DIR_DATA, "News" + hideMenuItem.getId());
		if (cache != null )
		{
			try {
				JSONArray jsonNews = cache.getJSONObject("feed").getJSONArray("entry");
				List <News> lNews = new ArrayList<News>();
				int size = jsonNews.length();
				for (int i=0;i<size;i++)
				{
					lNews.add(new News(jsonNews.getJSONObject(i)));
				}
				this.newsList.put(hideMenuItem.getId(),lNews);
				
				// Cached entries are announced at once, so a listener may get "NewsUpdated" twice
				// for one id: first from the cache, then from the download.
				Intent i = new Intent("NewsUpdated");
				i.putExtra("id", hideMenuItem.getId());
				mContext.sendBroadcast(i);
				
			} catch (JSONException e) {
				Log.e(getClass().getName(),"Message : Pas de cache : "+ e.getMessage());
			}
		}
		// A cancelled AsyncTask skips onPostExecute, so a superseded download sends no broadcast.
		if (this.mExecuteNews != null) 
			this.mExecuteNews.cancel(true);
		this.mExecuteNews = new ExecuteNews();
		this.mExecuteNews.execute(hideMenuItem.getUrl(),hideMenuItem);
	}
	
	public void registerDateNewsInPref(String url,News n)
	{
		
		// An empty published value stores nothing; a parse failure leaves date null, so the stored
		// value stays as it was.
		if (!"".equals(n.getPublished()))
		{
			Date date = null;
			// The pattern requires fractional seconds after the time and parses in the device's
			// default time zone; text without the fraction throws ParseException.
			SimpleDateFormat formatter  = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");
			try 
			{
				date = formatter.parse(n.getPublished());
			} catch (ParseException e)
			{
			    e.printStackTrace();
			}
			if (date != null)
				addPrefs(url,date.getTime());
		}	
	}
	
	public long getTimestamp(News n)
	{
		// Yields 0 for an empty or unparseable value, the same default getPrefs returns for an
		// unknown URL.
		long time = 0;
		if (!"".equals(n.getPublished()))
		{
			Date date = null;
			SimpleDateFormat formatter  = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");
			try 
			{
				date = formatter.parse(n.getPublished());
			} catch (ParseException e)
			{
			    e.printStackTrace();
			}
			if (date != null)
				time = date.getTime();
		}
		return time;
	}
	
	
	public void addPrefs(String name,long value)
	{
	  SharedPreferences prefs = this.mContext.getSharedPreferences("NewsDate", Context.MODE_PRIVATE);
	  SharedPreferences.Editor editor = prefs.edit();
	  editor.putLong(name, value);
	  // commit writes synchronously and returns only after the change is persisted.
	  editor.commit();
	}
	
	public long getPrefs(String name)
	{
	  SharedPreferences prefs = this.mContext.getSharedPreferences("NewsDate", Context.MODE_PRIVATE);
	  return prefs.getLong(name,0);
	}
	
	public List<News> getNewsList(String id)
	{
		return this.newsList.get(id);
	}
	
	/**
	 * Unlike setMenu, sends no broadcast and starts no network refresh; the new menu is seen only
	 * through a later getMenu call.
	 */
	public void setMenuCache()
	{
		/** Recuperation du cache si disponible*/
		JSONObject cache = CacheManager.loadCache(DIR_DATA, "menu");
		if (cache != null)
		{
			final JSONObject tmpcache = cache;
			Thread thread = new Thread(new Runnable(){
	            @Override
	            public void run()
	            {
	            	menuJsonTraitement(tmpcache);
	            }
	        });
			thread.start();
		}
		else
		{
			JSONObject jsonLocal = null;
			InputStream is = mContext.getResources().openRawResource(R.raw.menu);
			ByteArrayOutputStream output = null;
			try
			{
				// The read loop runs until end of stream, so the whole raw resource is copied
				// whatever size the buffer starts with.
				byte[] buffer = new byte[is.available()];
				output = new ByteArrayOutputStream();
				int bytesRead;
				while ((bytesRead = is.read(buffer)) != -1) 
				{
				    output.write(buffer, 0, bytesRead);
				}
				byte[] bytes = output.toByteArray();
				jsonLocal = new JSONObject(new String(bytes));
				final JSONObject tmplocal = jsonLocal;
				Thread thread = new Thread(new Runnable(){
		            @Override
		            public void run() 
		            {
		            	menuJsonTraitement(tmplocal);
						Boolean etat = menuJsonTraitement(tmplocal);
						if (etat)
						{
							// Only a bundled menu that parsed is written to the cache, so the next
							// call takes the cache branch.
							CacheManager.createCache(tmplocal, DIR_DATA, "menu");
						} 
		            }
		        });
				thread.start();
			} 
			catch (IOException | JSONException e)
			{
				
			}
			finally
			{
				closeStream(is);
			}
		}
	}
	
	
	/**
	 * Reads the array "r"; each object's id, t, url and img become a HideMenuItem, and a missing
	 * key gives an empty string through optString. The menu field changes only after every entry
	 * parsed, so null input, a missing "r" or a bad entry returns false and leaves the previous
	 * menu.
	 */
	private boolean menuJsonTraitement(JSONObject json)
	{
		boolean etat = false;
		if (json != null)
		{
			try
			{
				List <HideMenuItem> listeMenu = new ArrayList<HideMenuItem>();
				JSONArray arrayMenu = json.getJSONArray("r");
				{
					for (int i=0; i<arrayMenu.length();i++)
					{
						String id = arrayMenu.getJSONObject(i).optString("id");
						String titre = arrayMenu.getJSONObject(i).optString("t");
						String url = arrayMenu.getJSONObject(i).optString("url");
						String image = arrayMenu.getJSONObject(i).optString("img");
						listeMenu.add(new HideMenuItem(id, titre, url, image));
					}
					this.menu = new ArrayList<HideMenuItem>(listeMenu);
					etat = true;
				}
			} catch (JSONException e) {
				etat = false;
			}
		}
		return etat;
	}
	
	 /**
	  * Accepts null and logs a failing close instead of throwing, so it can sit in a finally
	  * block.
	  */
	 private static void closeStream(Closeable stream) 
	 {
	     if (stream != null) 
	     {
	         try
	         {
	             stream.close();
	         } 
	         catch (IOException e)
	         {
	             Log.e("DATAMANAGER","Message : IOException "+ e.getMessage());
	         }
	     }
	 }
	 

	public void setMenu()
	{
		/** Recuperation du cache si disponible*/
		JSONObject cache = CacheManager.loadCache(DIR_DATA, "menu");
		if (cache != null)
		{
			final JSONObject tmpcache = cache;
			AsyncTask.execute(new Runnable()
			{
	            @Override
	            public void run()
	            {
	            	menuJsonTraitement(tmpcache);
	            	// Broadcast only after parsing on the background thread, so receivers calling
	            	// getMenu get the new list.
	            	mContext.sendBroadcast(new Intent("MenuUpdated"));
	            	
	            }
	        });
		}
		else
		{
			JSONObject jsonLocal = null;
			InputStream is = mContext.getResources().openRawResource(R.raw.menu);
			ByteArrayOutputStream output = null;
			try
			{
				byte[] buffer = new byte[is.available()];
				output = new ByteArrayOutputStream();
				int bytesRead;
				while ((bytesRead = is.read(buffer)) != -1) 
				{
				    output.write(buffer, 0, bytesRead);
				}
				byte[] bytes = output.toByteArray();
				jsonLocal = new JSONObject(new String(bytes));
				final JSONObject tmplocal = jsonLocal;
				AsyncTask.execute(new Runnable(){
		            @Override
		            public void run() 
		            {
		            	menuJsonTraitement(tmplocal);
		            	mContext.sendBroadcast(new Intent("MenuUpdated"));
		            }
		        });
			} 
			catch (IOException | JSONException e)
			{
				
			}
			finally
			{
				closeStream(is);
			}
		}
		// The cached or bundled menu is loaded on AsyncTask's serial executor, so this network
		// refresh, queued there too, runs after it.
		new updateMenu().execute(this.mContext.getResources().getString(R.string.URL_MENU));
	}
	
	public List<HideMenuItem> setMenuForReceiver()
	{
		String url = this.mContext.getResources().getString(R.string.URL_MENU);
		// The request runs on the calling thread; the millisecond timestamp makes each request URL
		// distinct. If parsing fails, the previous menu is returned.
		JSONObject jsonObject = ApiManager.callAPI(url+"?"+System.currentTimeMillis());
		Boolean etat = menuJsonTraitement(jsonObject);
		if (etat)
		{
			CacheManager.createCache(jsonObject, DIR_DATA, "menu");
		} 
		return this.menu;
		
	}
	
	public List<HideMenuItem> getMenu()
	{
		return this.menu;
	}
	
	private class updateMenu extends AsyncTask<String,Object,Boolean>
	{
		@Override
		protected Boolean doInBackground(String... data) 
		{
			boolean etat =false;
			JSONObject jsonObject = ApiManager.callAPI(data[0]+"?"+System.currentTimeMillis());
			etat = menuJsonTraitement(jsonObject);
			if (etat)
			{
				CacheManager.createCache(jsonObject, DIR_DATA, "menu");
			} 
			return etat;
		}
		
		@Override
	    public void onPostExecute(Boolean result)
		{
			// Sent whatever the result, so a failed refresh still makes receivers reread the menu
			// they already had.
			mContext.sendBroadcast(new Intent("MenuUpdated"));
		}
	}
	
	private class ExecuteNews extends AsyncTask<Object,Object,Boolean>
	{
		private HideMenuItem mHideMenu;
		
		@Override
		protected Boolean doInBackground(Object... data) 
		{
			// data[0] must be the feed URL as a String and data[1] the HideMenuItem; other types
			// fail these casts.
			mHideMenu = (HideMenuItem) data[1]; 
			JSONObject json = ApiManager.callAPI((String)data[0]);
			if (json == null) return false;
			else
			{
				try
				{
					JSONArray jsonNews = json.getJSONObject("feed").getJSONArray("entry");
					List <News> lNews = new ArrayList<News>();
					int size = jsonNews.length();
					for (int i=0;i<size;i++)
					{
						News n = new News(jsonNews.getJSONObject(i));
						lNews.add(n);
						// Only the first entry's date is recorded, under the feed URL.
						if (i == 0) 
							registerDateNewsInPref((String)data[0], n);
					}
					// List and cache are written only after every entry parsed; a JSONException
					// leaves the earlier list and cache in place.
					newsList.put(mHideMenu.getId(),lNews);
					CacheManager.createCache(json,DIR_DATA, "News" + mHideMenu.getId());
				} catch (JSONException e) {
					Log.e(getClass().getName(),"Message : Parcing : "+ e.getMessage());
					return false;
				}
			}
			return true;
		}
		
		@Override
	    protected void onPostExecute(Boolean result) 
		{
			// Nothing is broadcast after a failed download or parse, so listeners keep showing the
			// cached entries.
			if (result)
			{
				Intent i = new Intent("NewsUpdated");
				i.putExtra("id", mHideMenu.getId());
				mContext.sendBroadcast(i);
			}
	    }
	}
}
