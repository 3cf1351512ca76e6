package com.cynevan.aimt_plugin.managers;

import java.util.HashMap;
import java.util.Map;

/** Passes what the ASR service reports to the app, on the manager's handler and channel. */
public class AsrCallBackHandler {
    private final AudioRecordManager manager;

    public AsrCallBackHandler(AudioRecordManager manager) {
        this.manager = manager;
    }

    public void onResult(String text, long duration) {
        Map<String, Object> map = new HashMap<>();
        map.put("text", text);
        map.put("duration", duration);
        manager.handler.post(() -> manager.channel.invokeMethod("asrResult", map, null));
    }

    public void onError(String message) {
        manager.handler.post(() -> manager.channel.invokeMethod("asrError", message, null));
    }
}
