// Stand-in for the TradPlus ad SDK (not served by any registry): no ad network; see README.
package com.tradplus.ads.open.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.TradPlusSdk;

import java.util.Map;

/** A banner that shows nothing and reports whether it loaded. */
public class TPBanner extends FrameLayout {

    private BannerAdListener listener;
    private boolean destroyed;

    public TPBanner(Context context) {
        super(context);
    }

    /** The stand-in draws no ad, so sizes and other parameters are not used. */
    public void setCustomParams(Map<String, Object> params) {
    }

    public void setAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * Only onAdLoaded or onAdLoadFailed ever comes here, while the real banner also reports
     * impressions, clicks and refreshes.
     */
    public void loadAd(String adUnitId) {
        TPAdError error = TradPlusSdk.loadError(adUnitId);
        TradPlusSdk.MAIN.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (error == null) {
                listener.onAdLoaded(new TPAdInfo());
            } else {
                listener.onAdLoadFailed(error);
            }
        });
    }

    public void onDestroy() {
        destroyed = true;
    }
}
