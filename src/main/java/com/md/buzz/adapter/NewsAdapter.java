/*
 * Feeds a list view with News rows. getView inflates news_item only when no row is recycled, keeps
 * the row's views in a NewsWrapper stored as its tag, then fills the image through AQuery, the
 * title, and a duration built by getDureeHeureMin. setData swaps the backing list and asks the
 * view to redraw; getCount and getItem read whichever list is current.
 */
package com.md.buzz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.md.buzz.model.News;
import com.md.buzz.view.R;
import com.md.buzz.wrapper.NewsWrapper;

import java.util.List;

public class NewsAdapter extends BaseAdapter
{   
    private LayoutInflater		inflater;

    private AQuery aq;
    /**
     * Held by reference, never copied, so changes the caller makes to this list show on the next
     * redraw.
     */
    private List <News> listNews;
    /**
     * Overwritten by each getView call before use, so it carries nothing from one row to the next.
     */
    private NewsWrapper			wrapperData;
    
    public NewsAdapter(final Context context, final List <News> listNews)
    {
    	super();
    	this.inflater = LayoutInflater.from(context);
    	this.listNews= listNews;
    	this.aq = new AQuery(context);   	
    }
    
    public void setData(List <News> listNews)
    {
    	this.listNews= listNews;
    	this.notifyDataSetChanged();
    }
   
    @Override
	public View getView(int position, View convertView, ViewGroup parent) 
    {
		View row = convertView;
		if (row == null) 
		{
			
			row = this.inflater.inflate(R.layout.news_item, null);
			this.wrapperData = new NewsWrapper(row);
			row.setTag(this.wrapperData);
		} 
		
		else 
		    this.wrapperData = (NewsWrapper) row.getTag();
		// The two true flags keep the image in AQuery's memory and file caches; the zeros ask for
		// no target width and no fallback image, and the image fades in once loaded.
		this.aq.id(wrapperData.getImage()).image(listNews.get(position).getImage(), true, true, 0,0 ,null, AQuery.FADE_IN);
		this.wrapperData.getTitle().setText(this.listNews.get(position).getTitre());
		// getDure holds a decimal integer of seconds, "0" when the entry had none; a non-numeric
		// value makes Integer.parseInt throw NumberFormatException.
		this.wrapperData.getDure().setText(getDureeHeureMin(Integer.parseInt(this.listNews.get(position).getDure())));
		return row;
	}
    
    @Override
    public int getCount()
    {
        return listNews.size();
    }
  
    @Override
    public News getItem(int position)
    {
        return listNews.get(position);
    }
   
    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids shift whenever setData changes the list.
        return position;
    } 
    
    /** Formate une duree en secondes au format "XmYYs" */
    public String getDureeHeureMin(int dureediffusion) 
    {  
        // Traced values: 5 gives "05s", 45 gives "45s", 75 gives "1m15s", 125 gives "2m05s";
        // seconds are padded to two digits.
        int min = dureediffusion/60;
        String dureeminsec = "";
        if (min > 0) 
        {    
            if (min ==1)
            {
                // Exactly sixty seconds is written "60s" instead of "1m00s"; 61 to 119 take the
                // else branch.
                if (dureediffusion == 60)
                    dureeminsec+="60s";
                else
                {
                    dureeminsec+=min+"m";
                    min = dureediffusion%60;
                    if   (min < 10) dureeminsec+="0"+min+"s";
                    else dureeminsec+=min+"s";
                }
            }
            else
            {
                dureeminsec+=min+"m";
                min = dureediffusion%60;
                if   (min < 10) dureeminsec+="0"+min+"s";
                else dureeminsec+=min+"s";
            }
        }
        else
        {	
            min=dureediffusion%60;
            if   (min < 10) dureeminsec+="0"+min+"s";
            else dureeminsec+=min+"s";
        } 
        return dureeminsec;
    }
    
  
}
