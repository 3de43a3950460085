package com.google.firebase.messaging.payload;

/**
 * The payload that a MessageWrapper carries; it has no fields of its own, so it encodes empty.
 */
public final class MessagePayload
{
}
