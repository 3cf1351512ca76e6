/*
 * The constructor opens the output file and wires the encoder's modules before lame_init_params
 * fixes the settings; opening failures surface as UncheckedIOException. encode may run many times,
 * each call appending its MP3 bytes to the file and also passing them to the callback, and finish
 * then flushes, closes and uploads once. Write and close failures are logged and do not stop
 * encoding.
 */
package com.cynevan.aimt_plugin.managers;

import android.content.Context;

import com.cynevan.aimt_plugin.callback.LocalMp3CallBack;
import com.cynevan.aimt_plugin.services.OssService;
import com.ileja.base.logger.LogLevel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import base.log.util.AppLogger;
import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.MPGLib;

/** Encodes 16 kHz mono PCM to 32 kbit/s MP3 in one local file per objectId; finish() uploads it. */
public class Mp3Encoder {
    private final String objectId;
    private final File file;
    private final FileOutputStream out;
    private final Lame lame = new Lame();
    private final LameGlobalFlags flags;
    private OssService ossService;

    public Mp3Encoder(Context context, OssService ossService, String objectId) {
        this.ossService = ossService;
        this.objectId = objectId;
        file = new File(folder(context), objectId + ".mp3");
        try {
            // Append mode: a second encoder for the same objectId continues the file instead of
            // truncating it.
            out = new FileOutputStream(file, true);
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets presets = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version version = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        lame.setModules(ga, bs, presets, qupvt, qu, vbr, version, id3, mpg);
        bs.setModules(ga, mpg, version, vbr);
        id3.setModules(bs, version);
        presets.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(lame, bs, version);
        // lame_init_params must come after the flag settings, which it turns into the working
        // encoder state.
        flags = lame.lame_init();
        flags.num_channels = 1;
        flags.in_samplerate = 16000;
        flags.mode = MPEGMode.MONO;
        flags.brate = 32;
        flags.write_id3tag_automatic = false;
        lame.lame_init_params(flags);
    }

    /** The folder in the app's own storage that holds the meetings' MP3 files. */
    static File folder(Context context) {
        File folder = new File(context.getFilesDir(), "mp3");
        folder.mkdirs();
        return folder;
    }

    public void setOssService(OssService ossService) {
        this.ossService = ossService;
    }

    public String getObjectId() {
        return objectId;
    }

    /** Encodes size 16-bit samples; the callback gets the MP3 bytes that this call produced. */
    public void encode(short[] buffer, int size, LocalMp3CallBack callBack) {
        int[] pcm = new int[size];
        for (int i = 0; i < size; i++) {
            // Shifting by 16 puts each 16-bit sample in the top half of a 32-bit int, the range
            // the int encoder works in; 3000 becomes 196608000.
            pcm[i] = buffer[i] << 16;
        }
        // Worst-case output size of 1.25 bytes per sample plus 7200; 1600 samples need at most
        // 9200 bytes.
        byte[] mp3 = new byte[size * 5 / 4 + 7200];
        // With one channel the same array goes in as left and right; length is the count of bytes
        // produced, which can be 0 while frames are still buffered.
        int length = lame.lame_encode_buffer_int(flags, pcm, pcm, size, mp3, 0, mp3.length);
        write(mp3, length);
        callBack.mp3CallBack(mp3, length);
    }

    public void finish() {
        byte[] mp3 = new byte[7200];
        // The flush writes the frames still held inside the encoder; it has to come before
        // lame_close, and the file is closed before it is uploaded.
        write(mp3, lame.lame_encode_flush(flags, mp3, 0, mp3.length));
        lame.lame_close(flags);
        try {
            out.close();
        } catch (IOException e) {
            AppLogger.error("Mp3Encoder", "close failed: " + e, LogLevel.RELEASE);
        }
        ossService.upload(file);
    }

    private void write(byte[] mp3, int length) {
        try {
            out.write(mp3, 0, length);
        } catch (IOException e) {
            AppLogger.error("Mp3Encoder", "write failed: " + e, LogLevel.RELEASE);
        }
    }
}
