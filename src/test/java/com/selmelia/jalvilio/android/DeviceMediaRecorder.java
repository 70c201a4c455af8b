package com.selmelia.jalvilio.android;

import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The device's MediaRecorder for the start driver, in place of Robolectric's ShadowMediaRecorder (which writes no
 * file): from start() to stop() it hears the microphone (an AudioRecord, whose source the driver's {@code mic on|off}
 * sets) every 20 ms on the device's clock, and at stop() writes the file the app set with setOutputFile. AMR_NB gives
 * an AMR file of 20 ms frames: there is no speech coder here, so a frame that hears a voice is a 12.2 kbit/s frame
 * with empty bits and a quiet one a NO_DATA frame. Another format (MPEG-4 or 3GPP, with or without a video source)
 * gives a file with the heard 8 kHz samples in its media data and the recording's length in its movie header (no
 * tracks: no encoder either). A media retriever reads the file's length (METADATA_KEY_DURATION), as a device's does,
 * and, from the camera, its first frame (a plain picture).
 * getMaxAmplitude answers the loudest sample heard since the last call.
 */
@Implements(MediaRecorder.class)
public class DeviceMediaRecorder extends ShadowMediaRecorder {
    /** an AMR-NB frame's bytes after its header byte, by frame type */
    private static final int[] AMR_SIZES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

    private AudioRecord mic;
    private long heard;
    private int peak;
    /** the 20 ms frames heard */
    private int frames;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    @Implementation
    @Override
    protected void start() {
        super.start();
        mic = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 3200);
        mic.startRecording();
        heard = SystemClock.uptimeMillis();
        frames = 0;
        data.reset();
    }

    @Implementation
    protected int getMaxAmplitude() {
        hear();
        int p = peak;
        peak = 0;
        return p;
    }

    @Implementation
    @Override
    protected void stop() {
        if (mic == null) {
            throw new IllegalStateException("stop called in an invalid state");
        }
        hear();
        mic.release();
        mic = null;
        boolean amr = getOutputFormat() == MediaRecorder.OutputFormat.AMR_NB;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(getOutputPath()))) {
            if (amr) {
                out.writeBytes("#!AMR\n");
                data.writeTo(out);
            } else {
                out.writeInt(16);
                out.writeBytes(getOutputFormat() == MediaRecorder.OutputFormat.THREE_GPP ? "ftyp3gp4" : "ftypisom");
                out.writeInt(0);
                out.writeInt(8 + data.size());
                out.writeBytes("mdat");
                data.writeTo(out);
                out.writeInt(8 + 108);
                out.writeBytes("moov");
                out.writeInt(108);
                out.writeBytes("mvhd");
                out.write(new byte[12]); // version 0, flags, creation and modification times
                out.writeInt(1000); // time scale: ms
                out.writeInt(frames * 20); // length in ms
                out.writeInt(0x10000); // rate 1.0
                out.writeShort(0x100); // volume 1.0
                out.write(new byte[10]);
                for (int m : new int[] {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) {
                    out.writeInt(m); // the unity matrix
                }
                out.write(new byte[24]);
                out.writeInt(1); // next track id
            }
        } catch (IOException e) {
            throw new RuntimeException("stop failed.", e);
        }
        ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(frames * 20));
        if (getVideoSource() == MediaRecorder.VideoSource.CAMERA) {
            ShadowMediaMetadataRetriever.addFrame(getOutputPath(), 0, DeviceMediaStore.picture(Color.rgb(205, 92, 92)));
        }
        super.stop();
    }

    /** What the microphone heard from the last 20 ms frame on to now, as frames of the output format */
    private void hear() {
        short[] frame = new short[160];
        for (long now = SystemClock.uptimeMillis(); mic != null && heard + 20 <= now; heard += 20, frames++) {
            mic.read(frame, 0, frame.length);
            int p = 0;
            for (short s : frame) {
                p = Math.max(p, Math.abs(s));
                if (getOutputFormat() != MediaRecorder.OutputFormat.AMR_NB) {
                    data.write(s >> 8);
                    data.write(s);
                }
            }
            peak = Math.max(peak, p);
            if (getOutputFormat() == MediaRecorder.OutputFormat.AMR_NB) {
                int type = p > 0 ? 7 : 15;
                data.write(type << 3 | 4);
                data.write(new byte[AMR_SIZES[type]], 0, AMR_SIZES[type]);
            }
        }
    }

    /**
     * The length in ms of an AMR-NB file (its 20 ms frames) or an MPEG-4 or 3GPP one (its movie header's), as a player
     * reads it; -1, with the stream (one that marks) back at its start, for another kind.
     */
    static int length(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        stream.mark(8);
        String head = new String(in.readNBytes(8), StandardCharsets.ISO_8859_1);
        stream.reset();
        if (head.startsWith("#!AMR\n")) {
            in.skipNBytes(6);
            int frames = 0;
            for (int b = in.read(); b >= 0; b = in.read(), frames++) {
                in.readNBytes(AMR_SIZES[b >> 3 & 15]);
            }
            return frames * 20;
        }
        if (!head.startsWith("ftyp", 4)) {
            return -1;
        }
        while (true) { // the boxes, into moov, to its mvhd
            long size = in.readInt() & 0xffffffffL;
            String type = new String(in.readNBytes(4), StandardCharsets.ISO_8859_1);
            if (type.equals("mvhd")) {
                boolean v1 = in.readInt() >>> 24 == 1;
                in.skipNBytes(v1 ? 16 : 8);
                long scale = in.readInt() & 0xffffffffL;
                long units = v1 ? in.readLong() : in.readInt() & 0xffffffffL;
                return (int) (units * 1000 / scale);
            } else if (!type.equals("moov")) {
                in.skipNBytes(size - 8);
            }
        }
    }
}
