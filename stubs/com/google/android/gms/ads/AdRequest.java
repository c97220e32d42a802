package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' ad request, which is not served here. It only holds what the
 * app puts in it.
 */
public class AdRequest {

	/**
	 * A plain word here; the SDK's own constant is a hashed device id.
	 */
	public static final String DEVICE_ID_EMULATOR = "emulator";

	final AdMobExtras extras;
	final List<String> testDevices;

	AdRequest(Builder builder) {
		extras = builder.extras;
		testDevices = builder.testDevices;
	}

	public static final class Builder {
		AdMobExtras extras;
		final List<String> testDevices = new ArrayList<String>();

		public Builder addNetworkExtras(AdMobExtras networkExtras) {
			extras = networkExtras;
			return this;
		}

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
