/*
 * success and error both go through send, which appends a deferred call and then flushes. flush
 * replays the whole queue against the delegate and clears it, so events and errors keep one shared
 * order.
 */
package io.flutter.plugins.videoplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import io.flutter.plugin.common.EventChannel;

/**
 * Holds the video events sent while Dart is not listening and sends them, in order, once a
 * delegate is set; with a delegate, events go straight through.
 */
final class QueuingEventSink {

    private EventChannel.EventSink delegate;
    private final List<Consumer<EventChannel.EventSink>> queue = new ArrayList<>();

    /**
     * Setting null stops delivery; later events queue until another delegate is set.
     */
    void setDelegate(EventChannel.EventSink delegate) {
        this.delegate = delegate;
        flush();
    }

    void success(Object event) {
        send(sink -> sink.success(event));
    }

    void error(String code, String message, Object details) {
        send(sink -> sink.error(code, message, details));
    }

    private void send(Consumer<EventChannel.EventSink> event) {
        // The event is queued even when a delegate exists, so there is a single path and earlier
        // queued events go first.
        queue.add(event);
        flush();
    }

    private void flush() {
        if (delegate == null) {
            return;
        }
        for (Consumer<EventChannel.EventSink> event : queue) {
            event.accept(delegate);
        }
        queue.clear();
    }
}
