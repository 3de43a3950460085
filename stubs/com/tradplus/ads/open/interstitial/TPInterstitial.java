// Stand-in for the TradPlus ad SDK (not served by any registry): no ad network; see README.
package com.tradplus.ads.open.interstitial;

import android.app.Activity;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.TradPlusSdk;

/**
 * An interstitial that is ready once loaded, and is shown on a live Activity and dismissed at
 * once.
 */
public class TPInterstitial {

    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;

    /** The flag is not used by the stand-in. */
    public TPInterstitial(Activity activity, String adUnitId, boolean flag) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        TPAdError error = TradPlusSdk.loadError(adUnitId);
        TradPlusSdk.MAIN.post(() -> {
            ready = error == null;
            if (ready) {
                listener.onAdLoaded(new TPAdInfo());
            } else {
                listener.onAdFailed(error);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Shows a ready ad, which then needs a new load. */
    public void showAd(Activity activity, String sceneId) {
        if (!ready || activity.isDestroyed()) {
            return;
        }
        ready = false;
        TradPlusSdk.MAIN.post(() -> {
            listener.onAdImpression(new TPAdInfo());
            listener.onAdClosed(new TPAdInfo());
        });
    }
}
