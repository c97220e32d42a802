package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services' ad listener, which is not served here.
 */
public abstract class AdListener {

	/**
	 * Only onAdLoaded exists here; the SDK's AdListener also has failure and open or close
	 * callbacks.
	 */
	public void onAdLoaded() {
	}
}
