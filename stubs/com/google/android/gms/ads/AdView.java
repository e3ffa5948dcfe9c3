/*
 * Stand-in for the Google Mobile Ads SDK's banner view: an ad service that is not rebuilt here.
 * It takes its settings and its request, loads no ad and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	/**
	 * Fetches nothing, unlike the SDK's network ad load.
	 */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no ad it takes no room, as an unfilled banner does.
		setMeasuredDimension(0, 0);
	}
}
