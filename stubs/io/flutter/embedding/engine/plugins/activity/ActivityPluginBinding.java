// Stand-in for the Flutter engine (not served by any registry): see README.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/** What an engine hands its ActivityAware plugins. */
public final class ActivityPluginBinding {
    private final Activity activity;

    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
