/*
 * Keeps one TradPlus interstitial for the live Activity and turns its asynchronous outcome into a
 * single reply to a Flutter method call. Constructing an instance reads the unit id from AdConfig,
 * attaches the listener and starts a load straight away, so AdConfig must be filled first. showAd
 * stores the caller's result and shows the ad if it is ready. The listener later answers true on
 * close, or false on load or video failure, and clears the stored result so each stored result is
 * answered once.
 */
package com.jalmevio.ad_tradplus

import android.app.Activity
import android.util.Log
import com.tradplus.ads.base.bean.TPAdError
import com.tradplus.ads.base.bean.TPAdInfo
import com.tradplus.ads.open.interstitial.InterstitialAdListener
import com.tradplus.ads.open.interstitial.TPInterstitial
import io.flutter.plugin.common.MethodChannel

// 单例 + 等待结果回调
class TradPlusInterstitial(private val activity: Activity) {

    /**
     * One instance at a time. A call with another Activity (one that was recreated) replaces it,
     * so the ad is made and shown on the live Activity.
     */
    companion object {
        @Volatile
        private var INSTANCE: TradPlusInterstitial? = null

        fun getOrCreate(activity: Activity): TradPlusInterstitial {
            // Double-checked locking: the volatile read avoids the lock when the instance already
            // belongs to this Activity, and the check is repeated inside the lock so two threads
            // cannot both build one.
            return INSTANCE?.takeIf { it.activity === activity } ?: synchronized(this) {
                INSTANCE?.takeIf { it.activity === activity } ?: TradPlusInterstitial(activity).also { INSTANCE = it }
            }
        }
    }

    private val interstitialAd = TPInterstitial(activity, AdConfig.interstitialId, true)
    /**
     * The Flutter reply waiting for the ad's outcome; null when no showInterstitial call is
     * outstanding.
     */
    private var pendingResult: MethodChannel.Result? = null
    private val logTag = "TradPlusLog"

    init {
        interstitialAd.setAdListener(object : InterstitialAdListener {
            override fun onAdLoaded(info: TPAdInfo?) {
                Log.i(logTag, "onAdLoaded: ")
            }

            override fun onAdFailed(e: TPAdError?) {
                Log.i(logTag, "onAdFailed: 加载失败，code :${e?.errorCode}, msg : ${e?.errorMsg}")
                // A load failure answers any waiting caller with false.
                pendingResult?.success(false)
                pendingResult = null
            }

            override fun onAdImpression(info: TPAdInfo?) {
                Log.i(logTag, "onAdImpression: 广告${info?.adSourceName}展示")
            }

            override fun onAdClicked(info: TPAdInfo?) {
                Log.i(logTag, "onAdClicked: 广告${info?.adSourceName}被点击")
            }

            override fun onAdClosed(info: TPAdInfo?) {
                Log.i(logTag, "onAdClosed: 广告${info?.adSourceName}被关闭")
                // Closing the ad counts as a successful show, so the waiting caller gets true.
                pendingResult?.success(true)
                pendingResult = null
            }

            override fun onAdVideoError(info: TPAdInfo?) {
                Log.i(logTag, "onAdVideoError: 广告${info?.adSourceName}")
                pendingResult?.success(false)
                pendingResult = null
            }
        })

        // The load starts once, at construction, so an ad can be ready before the first showAd
        // call.
        interstitialAd.loadAd()
    }

    fun showAd(result: MethodChannel.Result) {
        pendingResult = result
        // If the ad is not ready, the caller is answered false at once and nothing waits for the
        // listener.
        if (interstitialAd.isReady()) {
            interstitialAd.showAd(activity, null)
        } else {
            result.success(false)
            pendingResult = null
        }
    }
}
