/*
 * Builds one TradPlusBannerView per Flutter platform view from the creation arguments decoded by
 * the standard codec. Each view gets its own method channel, named after its view id, for sending
 * events back to Dart.
 */
package com.jalmevio.ad_tradplus

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class TradPlusBannerViewFactory(
    private val messenger: BinaryMessenger
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        // Stays "" when args is not a map, but becomes null when a map has no "unitID" entry.
        var unitId: String? = ""
        var width: Double? = null
        var height: Double? = null

        if (args is Map<*, *>) {
            // These casts throw if a value has another type, so Dart must send the unit id as a
            // string and the width and height as doubles.
            unitId = args["unitID"] as String?
            width = args["width"] as Double?
            height = args["height"] as Double?
        }

        // For viewId 3 the channel is "ad_tradplus_channel_3", which Dart must listen on for that
        // view's events.
        val methodChannel = MethodChannel(messenger, "ad_tradplus_channel_$viewId")

        return TradPlusBannerView(context, unitId, width, height, methodChannel)
    }
}
