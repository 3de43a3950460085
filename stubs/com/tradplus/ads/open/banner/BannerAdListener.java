// Stand-in for the TradPlus ad SDK (not served by any registry): no ad network; see README.
package com.tradplus.ads.open.banner;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

public interface BannerAdListener {
    void onAdLoaded(TPAdInfo info);

    void onAdClicked(TPAdInfo info);

    void onAdLoadFailed(TPAdError error);

    void onAdImpression(TPAdInfo info);

    void onAdClosed(TPAdInfo info);

    void onAdShowFailed(TPAdError error, TPAdInfo info);

    void onBannerRefreshed();
}
