/*
 * Binds a list of App entries to item_app rows, filling the name, a French or default description
 * and an image loaded through AQuery. Each recycled row keeps its AppWrapper in the view tag, so
 * child views are looked up once per row.
 */
package com.melvivan.promo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.melvivan.library.R;

import java.util.List;

public class AppAdapter extends BaseAdapter {

	private List<App> 		listApp;
	private LayoutInflater 	inflater;
	/**
	 * Reassigned on every getView call; it holds the wrapper of the row bound last.
	 */
	private AppWrapper 		wrapper;
	private AQuery aq;
	
	boolean isFrench = false;

	public AppAdapter(Context context, List<App> listApp, boolean isFrench) {

		super();
		this.listApp = listApp;
		this.inflater = LayoutInflater.from(context);
		this.isFrench = isFrench;
		aq = new AQuery(context);
	}

	@Override
	public int getCount() {

		return (listApp.size());
	}

	@Override
	public Object getItem(int pos) {

		return (listApp.get(pos));
	}

	/**
	 * Ids are positions, so they shift whenever the list changes.
	 */
	@Override
	public long getItemId(int pos) {

		return (pos);
	}

	/**
	 * All rows share the item_app layout, so there is one view type.
	 */
	@Override
	public int getItemViewType(int pos) {

		return (0);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		View row = convertView;

		if (row == null) {

			row = inflater.inflate(R.layout.item_app, null);
			wrapper = new AppWrapper(row);

			row.setTag(wrapper);

		} else

			wrapper = (AppWrapper) row.getTag();

		wrapper.getNomApp().setText(listApp.get(pos).getNom());
		
		if(isFrench)
			wrapper.getDescApp().setText(listApp.get(pos).getDescriptionFR());
		else
		wrapper.getDescApp().setText(listApp.get(pos).getDescription());
		
		try {
			// Loads the image URL with memory and file caching, no target width, no fallback image
			// and a fade-in; if this throws, the image view is hidden.
			aq.id(wrapper.getImgApp()).image(listApp.get(pos).getImage(),true,true,0,0,null,AQuery.FADE_IN);
			wrapper.getImgApp().setVisibility(View.VISIBLE);
		} catch (Exception e) {
			wrapper.getImgApp().setVisibility(View.INVISIBLE);
			e.printStackTrace();
		}
		

		return (row);
	}
}
