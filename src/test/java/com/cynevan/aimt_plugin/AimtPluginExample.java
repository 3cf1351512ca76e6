/*
 * Walks one meeting end to end against the stub server, printing each call and reply: state query,
 * start, pause and resume, stop, then a history upload and feedback. Waiting on syncTime values
 * makes the recording run at least 1 s before the pause and 2 s before the stop.
 */
package com.cynevan.aimt_plugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import stub.StubServer;

/** The example (see the README): the Dart app drives the plugin through a meeting. */
@RunWith(RobolectricTestRunner.class)
public class AimtPluginExample {
    @Test
    public void run() throws Exception {
        StubServer server = new StubServer(Files.createTempDirectory("oss").toFile());
        DartApp.print = true;
        DartApp app = new DartApp(server.url(), 60000);
        app.call(DartApp.AUDIO, "getMeetingState", null);
        app.startMeeting("meeting-1");
        app.await(DartApp.syncTime(1000));
        app.call(DartApp.AUDIO, "pauseMeeting", null);
        app.call(DartApp.AUDIO, "resumeMeeting", null);
        app.await(DartApp.syncTime(2000));
        app.call(DartApp.AUDIO, "stopMeeting", null);
        // Completes once the stub has stored the uploaded MP3.
        app.await(call -> new File(server.folder, "meeting-1.mp3").exists());
        System.out.println("stub OSS holds " + Arrays.toString(server.folder.list()) + ", " + new File(server.folder, "meeting-1.mp3").length() + " bytes");
        app.call(DartApp.AUDIO, "historyUpload", null);
        app.call(DartApp.AUDIO, "feedback", Map.of("feedbackContent", "works well"));
        // print is static, so it is reset to keep later tests quiet.
        DartApp.print = false;
    }
}
