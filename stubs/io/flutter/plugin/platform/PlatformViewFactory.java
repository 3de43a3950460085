// Stand-in for the Flutter engine (not served by any registry): see README.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;

/** Makes the platform views of one view type. */
public abstract class PlatformViewFactory {

    /** Creation arguments cross as the codec carries them. */
    public PlatformViewFactory(StandardMessageCodec createArgsCodec) {
    }

    /**
     * The codec given to the constructor is dropped; Flutter's factory keeps and returns it.
     */
    public abstract PlatformView create(Context context, int viewId, Object args);
}
