/*
 * On attach, registers one view factory. Each create call builds a VideoView and starts its player
 * with the url and two channels named after the view id. The VideoView is returned inside a
 * PlatformView whose dispose forwards to it, so disposing a platform view releases only that
 * view's player.
 */
package io.flutter.plugins.videoplayer;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * Makes a VideoView for each platform view of type flutter.io/videoPlayer/view, playing the
 * creation argument "url", with its own event and method channels.
 */
public class VideoPlayerPlugin implements FlutterPlugin {

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        BinaryMessenger messenger = binding.getBinaryMessenger();
        // Creation arguments are decoded with the standard codec, so a map sent from Dart arrives
        // as a Map.
        binding.getPlatformViewRegistry().registerViewFactory("flutter.io/videoPlayer/view",
                new PlatformViewFactory(StandardMessageCodec.INSTANCE) {
                    @Override
                    public PlatformView create(Context context, int viewId, Object args) {
                        VideoView videoView = new VideoView(context, null, 0);
                        // args must be a Map; a map without a url entry passes null to initPlayer.
                        videoView.initPlayer((String) ((Map<?, ?>) args).get("url"),
                                new EventChannel(messenger, "flutter.io/videoPlayer/videoEvents" + viewId),
                                new MethodChannel(messenger, "flutter.io/videoPlayer/video" + viewId));
                        return new PlatformView() {
                            @Override
                            public View getView() {
                                return videoView;
                            }

                            @Override
                            public void dispose() {
                                videoView.dispose();
                            }
                        };
                    }
                });
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    }
}
