/*
 * Connects Flutter's "ad_tradplus" method channel to the TradPlus SDK and registers the banner
 * platform view factory. Engine attachment sets up the channel, stores the application context and
 * registers the factory, while Activity attachment keeps a weak reference to the current Activity.
 * initSdk initialises the SDK with that context, records the interstitial unit in AdConfig and, if
 * an Activity is live, builds the interstitial early so its ad starts loading. showInterstitial
 * reuses or builds the interstitial for the live Activity and leaves the reply to it.
 */
package com.jalmevio.ad_tradplus

import android.app.Activity
import android.content.Context
import com.tradplus.ads.open.TradPlusSdk
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewRegistry
import java.lang.ref.WeakReference

class AdTradplusPlugin: FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    /**
     * Held weakly, so the plugin does not keep the Activity alive; it stays null until
     * onAttachedToActivity runs.
     */
    private var activityRef: WeakReference<Activity>? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ad_tradplus")
        channel.setMethodCallHandler(this)

        registerBannerFactory(
            flutterPluginBinding.binaryMessenger,
            flutterPluginBinding.platformViewRegistry,
            flutterPluginBinding.applicationContext
        )
    }

    private fun registerBannerFactory(
        messenger: BinaryMessenger,
        registry: PlatformViewRegistry,
        context: Context
    ) {
        // The context is assigned only here, so initSdk relies on onAttachedToEngine having run
        // first or the lateinit read throws.
        this.context = context
        registry.registerViewFactory(
            "ad_tradplus_banner",
            TradPlusBannerViewFactory(messenger)
        )
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "initSdk" -> {
                val appId = call.argument<String>("appId")
                TradPlusSdk.initSdk(context, appId)
                // Must be stored before getOrCreate below, because a new TradPlusInterstitial
                // reads AdConfig.interstitialId when it is constructed; a missing argument becomes
                // "".
                val interstitialId = call.argument<String>("interstitialId")
                AdConfig.interstitialId = interstitialId ?: ""

                // 如果已经有 Activity，提前创建插页广告对象
                activityRef?.get()?.let { activity ->
                    TradPlusInterstitial.getOrCreate(activity)
                }

                TradPlusSdk.setIsCNLanguageLog(true)
                result.success(null)
            }
            "showInterstitial" -> {
                // With no live Activity there is nothing to show on, so the answer is false.
                activityRef?.get()?.let { activity ->
                    val interstitial = TradPlusInterstitial.getOrCreate(activity)
                    // The result is not answered here; TradPlusInterstitial answers it immediately
                    // with false when no ad is ready, or later from its ad listener.
                    interstitial.showAd(result)
                } ?: result.success(false)
            }
            else -> result.notImplemented()
        }
    }

    // ActivityAware 实现：持有当前 Activity
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityRef = WeakReference(binding.activity)
    }

    /**
     * A recreated Activity is picked up through onAttachedToActivity or, after a configuration
     * change, onReattachedToActivityForConfigChanges.
     */
    override fun onDetachedFromActivityForConfigChanges() {}
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // A recreated Activity replaces the old reference, and the next getOrCreate call then
        // builds a new interstitial for it.
        activityRef = WeakReference(binding.activity)
    }
    /**
     * activityRef is left as it is; once the old Activity is collected, get() returns null and
     * showInterstitial answers false.
     */
    override fun onDetachedFromActivity() {}
}
