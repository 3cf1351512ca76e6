/*
 * Tests the plugin's own wiring through the fake engine: headset state and its loss, detaching,
 * phone call broadcasts, feedback, and unknown methods. None of these tests relies on the server
 * answering.
 */
package com.cynevan.aimt_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class AimtPluginTest {
    /**
     * Each test gets a fresh engine, plugin and initialised manager.
     */
    private final DartApp app = new DartApp("http://127.0.0.1:9", 60000);

    private void phone(String state) {
        app.context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        // Idling the main looper delivers the broadcast to registered receivers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object state(String key) {
        return ((Map<?, ?>) app.call(DartApp.AUDIO, "getMeetingState", null)).get(key);
    }

    @Test
    public void startHandsTheHeadsetOnAndDetachDisposes() throws Exception {
        assertEquals(true, state("connected"));
        assertEquals("Headset", state("deviceName"));
        // The shadow headset lists the device, but its audio link is not up before a meeting
        // starts.
        assertEquals(false, state("audioConnected"));
        app.startMeeting("m1");
        app.await(DartApp.syncTime(100));
        assertEquals(true, state("audioConnected"));
        // Simulates the profile proxy going away, which hands a null headset to the manager and
        // the state provider.
        app.plugin.onServiceDisconnected(BluetoothProfile.HEADSET);
        assertFalse(app.headset.isAudioConnected(app.device));
        assertEquals(false, state("connected"));
        assertEquals(true, app.call(DartApp.AUDIO, "resumeMeeting", null));
        app.call(DartApp.AUDIO, "stopMeeting", null);
        // With the headset gone, starting another meeting is answered false.
        assertEquals(false, app.startMeeting("m2"));

        // Detach does not use its binding argument, so null works.
        app.plugin.onDetachedFromEngine(null);
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        // After detach, a ringing phone must no longer ask the app to pause.
        assertTrue(app.calls.stream().noneMatch(call -> call.method.equals("pauseMeeting")));
        assertEquals("notImplemented", app.call("com.cynevan.aimt", "init", Map.of()));
    }

    @Test
    public void phoneCallsAskTheAppToPauseAndResume() throws Exception {
        app.startMeeting("m1");
        app.await(DartApp.syncTime(100));
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        // An idle broadcast without a preceding call must not ask for a resume.
        assertTrue(app.calls.stream().noneMatch(call -> call.method.equals("resumeMeeting")));
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        MethodCall pause = app.await(call -> call.method.equals("pauseMeeting"));
        // Reason 1 marks a phone call; the app then answers by pausing.
        assertEquals(Map.of("reason", 1), pause.arguments);
        app.call(DartApp.AUDIO, "pauseMeeting", null);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        MethodCall resume = app.await(call -> call.method.equals("resumeMeeting"));
        assertEquals(Map.of("reason", 1), resume.arguments);
        app.call(DartApp.AUDIO, "stopMeeting", null);
    }

    @Test
    public void feedbackAndUnknownMethodsAreAnswered() {
        String reply = (String) app.call(DartApp.AUDIO, "feedback", Map.of("feedbackContent", "too quiet"));
        assertTrue(reply.startsWith("too quiet") && reply.contains(Build.MODEL) && reply.contains(Build.VERSION.RELEASE));
        assertEquals("notImplemented", app.call(DartApp.AUDIO, "record", null));
        // Both channels answer notImplemented for methods they do not know.
        assertEquals("notImplemented", app.call("com.cynevan.aimt", "record", null));
    }
}
