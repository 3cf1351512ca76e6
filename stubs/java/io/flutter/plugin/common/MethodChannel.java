package io.flutter.plugin.common;

/** Stand-in for the Flutter engine's MethodChannel: named calls through the in-process BinaryMessenger. */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        if (handler == null) {
            messenger.platform.remove(name);
        } else {
            messenger.platform.put(name, handler);
        }
    }

    /** A call from the plugin to the Dart side's handler of this channel. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        BinaryMessenger.deliver(messenger.dart, name, new MethodCall(method, arguments), callback);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
