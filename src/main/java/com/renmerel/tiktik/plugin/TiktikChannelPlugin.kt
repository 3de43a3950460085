/*
 * Bridges the Flutter method channel "com.renmerel.tiktik/methodchannel" to native Android
 * services. Dart calls arrive in onMethodCall and are routed by method name to a handler that
 * answers the Result. sendOpenUrl, sendPushInfo and sendPushToken push messages the other way. One
 * shared instance comes from getSharedInstance. Attaching to the engine creates the channel, and
 * the activity callbacks keep a weak reference to the current Activity. That channel and that
 * reference are the shared state: while either is null, sends are dropped, store review answers an
 * error and the operator check answers true.
 */
package com.renmerel.tiktik.plugin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import android.webkit.WebView
import android.widget.Toast
import com.appsflyer.AppsFlyerLib
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.OnCompleteListener
import com.google.android.play.core.tasks.Task
import com.renmerel.tiktik.GrootApplication
import com.renmerel.tiktik.util.DeviceUtil
import com.renmerel.tiktik.util.NotificationUtil
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.lang.ref.WeakReference

/**
 * The private constructor leaves getSharedInstance as the only way to get an instance, so the
 * channel and activity state live in one object.
 */
class TiktikChannelPlugin private constructor() : FlutterPlugin, ActivityAware, MethodCallHandler {

    /**
     * Null until setupChannel runs and again after onDetachedFromEngine; while it is null, the
     * send methods silently drop their messages.
     */
    private var channel: MethodChannel? = null

