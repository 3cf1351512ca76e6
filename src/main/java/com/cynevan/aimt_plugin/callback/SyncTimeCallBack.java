package com.cynevan.aimt_plugin.callback;

/** Receives the meeting's recorded duration in milliseconds. */
public interface SyncTimeCallBack {
    void updateTime(long duration);
}
