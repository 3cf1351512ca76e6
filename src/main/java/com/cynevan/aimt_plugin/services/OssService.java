/*
 * Puts a local file into the bucket asynchronously and returns at once. On failure the file stays
 * on disk and the error is logged, so a later upload can send it again.
 */
package com.cynevan.aimt_plugin.services;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.ileja.base.logger.LogLevel;

import java.io.File;

import base.log.util.AppLogger;

/** Uploads local files to the bucket as objects named after them; a file is deleted once it is uploaded. */
public class OssService {
    private final OSSClient oss;
    private final String bucket;

    public OssService(OSSClient oss, String bucket) {
        this.oss = oss;
        this.bucket = bucket;
    }

    public void upload(File file) {
        // The object key is the bare file name, not the path: meeting m1 becomes object m1.mp3.
        PutObjectRequest request = new PutObjectRequest(bucket, file.getName(), file.getAbsolutePath());
        oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                file.delete();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // The client exception is logged when present, otherwise the service one.
                AppLogger.error("OssService", "upload failed, kept " + file + ": " + (clientException != null ? clientException : serviceException), LogLevel.RELEASE);
            }
        });
    }
}
