/*
 * Caches the three child views of one app row, finding each on first use and reusing it
 * afterwards, so recycled rows avoid repeated findViewById calls.
 */
package com.melvivan.promo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvivan.library.R;

public class AppWrapper {

	private View baseView;
	private ImageView imgApp = null;
	private TextView nomApp = null;
	private TextView descApp = null;

	public AppWrapper(View base) {

		this.baseView = base;
	}

	public ImageView getImgApp() {

		if (imgApp == null)
			imgApp = (ImageView) baseView.findViewById(R.id.imgApp);

		return (imgApp);

	}

	public TextView getNomApp() {

		if (nomApp == null)
			nomApp = (TextView) baseView.findViewById(R.id.nomApp);

		return (nomApp);

	}

	public TextView getDescApp() {

		if (descApp == null)
			descApp = (TextView) baseView.findViewById(R.id.descApp);

		return (descApp);

	}

}
