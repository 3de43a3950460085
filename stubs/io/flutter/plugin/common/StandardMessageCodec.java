// Stand-in for the Flutter engine (not served by any registry): see README.
package io.flutter.plugin.common;

import java.util.List;
import java.util.Map;

/** The values that Flutter's standard codec carries between Dart and Android. */
public final class StandardMessageCodec {

    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    private StandardMessageCodec() {}

    /** Fails, as Flutter's codec does, for a value that it cannot carry. */
    public static void check(Object value) {
        // Only checks the value's types and produces no bytes, whereas Flutter's codec writes each
        // value out as bytes.
        if (value instanceof List) {
            for (Object item : (List<?>) value) check(item);
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                check(entry.getKey());
                check(entry.getValue());
            }
        } else if (!(value == null || value instanceof Boolean || value instanceof Number
                || value instanceof CharSequence || value instanceof byte[] || value instanceof int[]
                || value instanceof long[] || value instanceof double[])) {
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
        }
    }
}
