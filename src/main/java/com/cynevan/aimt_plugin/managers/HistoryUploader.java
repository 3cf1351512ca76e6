package com.cynevan.aimt_plugin.managers;

import android.content.Context;

import com.cynevan.aimt_plugin.services.OssService;

import java.io.File;

/** Uploads the MP3 files that earlier meetings left behind, all but the one of the meeting in progress. */
public class HistoryUploader {
    private final Context context;
    private final OssService ossService;
    private String objectId;

    public HistoryUploader(Context context, OssService ossService) {
        this.context = context;
        this.ossService = ossService;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void uploadHistory() {
        for (File file : Mp3Encoder.folder(context).listFiles()) {
            if (!file.getName().equals(objectId + ".mp3")) {
                ossService.upload(file);
            }
        }
    }
}
