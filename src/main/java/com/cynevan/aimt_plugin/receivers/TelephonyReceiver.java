/*
 * Reads the EXTRA_STATE string of each phone state broadcast and calls the single registered
 * callback; a missing or unrecognised state calls nothing.
 */
package com.cynevan.aimt_plugin.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.cynevan.aimt_plugin.callback.PhoneStateCallBack;

/** Turns phone state broadcasts into onCall() while ringing or off hook, and off() when idle. */
public class TelephonyReceiver extends BroadcastReceiver {
    private PhoneStateCallBack callBack;

    public void setCallBack(PhoneStateCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // A call that rings and is then answered triggers onCall twice; setCallBack must have run
        // before the first broadcast arrives.
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            callBack.onCall();
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            callBack.off();
        }
    }
}
