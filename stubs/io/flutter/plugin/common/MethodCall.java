// Stand-in for the Flutter engine (not served by any registry): see README.
package io.flutter.plugin.common;

import java.util.Map;

/** A method that Dart calls on a channel. */
public final class MethodCall {

    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The value under key of a map argument; null without arguments. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return arguments == null ? null : (T) ((Map<?, ?>) arguments).get(key);
    }
}
