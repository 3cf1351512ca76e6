package com.cynevan.aimt_plugin.utils;

import android.os.Build;

import com.ileja.base.logger.LogLevel;

import base.log.util.AppLogger;

public final class FeedbackUtils {
    /** Joins the user's feedback with the phone's make, model and Android version, and logs it. */
    public static String feedback(String content) {
        String report = content + " [" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + "]";
        AppLogger.info("FeedbackUtils", report, LogLevel.RELEASE);
        return report;
    }
}
