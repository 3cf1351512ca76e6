package io.flutter.plugin.common;

import java.util.concurrent.Executor;

/** Stand-in for the Flutter engine's MethodChannel: named calls through the in-process BinaryMessenger. */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;
    private final Executor taskQueue;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this(messenger, name, StandardMethodCodec.INSTANCE, null);
    }

    public MethodChannel(BinaryMessenger messenger, String name, StandardMethodCodec codec, Executor taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.taskQueue = taskQueue;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        if (handler == null) {
            messenger.platform.remove(name);
        } else {
            // Flutter turns a handler's runtime exception into an error result, but here the
            // exception reaches the caller, or the executor's thread when a task queue is set.
            messenger.platform.put(name, taskQueue == null ? handler : (call, result) -> taskQueue.execute(() -> handler.onMethodCall(call, result)));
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
