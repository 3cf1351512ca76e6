/*
 * Bridges a Flutter engine to the meeting recorder. Attaching opens the method channel and asks
 * the default Bluetooth adapter for the headset profile proxy, which arrives later through the
 * listener callbacks. An "init" call builds an AudioStateProvider and an AudioRecordManager with
 * whatever headset is known at that moment, and later proxy changes are pushed to both. Detaching
 * stops call handling and disposes the manager if one was created.
 */
package com.cynevan.aimt_plugin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.cynevan.aimt_plugin.managers.AudioRecordManager;
import com.cynevan.aimt_plugin.managers.AudioStateProvider;

import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** The plugin's start: "init" creates the recording manager; the headset proxy is handed on to it. */
public class AimtPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, BluetoothProfile.ServiceListener {
    private FlutterPluginBinding binding;
    private MethodChannel channel;
    /**
     * Null until the proxy connects and again after it disconnects; init may run before or after
     * the proxy arrives.
     */
    private BluetoothHeadset headset;
    private AudioStateProvider stateProvider;
    private AudioRecordManager manager;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        this.binding = binding;
        channel = new MethodChannel(binding.getBinaryMessenger(), "com.cynevan.aimt");
        channel.setMethodCallHandler(this);
        // Asynchronous: the proxy is delivered to onServiceConnected, not returned here.
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(binding.getApplicationContext(), this, BluetoothProfile.HEADSET);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (!call.method.equals("init")) {
            result.notImplemented();
            return;
        }
        // The arguments must be a map holding a String productKey and an Integer maxDuration.
        Map<String, Object> params = (Map<String, Object>) call.arguments;
        Context context = binding.getApplicationContext();
        stateProvider = new AudioStateProvider(context);
        stateProvider.setHeadset(headset);
        manager = new AudioRecordManager((String) params.get("productKey"), context, binding.getBinaryMessenger(), stateProvider,
                duration -> channel.invokeMethod("syncTime", duration, null), (Integer) params.get("maxDuration"), headset, channel);
        // A second init replaces both the state provider and the manager.
        result.success(true);
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        setHeadset((BluetoothHeadset) proxy);
    }

    @Override
    public void onServiceDisconnected(int profile) {
        setHeadset(null);
    }

    private void setHeadset(BluetoothHeadset headset) {
        this.headset = headset;
        // Before init there is nothing to update; the stored field is handed over when init runs.
        if (manager != null) {
            manager.setHeadset(headset);
            stateProvider.setHeadset(headset);
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        if (manager != null) {
            manager.dispose();
        }
    }
}
