/*
 * Drives a meeting recording from Flutter method calls and a phone-state receiver. startMeeting
 * and resumeMeeting open headset voice recognition with a retry loop, start an ASR session and
 * launch RecordThread. That thread reads 16 kHz mono 16-bit PCM, skips leading silence and hands
 * each chunk to feed. feed encodes the chunk to MP3, passes the MP3 bytes to the ASR service and
 * adds to the running size and duration, which are shared with stopMeeting and reset there. The
 * volatile meetingState is written by the channel's task queue and read on the record thread, so
 * feed only accepts data while RUNNING; dispose must be called to unregister the receiver.
 */
package com.cynevan.aimt_plugin.managers;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.cynevan.aimt_plugin.callback.LocalMp3CallBack;
import com.cynevan.aimt_plugin.callback.PhoneStateCallBack;
import com.cynevan.aimt_plugin.callback.RecordThreadCallBack;
import com.cynevan.aimt_plugin.callback.SyncTimeCallBack;
import com.cynevan.aimt_plugin.receivers.TelephonyReceiver;
import com.cynevan.aimt_plugin.services.AudioAsrService;
import com.cynevan.aimt_plugin.services.AudioService;
import com.cynevan.aimt_plugin.services.OSSCustomAuthCredentialsProvider;
import com.cynevan.aimt_plugin.services.OssService;
import com.cynevan.aimt_plugin.utils.FeedbackUtils;
import com.ileja.base.logger.LogLevel;

import base.log.util.AppLogger;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Bridges the "com.cynevan.aimt.audio" channel to Bluetooth headset recording. The headset
 * microphone is opened through voice recognition mode. PCM is encoded to MP3, and each MP3 chunk
 * is streamed to the ASR service. Meeting state moves between IDLE, RUNNING and PAUSE.
 */
public class AudioRecordManager implements MethodChannel.MethodCallHandler, RecordThreadCallBack, PhoneStateCallBack {
    /**
     * Upper limit compared with duration, which counts milliseconds of encoded audio; reaching it
     * sends stopMeeting to Dart with reason 2.
     */
    private final Integer maxDuration;
    private final String productKey;
    private final Context context;
    private final AudioStateProvider stateProvider;
    private final SyncTimeCallBack syncTimeCallBack;
    /**
     * Channel used to call into Dart (stopMeeting, pauseMeeting, resumeMeeting) and handed to the
     * credentials provider; incoming calls arrive on the separate background channel built in the
     * constructor.
     */
    final MethodChannel channel;
    private TelephonyReceiver telephonyReceiver;
    private AudioAsrService asrService;
    private BluetoothHeadset headset;
    /**
     * Refreshed from AudioStateProvider on each startMeeting and resumeMeeting; voice recognition
     * is started and stopped on this device.
     */
    private BluetoothDevice device;
    /**
     * userId, objectId and recordId are read from the startMeeting arguments and passed to each
     * new AudioAsrService.
     */
    private Integer userId;
    private String objectId;
    private Integer recordId;
    private FileOutputStream debugFileStream;
    private RecordThread recordThread;
    /**
     * Milliseconds of audio handed to the encoder since startMeeting; kept across pause and
     * resume, cleared by startMeeting and stopMeeting.
     */
    private long duration = 0;
    /**
     * Total MP3 bytes produced for the meeting, reported by stopMeeting and then cleared.
     */
    private long fileSize = 0;
    private OssService ossService;
    private HistoryUploader historyUploader;
    /**
     * Bound to the looper of the thread that builds this manager, so posted work runs there rather
     * than on the record thread.
     */
    final Handler handler = new Handler();
    /**
     * Kept across pause and resume; startRecorder replaces it only when the meeting objectId
     * changes.
     */
    private Mp3Encoder mp3Encoder;
    private final Boolean debugEnabled = false;

    /**
     * volatile because it is written on the channel's task queue and read on the record thread in
     * feed.
     */
    private volatile MeetingState meetingState = MeetingState.IDLE;

    private enum MeetingState {
        IDLE,
        RUNNING,
        PAUSE
    }

