package io.flutter.plugin.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Stand-in for the Flutter engine's BinaryMessenger: joins the plugin's channels and the Dart app in-process. */
public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> platform = new ConcurrentHashMap<>();
    final Map<String, MethodChannel.MethodCallHandler> dart = new ConcurrentHashMap<>();

    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dart.put(channel, handler);
    }

    public void invokeFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        deliver(platform, channel, new MethodCall(method, arguments), result);
    }

    /** Channels made with it get their calls in turn on one background thread. */
    public Executor makeBackgroundTaskQueue() {
        return Executors.newSingleThreadExecutor();
    }

    static void deliver(Map<String, MethodChannel.MethodCallHandler> side, String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = side.get(channel);
        if (handler != null) {
            handler.onMethodCall(call, result);
        } else if (result != null) {
            result.notImplemented();
        }
    }
}
