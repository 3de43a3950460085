package com.jalmevio.ad_tradplus

// 全局配置插页广告 ID
object AdConfig {
    /**
     * This is read once when TradPlusInterstitial is constructed, so set it before the first
     * getOrCreate.
     */
    var interstitialId: String = ""
}
