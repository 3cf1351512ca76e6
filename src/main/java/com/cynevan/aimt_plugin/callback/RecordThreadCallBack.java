package com.cynevan.aimt_plugin.callback;

/** Receives each PCM chunk that the record thread reads. */
public interface RecordThreadCallBack {
    void feed(byte[] data, int size);
}
