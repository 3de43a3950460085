// Stand-in for the Flutter engine (not served by any registry): see README.
package io.flutter.embedding.engine.plugins;

/** An engine's plugins. */
public interface PluginRegistry {
    /** Attaches the plugin to the engine, and to the engine's Activity if it is ActivityAware. */
    void add(FlutterPlugin plugin);
}
