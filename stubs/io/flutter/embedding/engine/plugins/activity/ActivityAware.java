// Stand-in for the Flutter engine (not served by any registry): see README.
package io.flutter.embedding.engine.plugins.activity;

/** A plugin that is told of the Activity that its engine is attached to. */
public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