    public AudioRecordManager(
            String productKey,
            Context context,
            BinaryMessenger messenger,
            AudioStateProvider stateProvider,
            SyncTimeCallBack syncTimeCallBack,
            Integer maxDuration,
            BluetoothHeadset headset,
            MethodChannel channel) {
        this.productKey = productKey;
        this.context = context;
        this.stateProvider = stateProvider;
        this.syncTimeCallBack = syncTimeCallBack;
        this.maxDuration = maxDuration;
        this.channel = channel;
        // Registered here and unregistered only in dispose, so each manager needs exactly one
        // dispose call.
        telephonyReceiver = new TelephonyReceiver();
        telephonyReceiver.setCallBack(this);
        context.registerReceiver(telephonyReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

        // Calls that wait on the headset run off the main thread.
        new MethodChannel(messenger, "com.cynevan.aimt.audio", StandardMethodCodec.INSTANCE, messenger.makeBackgroundTaskQueue()).setMethodCallHandler(this);

        // Token requests go to productKey + "/business/oss/token" through the Dart channel.
        OSSCustomAuthCredentialsProvider authCredentialProvider = new OSSCustomAuthCredentialsProvider(
                productKey + "/business/oss/token",
                "",
                channel);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        // The endpoint can be overridden through the aimt.oss.endpoint system property; otherwise
        // the fixed default is used.
        OSSClient oss = new OSSClient(context, System.getProperty("aimt.oss.endpoint", "https://oss-cn-hangzhou.aliyuncs.com"), authCredentialProvider, conf);
        ossService = new OssService(oss, "aispeech-aiwork");
        if (mp3Encoder != null) {
            mp3Encoder.setOssService(ossService);
        }

        // this.headset is still null here, so setHeadset only stores the proxy.
        setHeadset(headset);
        // Built after ossService so the uploader shares the same OSS client.
        historyUploader = new HistoryUploader(context, ossService);
    }

    /**
     * Builds the {"reason": n} argument for calls to Dart; 1 is sent from the phone-state
     * callbacks and 2 when maxDuration is reached.
     */
    private Map<String, Object> reasonParams(int reason) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("reason", reason);
        return map;
    }