    /**
     * Weak, so that the plugin, held by the static instance, does not keep a finished Activity
     * alive; get() can return null once it is collected.
     */
    private var activityRef: WeakReference<Activity>? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        setupChannel(flutterPluginBinding.binaryMessenger)
    }

    /**
     * The class-wide lock and null check create at most one channel until onDetachedFromEngine
     * clears it, so a second call with another messenger keeps the first channel.
     */
    fun setupChannel(messenger: BinaryMessenger) {
        synchronized(TiktikChannelPlugin::class.java) {
            if (channel == null) {
                channel = MethodChannel(
                    messenger, "com.renmerel.tiktik/methodchannel"
                )
                channel?.setMethodCallHandler(this)
            }
        }
    }

    /**
     * Calls invokeMethod on the calling thread, unlike sendPushInfo; Flutter expects channel calls
     * on the platform (main) thread, so callers must already be there.
     */
    fun sendOpenUrl(url: String) {
        val urlMap = HashMap<String, String?>()
        urlMap["url"] = url
        channel?.invokeMethod("handleOpenUrl", urlMap)
    }

    /**
     * The runnable reads channel when it runs, not when it is posted, so a channel detached in
     * between drops the message.
     */
    fun sendPushInfo(pushInfo: Map<String, String>) {
        DeviceUtil.runOnMainThread(Runnable {
            channel?.invokeMethod(
                "handleReceivePush", mapOf(Pair("pushInfo", pushInfo))
            )
        })
    }

    /**
     * Same thread rule as sendOpenUrl; Dart receives a map with the single key fcmToken under
     * updatePushToken.
     */
    fun sendPushToken(fcmToken: String) {
        val tokenMap = HashMap<String, String?>()
        tokenMap["fcmToken"] = fcmToken
        channel?.invokeMethod("updatePushToken", tokenMap)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // Any exception thrown by a handler is logged and answered as an error here instead of
        // reaching the engine.
        try {
            when (call.method) {
                "showStoreReviewAlert" -> requestStoreReview(call, result)
                "getDeviceId" -> handleGetDeviceId(result)
                "getVersionName" -> handleGetVersionName(result)
                "initThirdSDK" -> handleInitThirdSDK(result)
                "openPush" -> handleOpenPush(result)
                "getJumpUri" -> handleGetJumpUri(result)
                "getOperatorAvailable" -> handleOperatorAvailable(call, result)
                "getJumpInfo" -> handleGetJumpInfo(result)
                "getDeviceModel" -> handleGetDeviceModel(result)
                "getAndroidChannelName" -> handleGetAndroidChannelName(result)
                "didUserLogin" -> handleDidUserLogin(call, result)
                "didUserLogout" -> handleDidUserLogout(call, result)
                "showNativeToast" -> handleShowNativeToast(call, result)
                "getUserAgent" -> handleGetUserAgent(call, result)
                "getProxy" -> handleGetProxy(call, result)
                "setupUserInfo" -> handleSetupUserInfo(call, result)
                "getAdjustId" -> handleGetAdjustId(call, result)
                "showSystemShare" -> handleShowSystemShare(call, result)
                "isNotificationEnabled" -> handleNotificationEnabled(result)
                else -> result.notImplemented()
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            Log.e("Umeng", "Exception:" + exception.message)
            result.error("error", exception.message, null)
        }
    }

    private fun requestStoreReview(call: MethodCall, result: Result) {
        val context: Context? = GrootApplication.appContext
        val reviewManager = context?.let { ReviewManagerFactory.create(it) }
        // The Dart result is answered when the launched review flow completes, or with an error
        // when there is no context, no live Activity or the request fails.
        reviewManager?.requestReviewFlow()?.addOnCompleteListener(object : OnCompleteListener<ReviewInfo> {
            override fun onComplete(task: Task<ReviewInfo>) {
                if (task.isSuccessful) {
                    val reviewInfo = task.result
                    val activity = activityRef?.get()
                    // The review flow can only be launched with a live Activity; if the weak
                    // reference is empty, flow stays null and the elvis below answers "no
                    // activity".
                    val flow = if (activity != null) {
                        reviewManager?.launchReviewFlow(activity, reviewInfo)
                    } else null
                    // The flow task's outcome is not inspected: Dart gets success once the flow
                    // finishes, whether or not a review was shown.
                    flow?.addOnCompleteListener(object : OnCompleteListener<Void> {
                        override fun onComplete(flowTask: Task<Void>) {
                            result.success(null)
                        }
                    }) ?: result.error("review unavailable", "no activity", null)
                } else {
                    val reviewError = task.exception
                    reviewError?.printStackTrace()
                    result.error("review failed", reviewError?.message, null)
                }
            }
        }) ?: result.error("review unavailable", "no context", null)
    }

    private fun handleOpenPush(result: Result) {
        NotificationUtil.openNotificationSettings()
        result.success(null)
    }

    private fun handleNotificationEnabled(result: Result) {
        result.success(NotificationUtil.isNotificationEnabled())
    }

    private fun handleSetupUserInfo(call: MethodCall, result: Result) {
        result.success(null)
    }

    private fun handleGetDeviceId(result: Result) {
        result.success(DeviceUtil.getAndroidId())
    }

    private fun handleGetDeviceModel(result: Result) {
        // Joins product and model with a space, e.g. PRODUCT "foo" and MODEL "Bar" give "foo Bar";
        // a null part becomes empty, so both null give a single space.
        result.success("${Build.PRODUCT ?: ""} ${Build.MODEL ?: ""}")
    }

    private fun handleInitThirdSDK(result: Result) {
        result.success(null)
    }

    private fun handleGetAndroidChannelName(result: Result) {
        result.success(GrootApplication.umengChannel)
    }

    private fun handleGetVersionName(result: Result) {
        result.success(DeviceUtil.getAppVersionName())
    }

    private fun handleGetJumpUri(result: Result) {
        // Sends jumpUrl converted with toString, or null when it is unset; getJumpInfo below puts
        // the value itself into its map.
        result.success(GrootApplication.jumpUrl?.toString())
    }

    private fun handleGetJumpInfo(result: Result) {
        // Both keys are always present, with null values when jumpUrl or messageId is unset.
        result.success(
            mapOf(
                "url" to GrootApplication.jumpUrl, "messageId" to GrootApplication.messageId
            )
        )
    }

    private fun handleDidUserLogin(call: MethodCall, result: Result) {
        result.success(null)
    }

    private fun handleDidUserLogout(call: MethodCall, result: Result) {
        result.success(null)
    }

    private fun handleShowNativeToast(call: MethodCall, result: Result) {
        // Expects a list with the text first. Other argument shapes throw, and onMethodCall
        // catches the exception and answers an error. An empty text shows no toast.
        val text = (call.arguments as List<*>)[0] as String?
        if (!text.isNullOrEmpty()) {
            Toast.makeText(
                GrootApplication.appContext, text, Toast.LENGTH_SHORT
            ).show()
        }
        result.success(null)
    }

    private fun handleGetUserAgent(call: MethodCall, result: Result) {
        val context = GrootApplication.appContext
        val userAgent = context?.let {
            // A fresh WebView is built on each call only to read its default user agent; WebView
            // must be created on the UI thread, where channel calls are delivered. With no
            // context, the answer is null.
            val webSettings = WebView(it).settings
            webSettings.userAgentString
        }
        result.success(userAgent)
    }

    private fun handleGetProxy(call: MethodCall, result: Result) {
        result.success(DeviceUtil.getProxyAddress())
    }

    private fun handleOperatorAvailable(call: MethodCall, result: Result) {
        // Uses the attached Activity rather than appContext; with no Activity, no TelephonyManager
        // or no SIM operator, simOperator is empty and the answer is true.
        val telManager = activityRef?.get()?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

        val simOperator = telManager?.simOperator ?: ""
        // The first three digits are the country code (MCC); 460 is China.
        val hasChinaOperator = simOperator.startsWith("460")
        // E.g. simOperator "46001" gives false and "310260" gives true.
        val couldRecognizeByOperators = !hasChinaOperator

        result.success(couldRecognizeByOperators)
    }

    private fun handleGetAdjustId(call: MethodCall, result: Result) {
        val appsFlyerUid = GrootApplication.appContext?.let {
            AppsFlyerLib.getInstance().getAppsFlyerUID(it)
        }
        // Answers an empty string rather than null when there is no context or the UID is null.
        result.success(appsFlyerUid ?: "")
    }

    private fun handleShowSystemShare(call: MethodCall, result: Result) {
        // call.argument reads by key and needs a map argument, so other shapes are rejected here;
        // a missing content key leaves EXTRA_TEXT null.
        if (call.arguments !is Map<*, *>) {
            result.error("argument invalid", null, null)
            return
        }

        val content = call.argument<String?>("content")
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, content)
        intent.type = "text/plain"
        val chooserIntent =
            Intent.createChooser(intent, "Share").apply {
                // Required because the chooser is started from the application context rather than
                // an Activity. Success is answered even when appContext is null and nothing opens.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        GrootApplication.appContext?.startActivity(chooserIntent)
        result.success(null)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing both the handler and the field lets a later onAttachedToEngine or setupChannel
        // call build a new channel.
        if (null != channel) {
            channel?.setMethodCallHandler(null)
            channel = null
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityRef = WeakReference(binding.activity)
    }

    /**
     * The old weak reference is kept during a configuration change and is replaced when
     * onReattachedToActivityForConfigChanges supplies the new Activity.
     */
    override fun onDetachedFromActivityForConfigChanges() {}

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activityRef = WeakReference(binding.activity)
    }

    override fun onDetachedFromActivity() {
        // From here on, store review answers "no activity" and the operator check answers true
        // until an Activity attaches again.
        activityRef = null

    }

    companion object {
        /**
         * Created on first use and never reset, so the same object serves every engine attach in
         * the process.
         */
        private var instance: TiktikChannelPlugin? = null

        @JvmStatic
        fun getSharedInstance(): TiktikChannelPlugin? {
            // Locks the same class object as setupChannel, so instance creation and channel
            // creation never run at the same time.
            synchronized(TiktikChannelPlugin::class.java) {
                if (null == instance) {
                    instance = TiktikChannelPlugin()
                }
                return instance
            }
        }
    }
}
