// Stand-in for the Flutter engine (not served by any registry): see README.
package io.flutter.plugin.common;

/** A named channel for method calls between Dart and Android. */
public final class MethodChannel {

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setHandler(name, handler);
    }

    /** Invokes a method on the Dart side of this channel. */
    public void invokeMethod(String method, Object arguments) {
        StandardMessageCodec.check(arguments);
        messenger.sendToDart(name, "invoke", method, arguments);
    }
}
