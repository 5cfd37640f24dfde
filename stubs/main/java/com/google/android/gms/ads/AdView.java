/*
 * Stand-in for the ad service's banner view (com.google.android.gms.ads.AdView).
 * The ad service is not rebuilt here: this is a plain view that shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Always measures 0 by 0, so the banner takes no room, where the real view sizes itself to
		// its ad.
		setMeasuredDimension(0, 0);
	}

	/**
	 * Size, unit id and request are all ignored: nothing is stored or fetched, where the real view
	 * loads an ad.
	 */
	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest adRequest) {
	}
}
