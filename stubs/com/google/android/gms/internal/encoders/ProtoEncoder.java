// A replacement for the encoders of com.google.android.gms.internal (not served by any registry):
// see README. protobuf-java writes the wire format.
package com.google.android.gms.internal.encoders;

import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Writes each @Protobuf getter's value as that protobuf field, in tag order: a nested object (the
 * only kind of value that its callers have) is a length-delimited field holding its own encoding,
 * and a null value writes nothing.
 */
public final class ProtoEncoder {

    private ProtoEncoder() {}

    public static byte[] encode(Object message) {
        List<Method> getters = new ArrayList<>();
        for (Method method : message.getClass().getMethods()) {
            if (method.isAnnotationPresent(Protobuf.class)) {
                getters.add(method);
            }
        }
        getters.sort(Comparator.comparingInt(method -> method.getAnnotation(Protobuf.class).tag()));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        try {
            for (Method getter : getters) {
                write(out, getter.getAnnotation(Protobuf.class).tag(), getter.invoke(message));
            }
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static void write(CodedOutputStream out, int tag, Object value) throws IOException {
        if (value != null) {
            out.writeByteArray(tag, encode(value));
        }
    }
}
