/*
 * Gets temporary OSS credentials by calling the token URL with the app's token in a header and
 * reading accessKeyId, accessKeySecret, securityToken and expiration from the JSON reply. The
 * request blocks the calling thread. Any failure is logged, reported to the app on the main thread
 * and rethrown as ClientException, so the upload waiting for the token fails.
 */
package com.cynevan.aimt_plugin.services;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.ileja.base.logger.LogLevel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import base.log.util.AppLogger;
import io.flutter.plugin.common.MethodChannel;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Fetches the STS token for OSS; when none can be had, the app gets "ossTokenError". */
public class OSSCustomAuthCredentialsProvider extends OSSFederationCredentialProvider {
    private final String url;
    private final String token;
    private final MethodChannel channel;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public OSSCustomAuthCredentialsProvider(String url, String token, MethodChannel channel) {
        this.url = url;
        this.token = token;
        this.channel = channel;
    }

    @Override
    public OSSFederationToken getFederationToken() throws ClientException {
        try (Response response = client.newCall(new Request.Builder().url(url).header("token", token).build()).execute()) {
            if (!response.isSuccessful()) {
                // A non-2xx status becomes an IOException so it takes the same path as a network
                // or JSON error.
                throw new IOException("token request failed: HTTP " + response.code());
            }
            JSONObject json = new JSONObject(response.body().string());
            return new OSSFederationToken(json.getString("accessKeyId"), json.getString("accessKeySecret"),
                    json.getString("securityToken"), json.getString("expiration"));
        } catch (IOException | JSONException e) {
            AppLogger.error("OSSCustomAuthCredentialsProvider", "no OSS token: " + e, LogLevel.RELEASE);
            // Method channel calls must be made on the platform main thread, hence the post.
            handler.post(() -> channel.invokeMethod("ossTokenError", e.getMessage(), null));
            throw new ClientException(e);
        }
    }
}
