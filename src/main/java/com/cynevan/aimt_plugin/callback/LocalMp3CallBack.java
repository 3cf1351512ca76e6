package com.cynevan.aimt_plugin.callback;

/** Receives the MP3 bytes that one encode call produced. */
public interface LocalMp3CallBack {
    void mp3CallBack(byte[] mp3Buffer, int size);
}