    /**
     * Returns true when headset audio is connected, starting a new ASR session and record thread
     * unless one is still recording; returns false without a headset proxy or device.
     */
    private boolean startRecorder() {
        if (debugFileStream == null && debugEnabled) {
            try {
                File temp = new File(context.getExternalCacheDir(), "airecorder.pcm");
                if (!temp.exists()) {
                    temp.createNewFile();
                }
                AppLogger.info("AudioRecordManager", "debug audio file = " + temp.getAbsolutePath(), LogLevel.DEBUG);
                debugFileStream = new FileOutputStream(temp);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        AppLogger.info("AudioRecordManager", "_startRecorder begin", LogLevel.DEBUG);
        if (headset == null || device == null) {
            AppLogger.error("AudioRecordManager", "startVoiceRecognition failed!!! no connected device or service", LogLevel.RELEASE);
            return false;
        }

        boolean connected = false;
        boolean ret = false;
        int waitTime = 100;
        final int maxWaitTime = 3200;
        // waitTime doubles from 100 ms through 100, 200, 400, 800, 1600 and 3200, so there are six
        // checks and at most 6300 ms of sleep before giving up at 6400.
        while (waitTime <= maxWaitTime) {
            connected = headset.isAudioConnected(device);
            // startVoiceRecognition is retried on every pass until both the audio link and the
            // start request report success.
            if (!connected || !ret) {
                ret = headset.startVoiceRecognition(device);
                AppLogger.debug("AudioRecordManager", "needStartedVoiceRecognition =" + ret, LogLevel.DEBUG);
            }

            AppLogger.debug("AudioRecordManager", "isAudioConnected = " + connected + ", needStartedVoiceRecognition = " + ret + ", time = " + waitTime, LogLevel.DEBUG);

            if (connected && ret) {
                break;
            }

            try {
                Thread.sleep(waitTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            waitTime *= 2;
        }
        AppLogger.info("AudioRecordManager", "startVoiceRecognition end, isAudioConnected = " + connected + ", " + ret, LogLevel.RELEASE);

        // Only the audio link decides success; a false start result with a connected link still
        // counts as started.
        if (connected) {
            // If the previous thread is still recording, nothing new is created and true is
            // returned.
            if (recordThread == null || !recordThread.recording) {
                String clientId = "android_" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                asrService = new AudioAsrService(
                        productKey,
                        userId,
                        recordId,
                        objectId,
                        clientId,
                        "",
                        "phone",
                        new AsrCallBackHandler(this));
                // Passing the accumulated duration lets a resumed session continue the meeting
                // timeline; after startMeeting it is 0.
                asrService.start(duration);

                // A new objectId means a new meeting and a new encoder; a resume with the same
                // objectId keeps the existing one.
                if (mp3Encoder == null) {
                    mp3Encoder = new Mp3Encoder(context, ossService, objectId);
                } else if (!mp3Encoder.getObjectId().equals(objectId)) {
                    mp3Encoder = new Mp3Encoder(context, ossService, objectId);
                }
                // The record thread is created only after asrService is assigned, so any live
                // recordThread implies a non-null asrService.
                recordThread = new RecordThread(this);
                recordThread.start();
                AppLogger.info("AudioRecordManager", "recordStart", LogLevel.RELEASE);
            }
            return true;
        } else {
            AppLogger.error("AudioRecordManager", "startVoiceRecognition failed!!!", LogLevel.RELEASE);
            return false;
        }
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "startMeeting": {
                AppLogger.debug("AudioRecordManager", "startMeeting: " + System.currentTimeMillis(), LogLevel.DEBUG);
                Map<String, Object> params = (Map<String, Object>) call.arguments;
                device = AudioStateProvider.getConnectedDevice(context, headset);
                String deviceInfo = null;
                if (device != null) {
                    try {
                        // If reading the name or address throws, the error is printed and
                        // deviceInfo stays null; it is used only for logging.
                        deviceInfo = "name:" + device.getName() + "---> address:" + device.getAddress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                AppLogger.info("AudioRecordManager", "startMeeting: " + params + ", " + headset + ", " + deviceInfo + ", " + meetingState, LogLevel.RELEASE);

                // A second startMeeting while RUNNING changes nothing and still returns true.
                // When the recorder cannot start, it replies false and the state stays.
                if (meetingState != MeetingState.RUNNING) {
                    duration = 0;
                    userId = (Integer) params.get("userId");
                    objectId = (String) params.get("objectId");
                    recordId = (Integer) params.get("recordId");
                    // Set before startRecorder so the uploader knows the active meeting even if
                    // starting fails.
                    historyUploader.setObjectId(objectId);
                    if (!startRecorder()) {
                        result.success(false);
                        return;
                    }
                    // The AudioService is started only after the recorder succeeds.
                    Intent intent = new Intent(context, AudioService.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startService(intent);
                    // Set after the record thread has started, so chunks that reach feed before
                    // this assignment are dropped.
                    meetingState = MeetingState.RUNNING;
                    AppLogger.info("AudioRecordManager", "startMeeting end", LogLevel.DEBUG);
                }

                AppLogger.debug("AudioRecordManager", "startMeeting after: " + System.currentTimeMillis(), LogLevel.DEBUG);
                result.success(true);
                break;
            }
            case "stopMeeting": {
                // A second stop replies with error code "-1" instead of a result map.
                if (meetingState == MeetingState.IDLE) {
                    result.error("-1", "会议已经结束", null);
                    return;
                }
                // Switching to IDLE first makes feed discard any chunk still arriving during the
                // teardown.
                meetingState = MeetingState.IDLE;
                // Totals are captured before the counters are reset, so the reply carries the
                // meeting's final size and duration.
                Map<String, Object> map = new HashMap<>();
                map.put("fileSize", fileSize);
                map.put("duration", duration);
                AppLogger.info("AudioRecordManager", "stopMeeting begin: " + map, LogLevel.RELEASE);
                duration = 0;
                fileSize = 0;

                historyUploader.setObjectId(null);
                if (recordThread != null) {
                    // Waits up to 30 s for the thread to release the AudioRecord before the ASR
                    // service and encoder are closed.
                    recordThread.stopRecording();
                }

                if (asrService != null) {
                    asrService.stop();
                }

                if (mp3Encoder != null) {
                    mp3Encoder.finish();
                }

                if (headset != null && device != null) {
                    headset.stopVoiceRecognition(device);
                }

                Intent i = new Intent(context, AudioService.class);
                context.stopService(i);
                result.success(map);
                AppLogger.info("AudioRecordManager", "stopMeeting end", LogLevel.RELEASE);
                break;
            }
            case "pauseMeeting": {
                // Pausing outside RUNNING does nothing but still replies true.
                if (meetingState == MeetingState.RUNNING) {
                    AppLogger.info("AudioRecordManager", "pauseMeeting: " + recordThread + ", meetingState: " + meetingState, LogLevel.RELEASE);
                    meetingState = MeetingState.PAUSE;
                    if (recordThread != null) {
                        recordThread.stopRecording();
                        // Nulling the thread lets startRecorder create a new one on resume;
                        // duration, fileSize and the encoder are kept so counting continues.
                        recordThread = null;
                    }

                    if (headset != null && device != null) {
                        headset.stopVoiceRecognition(device);
                    }

                    if (asrService != null) {
                        asrService.stop();
                    }

                    AppLogger.info("AudioRecordManager", "pauseMeeting end", LogLevel.RELEASE);
                }
                result.success(true);
                break;
            }
            case "resumeMeeting": {
                BluetoothDevice newDevice = AudioStateProvider.getConnectedDevice(context, headset);
                AppLogger.info("AudioRecordManager", "newDevice: " + newDevice + " oldDevice: " + device, LogLevel.DEBUG);
                // Resume is skipped when no device is connected or its name is unchanged, unless
                // paused. A device change while RUNNING restarts recording on the new device.
                if ((newDevice == null || device != null && newDevice.getName().equals(device.getName())) && meetingState != MeetingState.PAUSE) {
                    result.success(true);
                    return;
                }

                AppLogger.info("AudioRecordManager", "resumeMeeting: " + recordThread + ", meetingState: " + meetingState, LogLevel.RELEASE);
                // A live thread means recording is active, so it is stopped together with the ASR
                // session and the old device's voice recognition before restarting.
                if (recordThread != null) {
                    recordThread.stopRecording();
                    recordThread = null;
                    asrService.stop();
                    if (headset != null && device != null) {
                        headset.stopVoiceRecognition(device);
                    }
                }
                device = AudioStateProvider.getConnectedDevice(context, headset);
                boolean ret = startRecorder();
                // On failure the state is left as it was, so a paused meeting stays paused.
                if (ret) {
                    meetingState = MeetingState.RUNNING;
                }
                AppLogger.info("AudioRecordManager", "resumeMeeting end, ret = " + ret, LogLevel.RELEASE);
                result.success(ret);
                break;
            }
            case "getMeetingState": {
                // Replies with a copy of the provider's state map.
                result.success(new HashMap<>(stateProvider.getState()));
                break;
            }
            case "historyUpload": {
                historyUploader.uploadHistory();
                result.success(true);
                break;
            }
            case "feedback": {
                // String.valueOf turns a missing feedbackContent into the text "null".
                String content = String.valueOf(((Map) call.arguments).get("feedbackContent"));
                result.success(FeedbackUtils.feedback(content));
                break;
            }
            default: {
                result.notImplemented();
            }
        }
    }

    /**
     * Pairs with the registerReceiver call in the constructor.
     */
    public void dispose() {
        context.unregisterReceiver(telephonyReceiver);
    }

    /**
     * When the headset proxy goes away, voice recognition is stopped on the old proxy first, since
     * its reference is lost after the assignment.
     */
    public void setHeadset(BluetoothHeadset headset) {
        if (headset == null && this.headset != null && device != null) {
            this.headset.stopVoiceRecognition(device);
        }
        this.headset = headset;
    }


    @Override
    public void feed(byte[] data, int size) {
        if (meetingState != MeetingState.RUNNING) {
            AppLogger.warn("AudioRecordManager", "invalid feed, meetingState: " + meetingState, LogLevel.RELEASE);
            return;
        }

        if (debugFileStream != null) {
            try {
                debugFileStream.write(data, 0, size);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Integer milliseconds for this chunk: a full 3200-byte read gives 3200 * 1000 / 32000 =
        // 100 ms, and 3000 bytes gives 93 ms.
        final int chunkDuration = data.length * 1000 / recordThread.getBytesPerSecond();
        short[] buffer = new short[data.length / 2];
        // Reads the bytes as little-endian 16-bit samples, so 3200 bytes become 1600 shorts.
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(buffer);

        mp3Encoder.encode(buffer, buffer.length, new LocalMp3CallBack() {
            @Override
            public void mp3CallBack(byte[] mp3Buffer, int size) {
                asrService.feed(mp3Buffer, size);
                // Each time the encoder hands back MP3 bytes, the size grows by those bytes and
                // the duration by this chunk's length.
                fileSize += size;
                duration += chunkDuration;
                if (asrService != null) {
                    asrService.setDuration(duration);
                }
                // The checks run on the thread that created this manager.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads duration when the posted task runs; for example, with maxDuration
                        // 3600000, stopMeeting is sent after 36000 full 100 ms chunks.
                        if (duration >= maxDuration) {
                            channel.invokeMethod(
                                    "stopMeeting",
                                    reasonParams(2),
                                    null);
                        } else {
                            syncTimeCallBack.updateTime(duration);
                        }
                    }
                });
            }
        });
    }

    /**
     * Capture loop with a fixed 3200-byte read buffer, which holds 100 ms of 16 kHz mono 16-bit
     * audio; each read is copied before being passed on.
     */
    private class RecordThread extends Thread {

        private final RecordThreadCallBack callback;
        private AudioRecord audioRecord;
        /**
         * recording is cleared from another thread by stopRecording to end the loop; running is
         * true for the whole of run and guards the join in stopRecording.
         */
        private volatile boolean recording = false;
        private volatile boolean running = false;

        private int sampleRate = 16000;
        private final int audioSource = MediaRecorder.AudioSource.MIC;
        private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        private final int channelConfig = AudioFormat.CHANNEL_IN_MONO;

        private int bytesPerSecond;
        private byte[] buffer = new byte[3200];
        /**
         * Counts leading all-silent chunks; once it reaches 10 the silence check stops.
         */
        private int silentChunks = 0;
        private boolean checkSilence = true;

        RecordThread(RecordThreadCallBack callback) {
            this.callback = callback;
            // 2 bytes per sample * 16000 Hz * 1 channel = 32000 bytes per second, used by feed to
            // turn chunk sizes into milliseconds.
            bytesPerSecond = 2 * sampleRate * (channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1);
        }

        /**
         * Logs only when the flag actually changes.
         */
        private void setRecording(boolean recording) {
            if (this.recording != recording) {
                this.recording = recording;
                AppLogger.info("AudioRecordManager", "AudioRecord setRecording: " + this.recording, LogLevel.RELEASE);
            }
        }

        @Override
        @SuppressLint("MissingPermission")
        public void run() {
            running = true;
            int len;
            String errText = null;
            AppLogger.debug("AudioRecordManager", "start record thread", LogLevel.RELEASE);

            // The last argument is the internal buffer size in bytes, 16000, which is half a
            // second of audio.
            audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, 16000);
            try {
                audioRecord.startRecording();
            } catch (Exception e) {
                errText = "start recording failure: " + e.getMessage();
            }
            // Catches a start that did not throw but left the recorder in a non-recording state.
            if (errText == null && audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                errText = "start recording failure: " + audioRecord.getRecordingState();
            }

            if (errText == null) {
                setRecording(true);
            }

            // Ends on a start error, when stopRecording clears recording, or on the first read
            // that returns zero or a negative code.
            while (errText == null && recording) {
                len = audioRecord.read(buffer, 0, buffer.length);
                if (len > 0) {
                    byte[] data = Arrays.copyOfRange(buffer, 0, len);
                    // drop the leading chunks until the first one that holds a non-silent sample
                    if (checkSilence && silentChunks < 10) {
                        int silenceLoc = 0;
                        while (silenceLoc < len) {
                            // Joins the low byte and the high byte into a signed sample; only
                            // values above zero end the scan, so negative samples count as silent.
                            if ((short) (data[silenceLoc + 1] << 8 | data[silenceLoc] & 0xff) > 0) {
                                break;
                            }
                            silenceLoc += 2;
                        }
                        AppLogger.info("AudioRecordManager", "check silenceLoc: " + silenceLoc + ", " + silentChunks, LogLevel.DEBUG);
                        if (silenceLoc == len) {
                            silentChunks += 1;
                            continue;
                        } else if (silenceLoc < len) {
                            silentChunks = 10;
                            continue;
                        }
                    }

                    // A chunk read after the recorder has left the recording state is not
                    // forwarded.
                    if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        callback.feed(data, len);
                    }
                } else {
                    AppLogger.debug("AudioRecordManager", "read data error, break: " + len, LogLevel.DEBUG);
                    break;
                }
            }

            AppLogger.error("AudioRecordManager", "record error" + errText, LogLevel.DEBUG);

            // Cleanup runs on every exit path; running is cleared last, after the recorder has
            // been released.
            try {
                audioRecord.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                setRecording(false);
                if (audioRecord != null) {
                    audioRecord.release();
                    audioRecord = null;
                }
                running = false;
            }
            AppLogger.debug("AudioRecordManager", "recorder end!", LogLevel.DEBUG);
        }

        public int getBytesPerSecond() {
            return bytesPerSecond;
        }

        /**
         * Does nothing if run is not active; otherwise it clears the flag and waits up to 30 s for
         * run to release the recorder.
         */
        public void stopRecording() {
            AppLogger.info("AudioRecordManager", "AudioRecord end begin, this.recording = " + this.recording, LogLevel.DEBUG);
            if (running) {
                setRecording(false);
                try {
                    this.join(30000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            AppLogger.info("AudioRecordManager", "AudioRecord end finish!!!", LogLevel.DEBUG);
        }
    }

    @Override
    public void off() {
        if (meetingState == MeetingState.PAUSE) {
            channel.invokeMethod(
                    "resumeMeeting",
                    reasonParams(1),
                    null);
        }
    }

    @Override
    public void onCall() {
        channel.invokeMethod(
                "pauseMeeting",
                reasonParams(1),
                null);
    }
}
