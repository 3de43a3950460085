// Stand-in for the Flutter engine (not served by any registry): see README.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes channel traffic by channel name within this process, and gives the Dart side, which the
 * example and the tests play, what Flutter gives Dart: calls and their replies, the methods that
 * Android invokes, and event streams.
 */
public final class BinaryMessenger {

    /**
     * One thing that Android sent to Dart: kind "invoke" (values: method, arguments), or an event
     * stream's "success" (event), "error" (code, message, details) or "endOfStream".
     */
    public static final class Sent {
        public final String channel;
        public final String kind;
        public final List<Object> values;

        Sent(String channel, String kind, List<Object> values) {
            this.channel = channel;
            this.kind = kind;
            this.values = values;
        }

        @Override
        public String toString() {
            return kind + " " + channel + " " + values;
        }
    }

    /** The reply that Dart gets to a method call: "none" until Android answers. */
    public static final class Reply implements MethodChannel.Result {
        public String kind = "none";
        /** The success value, or an error's [code, message, details]. */
        public Object value;

        @Override
        public void success(Object result) {
            answer("success", result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answer("error", Arrays.asList(errorCode, errorMessage, errorDetails));
        }

        @Override
        public void notImplemented() {
            answer("notImplemented", null);
        }

        private void answer(String kind, Object value) {
            if (!this.kind.equals("none")) {
                throw new IllegalStateException("Reply already submitted");
            }
            StandardMessageCodec.check(value);
            this.kind = kind;
            this.value = value;
        }

        @Override
        public String toString() {
            return kind.equals("success") || kind.equals("error") ? kind + " " + value : kind;
        }
    }

    /** Everything that Android sent to Dart, in order. */
    public final List<Sent> sent = new ArrayList<>();
    private final Map<String, Object> handlers = new HashMap<>();
    private final Map<String, EventChannel.EventSink> sinks = new HashMap<>();

    void setHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    void sendToDart(String channel, String kind, Object... values) {
        sent.add(new Sent(channel, kind, Arrays.asList(values)));
    }

    /** Dart calls a method on a channel; a channel without a handler answers not implemented. */
    public Reply call(String channel, String method, Object arguments) {
        StandardMessageCodec.check(arguments);
        Reply reply = new Reply();
        Object handler = handlers.get(channel);
        if (!(handler instanceof MethodChannel.MethodCallHandler)) {
            reply.notImplemented();
            return reply;
        }
        try {
            ((MethodChannel.MethodCallHandler) handler).onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            // The real channel answers with the same code and message but gives the stack trace as
            // details.
            reply.error("error", e.getMessage(), null);
        }
        return reply;
    }

    /** Dart listens to an event channel; what its sink sends goes to Dart until Dart cancels. */
    public void listen(String channel, Object arguments) {
        EventChannel.EventSink sink = new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                send("success", event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                send("error", errorCode, errorMessage, errorDetails);
            }

            @Override
            public void endOfStream() {
                // Events sent after endOfStream still reach Dart here, while the real sink drops
                // them.
                send("endOfStream");
            }

            private void send(String kind, Object... values) {
                if (sinks.get(channel) == this) {
                    StandardMessageCodec.check(Arrays.asList(values));
                    sendToDart(channel, kind, values);
                }
            }
        };
        // A second listen swaps the sink without calling onCancel, while the real EventChannel
        // cancels the previous stream first.
        sinks.put(channel, sink);
        streamHandler(channel).onListen(arguments, sink);
    }

    public void cancel(String channel, Object arguments) {
        // onCancel runs even with no active stream, while the real EventChannel then answers with
        // an error and skips it.
        sinks.remove(channel);
        streamHandler(channel).onCancel(arguments);
    }

    private EventChannel.StreamHandler streamHandler(String channel) {
        Object handler = handlers.get(channel);
        if (!(handler instanceof EventChannel.StreamHandler)) {
            throw new IllegalStateException("No stream handler on " + channel);
        }
        return (EventChannel.StreamHandler) handler;
    }
}
