/*
 * Flutter host activity. It records the launch link and messageId in GrootApplication, then adds
 * the shared channel plugin, the ad plugin and the video plugin to every engine it configures.
 * Links that arrive while the app runs are sent to Dart through the shared plugin instead of being
 * stored.
 */
package com.renmerel.tiktik

import android.content.Intent
import android.os.Bundle
import com.jalmevio.ad_tradplus.AdTradplusPlugin
import com.renmerel.tiktik.plugin.TiktikChannelPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.videoplayer.VideoPlayerPlugin

class MainActivity : FlutterActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The link and message id that the app was launched with, for getJumpUri and getJumpInfo.
        GrootApplication.jumpUrl = intent.dataString
        GrootApplication.messageId = intent.getStringExtra("messageId")
        // The engine and its plugins are set up inside super.onCreate, so the values are stored
        // before it runs.
        super.onCreate(savedInstanceState)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.add(TiktikChannelPlugin.getSharedInstance()!!)
        flutterEngine.plugins.add(AdTradplusPlugin())
        flutterEngine.plugins.add(VideoPlayerPlugin())
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A link opened while the app runs goes straight to Dart.
        intent.dataString?.let { TiktikChannelPlugin.getSharedInstance()?.sendOpenUrl(it) }
    }
}
