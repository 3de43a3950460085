// Stand-in for the Flutter engine (not served by any registry): see README.
package io.flutter.plugin.platform;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.StandardMessageCodec;

/**
 * The platform view factories by view type. Dart asks it for a view, which it places in the
 * Activity's window at the size that Dart gives, and disposes it.
 */
public final class PlatformViewRegistry {

    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();
    private Activity activity;

    public boolean registerViewFactory(String viewType, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewType, factory) == null;
    }

    /** The Activity whose window shows the views; the engine sets it. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Dart asks for a view of viewType with its id, a size in pixels and creation arguments. */
    public View create(String viewType, int id, int width, int height, Object arguments) {
        StandardMessageCodec.check(arguments);
        PlatformViewFactory factory = factories.get(viewType);
        if (factory == null) {
            throw new IllegalStateException("No platform view factory for " + viewType);
        }
        PlatformView view = factory.create(activity, id, arguments);
        views.put(id, view);
        // Adds the view straight onto the Activity window, whereas the Flutter engine places
        // platform views within its own Flutter view.
        activity.addContentView(view.getView(), new ViewGroup.LayoutParams(width, height));
        return view.getView();
    }

    public void dispose(int id) {
        PlatformView view = views.remove(id);
        ((ViewGroup) view.getView().getParent()).removeView(view.getView());
        view.dispose();
    }
}
