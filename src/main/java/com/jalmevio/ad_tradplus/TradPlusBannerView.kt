/*
 * Wraps a TradPlus banner as a Flutter platform view and reports its events on a per-view method
 * channel. Construction applies the optional size, attaches the listener and starts loading, so
 * events can arrive as soon as the view exists. The banner itself is the view Flutter shows, and
 * dispose destroys it. A load success sends adDidLoad with success true and the network id, a load
 * or show failure sends adDidLoad with success false, and closing sends adDidClose.
 */
package com.jalmevio.ad_tradplus

import android.content.Context
import android.util.Log
import android.view.View
import com.tradplus.ads.base.bean.TPAdError
import com.tradplus.ads.base.bean.TPAdInfo
import com.tradplus.ads.open.banner.BannerAdListener
import com.tradplus.ads.open.banner.TPBanner
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class TradPlusBannerView(
    context: Context,
    unitId: String?,
    width: Double?,
    height: Double?,
    methodChannel: MethodChannel
) : PlatformView {

    private val banner = TPBanner(context)
    private val tag = "TradPlusLog"

    init {
        // 先设置 CustomParams 再 loadAd
        if (width != null && height != null) {
            // Only applied when both sizes are given; toInt truncates toward zero, so a width of
            // 320.7 is sent as 320.
            banner.setCustomParams(
                mapOf(
                    "width" to width.toInt(),
                    "height" to height.toInt()
                )
            )
        }

        // The listener is attached before the loadAd call at the end of init so that callbacks
        // from that load are received.
        banner.setAdListener(object : BannerAdListener {
            override fun onAdLoaded(info: TPAdInfo?) {
                Log.i(tag, "onAdLoaded: ${info?.adSourceName}加载成功")
                methodChannel.invokeMethod(
                    "adDidLoad",
                    mapOf(
                        "success" to true,
                        "adInfo" to mapOf("network_id" to info?.adNetworkId)
                    )
                )
            }

            override fun onAdClicked(info: TPAdInfo?) {
                Log.i(tag, "onAdClicked: ${info?.adSourceName}被点击了")
            }

            override fun onAdLoadFailed(e: TPAdError?) {
                Log.i(tag, "onAdLoadFailed: 加载失败，code :${e?.errorCode}, msg : ${e?.errorMsg}")
                methodChannel.invokeMethod("adDidLoad", mapOf("success" to false))
            }

            override fun onAdImpression(info: TPAdInfo?) {
                Log.i(tag, "onAdImpression: ${info?.adSourceName}展示了")
            }

            override fun onAdClosed(info: TPAdInfo?) {
                Log.i(tag, "onAdClosed: ${info?.adSourceName}广告关闭")
                methodChannel.invokeMethod("adDidClose", null)
            }

            override fun onAdShowFailed(e: TPAdError?, info: TPAdInfo?) {
                Log.i(tag, "onAdShowFailed: 显示失败，code :${e?.errorCode}, msg : ${e?.errorMsg}")
                // A show failure is reported with the same adDidLoad message as a load failure, so
                // the Dart side sees both as success false.
                methodChannel.invokeMethod("adDidLoad", mapOf("success" to false))
            }

            override fun onBannerRefreshed() {
                Log.i(tag, "onBannerRefreshed ")
            }
        })

        // unitId may be null or "" when the factory received no usable arguments.
        banner.loadAd(unitId)
    }

    override fun getView(): View = banner

    override fun dispose() {
        banner.onDestroy()
    }
}
