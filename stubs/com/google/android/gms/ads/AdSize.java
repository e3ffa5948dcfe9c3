/*
 * Stand-in for the Google Mobile Ads SDK's banner sizes: an ad service that is not rebuilt here.
 */
package com.google.android.gms.ads;

public class AdSize {
	/**
	 * Carries no size, unlike the SDK's 320x50 banner.
	 */
	public static final AdSize BANNER = new AdSize();
	public static final AdSize LARGE_BANNER = new AdSize();
}
