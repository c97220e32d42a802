package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

/**
 * Stand-in for Google Play services' AdMob extras (ad colours), which are not served here.
 */
public final class AdMobExtras {

	final Bundle extras;

	/**
	 * No getExtras() here, unlike the SDK class.
	 */
	public AdMobExtras(Bundle extras) {
		this.extras = extras;
	}
}
