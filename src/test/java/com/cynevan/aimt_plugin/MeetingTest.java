/*
 * Drives whole meetings through the fake engine against a local stub of the ASR, token and OSS
 * endpoints. The tests cover recording, encoding, recognition and upload together; the maxDuration
 * stop; pause and resume timing; a refused token followed by a history upload; and an unreachable
 * ASR server. Each test gets a fresh stub in a temporary folder, shut down afterwards.
 */
package com.cynevan.aimt_plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cynevan.aimt_plugin.services.AudioService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MeetingTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(Files.createTempDirectory("oss").toFile());
    }

    @After
    public void tearDown() throws Exception {
        server.server.shutdown();
    }

    /**
     * Returns the largest Long argument of the method so far, or -1 when the app got none; idling
     * first delivers posted calls.
     */
    private static long last(DartApp app, String method) {
        shadowOf(Looper.getMainLooper()).idle();
        return app.calls.stream().filter(call -> call.method.equals(method)).mapToLong(call -> (Long) call.arguments).max().orElse(-1);
    }

    @Test
    public void meetingIsRecordedEncodedRecognisedAndUploaded() throws Exception {
        DartApp app = new DartApp(server.url(), 60000);
        app.silentChunks = 3;
        // 3 silent and 21 tone reads, 24 in all, after which the source returns -1.
        app.toneChunks = 21;
        assertEquals(true, app.startMeeting("m1"));
        // Builds the service from the intent startMeeting sent and runs its start command, which
        // must post the foreground notification.
        AudioService service = Robolectric.buildService(AudioService.class, shadowOf(app.context).getNextStartedService()).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // the silent chunks and the first tone chunk are dropped: 20 chunks of 100 ms are left
        app.await(DartApp.syncTime(2000));
        Map<?, ?> reply = (Map<?, ?>) app.call(DartApp.AUDIO, "stopMeeting", null);
        assertEquals(2000L, reply.get("duration"));
        long fileSize = (Long) reply.get("fileSize");
        assertNotNull(shadowOf(app.context).getNextStoppedService());
        // A second stop is answered with error code -1.
        assertEquals("error -1", app.call(DartApp.AUDIO, "stopMeeting", null));

        // Waits for a result text that names fileSize as the received byte count.
        app.await(call -> call.method.equals("asrResult") && ((Map<?, ?>) call.arguments).get("text").equals("received " + fileSize + " bytes"));
        long time = 0;
        for (MethodCall call : app.calls) {
            if (call.method.equals("asrResult")) {
                // Durations stamped on results must never go backwards.
                assertTrue((Long) ((Map<?, ?>) call.arguments).get("duration") >= time);
                time = (Long) ((Map<?, ?>) call.arguments).get("duration");
            }
        }

        File uploaded = new File(server.folder, "m1.mp3");
        // The file must be on the stub and gone from the local mp3 folder.
        app.await(call -> uploaded.exists() && !new File(app.context.getFilesDir(), "mp3/m1.mp3").exists());
        byte[] mp3 = Files.readAllBytes(uploaded.toPath());
        // 32 kbit/s at 16 kHz: frames of 144 bytes and 36 ms each, the encoder's delay added
        for (int frame = 0; frame < mp3.length; frame += 144) {
            // Every frame starts with the 11 set sync bits of an MPEG audio header.
            assertTrue((mp3[frame] & 0xff) == 0xff && (mp3[frame + 1] & 0xe0) == 0xe0);
        }
        // The file must be larger than the reply's fileSize and hold 56 to 61 whole frames: 56 ×
        // 36 = 2016 ms is the first count reaching 2000, and 61 × 36 = 2196 is the last below
        // 2200.
        assertTrue(mp3.length > fileSize && mp3.length / 144 * 36 >= 2000 && mp3.length / 144 * 36 < 2200);
    }

    @Test
    public void maxDurationAsksTheAppToStop() throws Exception {
        // maxDuration 500 ms must make the plugin ask the app to stop with reason 2 before any
        // syncTime reaches 500.
        DartApp app = new DartApp(server.url(), 500);
        app.startMeeting("m2");
        app.await(call -> call.method.equals("stopMeeting") && call.arguments.equals(Map.of("reason", 2)));
        assertTrue(last(app, "syncTime") < 500);
        app.call(DartApp.AUDIO, "stopMeeting", null);
    }

    @Test
    public void pauseStopsTheCountAndResumeContinuesFromIt() throws Exception {
        DartApp app = new DartApp(server.url(), 60000);
        app.startMeeting("m3");
        app.await(DartApp.syncTime(500));
        assertEquals(true, app.call(DartApp.AUDIO, "pauseMeeting", null));
        long paused = last(app, "syncTime");
        Thread.sleep(300);
        // While paused, 300 ms pass without a new syncTime value.
        assertEquals(paused, last(app, "syncTime"));
        assertEquals(true, app.call(DartApp.AUDIO, "resumeMeeting", null));
        app.await(DartApp.syncTime(paused + 500));
        // The first request is skipped; the second must be the resumed ASR session, opened with
        // offset equal to the paused time.
        server.server.takeRequest();
        assertTrue(server.server.takeRequest().getPath().endsWith("offset=" + paused));
        Map<?, ?> reply = (Map<?, ?>) app.call(DartApp.AUDIO, "stopMeeting", null);
        assertTrue((Long) reply.get("duration") >= paused + 500);
    }

    @Test
    public void refusedTokenKeepsTheFileForHistoryUpload() throws Exception {
        DartApp app = new DartApp(server.url(), 60000);
        // Token requests fail from here on, so the upload of old fails and its file stays local.
        server.refuseTokens = true;
        app.startMeeting("old");
        app.await(DartApp.syncTime(300));
        app.call(DartApp.AUDIO, "stopMeeting", null);
        app.await(call -> call.method.equals("ossTokenError"));
        File old = new File(app.context.getFilesDir(), "mp3/old.mp3");
        byte[] recorded = Files.readAllBytes(old.toPath());

        server.refuseTokens = false;
        app.startMeeting("current");
        // History upload must send old.mp3 unchanged and leave current.mp3, the meeting in
        // progress, on the device.
        assertEquals(true, app.call(DartApp.AUDIO, "historyUpload", null));
        File uploaded = new File(server.folder, "old.mp3");
        app.await(call -> uploaded.exists() && !old.exists());
        assertArrayEquals(recorded, Files.readAllBytes(uploaded.toPath()));
        assertFalse(new File(server.folder, "current.mp3").exists());
        assertTrue(new File(app.context.getFilesDir(), "mp3/current.mp3").exists());
        app.call(DartApp.AUDIO, "stopMeeting", null);
    }

    @Test
    public void unreachableAsrIsReportedAndRecordingGoesOn() throws Exception {
        // Binding to port 0 and closing again yields a port with nothing listening, so every
        // connection there is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        DartApp app = new DartApp("http://127.0.0.1:" + closed.getLocalPort(), 60000);
        app.startMeeting("m4");
        app.await(call -> call.method.equals("asrError"));
        // Recording must go on for another 300 ms after the ASR error.
        app.await(DartApp.syncTime(last(app, "syncTime") + 300));
        app.call(DartApp.AUDIO, "stopMeeting", null);
    }
}
