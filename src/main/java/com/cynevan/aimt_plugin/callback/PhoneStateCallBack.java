package com.cynevan.aimt_plugin.callback;

/** Told when a phone call rings or goes off hook, and when the phone is idle again. */
public interface PhoneStateCallBack {
    void onCall();

    void off();
}
