// Stand-in for the Flutter engine (not served by any registry): see README.
package io.flutter.plugin.platform;

import android.view.View;

/** An Android view that Dart shows. */
public interface PlatformView {
    View getView();

    void dispose();
}
