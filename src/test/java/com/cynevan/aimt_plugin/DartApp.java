/*
 * Stands in for the Flutter engine and the Dart side in Robolectric tests. The constructor sets up
 * the environment before attaching the plugin: a granted Bluetooth permission, a shadow headset
 * with one named device as the profile proxy, and an AudioRecord source that yields silent chunks,
 * then tone chunks. call sends a method call and blocks for the reply; calls the plugin makes on
 * the main channel are collected, and await polls them while running the main looper.
 */
package com.cynevan.aimt_plugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Plays the Flutter engine and the Dart app, with a paired headset and a tone as microphone audio. */
class DartApp {
    static final String AUDIO = "com.cynevan.aimt.audio";
    /**
     * Shared by all instances, so whoever turns it on must turn it off.
     */
    static boolean print;
    /**
     * Number of leading reads filled with zeros.
     */
    int silentChunks;
    /**
     * Number of tone reads after the silent ones; after that, reads return -1.
     */
    int toneChunks = Integer.MAX_VALUE;
    final Application context = RuntimeEnvironment.getApplication();
    final BinaryMessenger messenger = new BinaryMessenger();
    /**
     * Copy-on-write, so await can iterate while new calls are added.
     */
    final List<MethodCall> calls = new CopyOnWriteArrayList<>();
    final AimtPlugin plugin = new AimtPlugin();
    final BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
    final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
    /**
     * Counts the reads made through the shadow source.
     */
    private int reads;

    DartApp(String productKey, int maxDuration) {
        // Points the aimt.oss.endpoint system property at the same server as productKey.
        System.setProperty("aimt.oss.endpoint", productKey);
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(device).setName("Headset");
        shadowOf(headset).addConnectedDevice(device);
        // getProfileProxy in onAttachedToEngine receives this headset.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, headset);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // The 5 ms pause paces the record loop; an interrupt ends the stream with -1.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return -1;
                }
                int chunk = reads++;
                if (chunk >= silentChunks + toneChunks) {
                    return -1;
                }
                for (int i = 0; i < sizeInBytes; i += 2) {
                    // A sine over the byte index with amplitude 3000 of 32767; at i = 16, sin(1.6)
                    // ≈ 0.9996 gives 2998.
                    short sample = (short) (chunk < silentChunks ? 0 : 3000 * Math.sin(i * 0.1));
                    // Little-endian, low byte first, so 2998 (0x0BB6) is stored as 0xB6, 0x0B.
                    audioData[offsetInBytes + i] = (byte) sample;
                    audioData[offsetInBytes + i + 1] = (byte) (sample >> 8);
                }
                return sizeInBytes;
            }
        });
        messenger.setDartHandler("com.cynevan.aimt", (call, result) -> {
            calls.add(call);
            if (print) {
                System.out.println("app got " + call.method + " " + call.arguments);
            }
        });
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(context, messenger));
        // init runs last, after the headset and the audio source are in place.
        call("com.cynevan.aimt", "init", Map.of("productKey", productKey, "maxDuration", maxDuration));
    }

    /** Calls the plugin as the Dart app does: the reply, "error CODE" or "notImplemented". */
    Object call(String channel, String method, Object arguments) {
        CompletableFuture<Object> reply = new CompletableFuture<>();
        messenger.invokeFromDart(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply.complete(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                // Only the code is kept, so a failed stop reads as "error -1".
                reply.complete("error " + errorCode);
            }

            @Override
            public void notImplemented() {
                reply.complete("notImplemented");
            }
        });
        // A missing reply fails the test after 35 s through the exception join throws.
        Object value = reply.orTimeout(35, TimeUnit.SECONDS).join();
        if (print) {
            System.out.println(method + " " + arguments + " -> " + value);
        }
        return value;
    }

    Object startMeeting(String objectId) {
        return call(AUDIO, "startMeeting", Map.of("userId", 7, "objectId", objectId, "recordId", 1));
    }

    /** Runs the main looper until the app has got a matching call, for up to 20 s. */
    MethodCall await(Predicate<MethodCall> match) throws InterruptedException {
        // Each pass idles the main looper so that calls the plugin posted there reach the Dart
        // handler, then scans every call received so far.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (MethodCall call : calls) {
                if (match.test(call)) {
                    return call;
                }
            }
        }
        throw new AssertionError("the app got no such call: " + calls.size());
    }

    static Predicate<MethodCall> syncTime(long atLeast) {
        // syncTime carries a Long of milliseconds.
        return call -> call.method.equals("syncTime") && (Long) call.arguments >= atLeast;
    }
}
