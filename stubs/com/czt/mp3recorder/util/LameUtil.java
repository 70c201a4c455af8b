/* Stand-in for AndroidMP3Recorder's LAME binding (com.czt.mp3recorder): MP3 encoding by jump3r, a Java port of LAME. */
package com.czt.mp3recorder.util;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

/**
 * The MP3 encoder (one at a time, as the native binding): init, encode PCM samples, flush, close. Encoding is
 * done by jump3r's LameEncoder from 16-bit samples; the output sample rate follows the input.
 */
public class LameUtil {
    private static LameEncoder encoder;
    private static int channels;

    public static synchronized void init(int inSamplerate, int inChannel, int outSamplerate, int outBitrate, int quality) {
        close();
        channels = inChannel == 2 ? 2 : 1;
        AudioFormat format = new AudioFormat(inSamplerate, 16, channels, true, false);
        encoder = new LameEncoder(format, outBitrate,
                channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO, quality, false);
    }

    /**
     * Encodes samples from bufferLeft (and bufferRight when stereo) into mp3buf; answers the bytes written.
     */
    public static synchronized int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        if (encoder == null) {
            return -1;
        }
        byte[] pcm = new byte[samples * 2 * channels];
        int k = 0;
        for (int i = 0; i < samples; i++) {
            short l = bufferLeft[i];
            pcm[k++] = (byte) l;
            pcm[k++] = (byte) (l >> 8);
            if (channels == 2) {
                short r = bufferRight[i];
                pcm[k++] = (byte) r;
                pcm[k++] = (byte) (r >> 8);
            }
        }
        return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
    }

    /**
     * Writes what the encoder still holds into mp3buf; answers the bytes written.
     */
    public static synchronized int flush(byte[] mp3buf) {
        return encoder == null ? -1 : encoder.encodeFinish(mp3buf);
    }

    public static synchronized void close() {
        if (encoder != null) {
            encoder.close();
            encoder = null;
        }
    }
}
