/*
 * Wraps one MessagePayload so it can be encoded to bytes. Callers go through newBuilder,
 * setPayload and build, then toByteArray passes the wrapper to ProtoEncoder.encode, with
 * getPayload marked as protobuf field tag 1.
 */
package com.google.firebase.messaging.payload;

import androidx.annotation.NonNull;

import com.google.android.gms.internal.encoders.ProtoEncoder;
import com.google.android.gms.internal.encoders.Protobuf;

public final class MessageWrapper
{
    private final MessagePayload payload;

    MessageWrapper(MessagePayload payload)
    {
        this.payload = payload;
    }

    @NonNull
    public byte[] toByteArray()
    {
        return ProtoEncoder.encode(this);
    }

    /**
     * Built without a setPayload call, so its payload is null.
     */
    private static final MessageWrapper DEFAULT_INSTANCE = MessageWrapper.newBuilder().build();

    public static final class Builder
    {
        /**
         * Stays null unless setPayload runs before build.
         */
        private MessagePayload payload = null;

        Builder()
        {
        }

        @NonNull
        public Builder setPayload(@NonNull MessagePayload payload)
        {
            this.payload = payload;
            return this;
        }

        @NonNull
        public MessageWrapper build()
        {
            return new MessageWrapper(this.payload);
        }
    }

    @NonNull
    public static Builder newBuilder()
    {
        return new Builder();
    }

    @NonNull
    @Protobuf(tag = 1)
    public MessagePayload getPayload()
    {
        return payload;
    }
}
