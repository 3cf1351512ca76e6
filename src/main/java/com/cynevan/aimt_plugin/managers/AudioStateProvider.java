/*
 * Builds the headset state as a map of three values: whether a device is connected through the
 * headset profile, its name, and whether its audio link is up. The proxy is set from outside and
 * may be null, which reads as not connected.
 */
package com.cynevan.aimt_plugin.managers;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Tells which Bluetooth headset is connected and whether its audio link is up. */
public class AudioStateProvider {
    private final Context context;
    private BluetoothHeadset headset;

    public AudioStateProvider(Context context) {
        this.context = context;
    }

    public void setHeadset(BluetoothHeadset headset) {
        this.headset = headset;
    }

    /** The first device connected through the headset profile, or null. */
    public static BluetoothDevice getConnectedDevice(Context context, BluetoothHeadset headset) {
        if (headset == null) {
            return null;
        }
        List<BluetoothDevice> devices = headset.getConnectedDevices();
        // With several devices, only the first in the list is reported.
        return devices.isEmpty() ? null : devices.get(0);
    }

    public Map<String, Object> getState() {
        BluetoothDevice device = getConnectedDevice(context, headset);
        Map<String, Object> state = new HashMap<>();
        state.put("connected", device != null);
        state.put("deviceName", device == null ? null : device.getName());
        // device is non-null only when headset is, so isAudioConnected never sees a null headset.
        state.put("audioConnected", device != null && headset.isAudioConnected(device));
        return state;
    }
}
