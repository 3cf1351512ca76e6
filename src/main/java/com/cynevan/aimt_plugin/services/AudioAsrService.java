/*
 * Streams encoded audio over a WebSocket to the ASR endpoint under productKey and passes each text
 * message, stamped with the current meeting time, to the callback handler. The base URL carries
 * the session identifiers; start adds the offset and opens the socket, feed sends chunks,
 * setDuration moves the stamp, and stop closes.
 */
package com.cynevan.aimt_plugin.services;

import com.cynevan.aimt_plugin.managers.AsrCallBackHandler;
import com.ileja.base.logger.LogLevel;

import base.log.util.AppLogger;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/** Streams the MP3 chunks to the ASR server; its texts go to the callback with the meeting time. */
public class AudioAsrService extends WebSocketListener {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final HttpUrl url;
    private final AsrCallBackHandler callback;
    private WebSocket webSocket;
    /**
     * Written by start and setDuration and read in onMessage on OkHttp's reader thread; volatile
     * makes the latest value visible there.
     */
    private volatile long duration;

    public AudioAsrService(String productKey, Integer userId, Integer recordId, String objectId, String clientId,
                           String token, String deviceType, AsrCallBackHandler callback) {
        // productKey must be a full http or https base URL, otherwise parse returns null.
        url = HttpUrl.parse(productKey + "/business/asr").newBuilder()
                .addQueryParameter("userId", String.valueOf(userId))
                .addQueryParameter("recordId", String.valueOf(recordId))
                .addQueryParameter("objectId", objectId)
                .addQueryParameter("clientId", clientId)
                .addQueryParameter("token", token)
                .addQueryParameter("deviceType", deviceType)
                .build();
        this.callback = callback;
    }

    /** Opens the session; offset is the meeting time in ms at which this session's audio begins. */
    public void start(long offset) {
        // Results that arrive before the first setDuration are stamped with the offset; a session
        // resumed at 5200 ms starts at 5200.
        duration = offset;
        HttpUrl sessionUrl = url.newBuilder().addQueryParameter("offset", String.valueOf(offset)).build();
        webSocket = CLIENT.newWebSocket(new Request.Builder().url(sessionUrl).build(), this);
    }

    public void feed(byte[] data, int size) {
        // Zero or negative counts are not sent.
        if (size > 0) {
            webSocket.send(ByteString.of(data, 0, size));
        }
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void stop() {
        webSocket.close(1000, "stop");
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        callback.onResult(text, duration);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        AppLogger.error("AudioAsrService", "asr failure: " + t, LogLevel.RELEASE);
        callback.onError(String.valueOf(t.getMessage()));
    }
}
