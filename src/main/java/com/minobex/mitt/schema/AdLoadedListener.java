/*
 * Shows the main activity's interstitial ad as soon as the ad listener reports that it has
 * finished loading.
 */
package com.minobex.mitt.schema;

import com.google.android.gms.ads.AdListener;

class AdLoadedListener extends AdListener{
    final SchemaMainActivity mainActivity;
    AdLoadedListener(final SchemaMainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        mainActivity.interstitialAd.show();
    }
}
