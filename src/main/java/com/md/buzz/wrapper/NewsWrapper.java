package com.md.buzz.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.md.buzz.view.R;

/**
 * Holds the child views of one news_item row. Each getter calls findViewById only on first use and
 * returns the cached view after that.
 */
public class NewsWrapper {

	private View baseView;
	private ImageView image = null;
	private TextView title = null;
	private TextView dure = null;

	public NewsWrapper(View base) {

		this.baseView = base;
	}

	public ImageView getImage() {

		if (image == null)
			image = (ImageView) baseView.findViewById(R.id.imageNews);

		return (image);
	}

	public TextView getTitle() {

		if (title == null)
			title = (TextView) baseView.findViewById(R.id.titleNews);

		return (title);
	}

	public TextView getDure() {

		if (dure == null)
			dure = (TextView) baseView.findViewById(R.id.dureNews);

		return (dure);
	}

}
