// A replacement for the encoders of com.google.android.gms.internal (not served by any registry):
// see README. protobuf-java writes the wire format.
package com.google.android.gms.internal.encoders;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The protobuf field number under which ProtoEncoder writes a getter's value. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Protobuf {
    int tag();
}
