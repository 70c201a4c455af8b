/* Stand-in for the ComposeAudio library (zty.composeaudio, com.Tool): decodes an MP3 file to PCM with JLayer (javazoom). */
package zty.composeaudio.Tool.Decode;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;
import zty.composeaudio.Tool.Interface.DecodeOperateInterface;

/**
 * Decodes music files. The MP3 is decoded by JLayer; the PCM written is 16-bit little-endian, mono (channels
 * averaged) at {@value #SAMPLE_RATE} Hz (resampled linearly), the format the composer mixes and encodes.
 */
public class DecodeEngine {
    private static final String TAG = "DecodeEngine";
    public static final int SAMPLE_RATE = 16000;

    private static DecodeEngine instance;

    public static synchronized DecodeEngine getInstance() {
        if (instance == null) {
            instance = new DecodeEngine();
        }
        return instance;
    }

    /**
     * Decodes the part of musicFileUrl from startSecond to endSecond into the PCM file decodeFileUrl, telling
     * the progress (percent of the file read) and then decodeSuccess, or decodeFail. Runs on the calling thread.
     */
    public void beginDecodeMusicFile(String musicFileUrl, String decodeFileUrl, int startSecond, int endSecond,
                                     DecodeOperateInterface decodeOperateInterface) {
        File music = new File(musicFileUrl);
        if (!music.isFile() || endSecond <= startSecond) {
            decodeOperateInterface.decodeFail();
            return;
        }
        long fileLength = Math.max(1, music.length());
        CountingStream counting = null;
        Bitstream bitstream = null;
        File target = new File(decodeFileUrl);
        File dir = target.getParentFile();
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
            counting = new CountingStream(new FileInputStream(music));
            bitstream = new Bitstream(new BufferedInputStream(counting));
            Decoder decoder = new Decoder();
            double startMs = startSecond * 1000.0;
            double endMs = endSecond * 1000.0;
            double timeMs = 0;
            double resamplePos = 0;
            int lastProgress = -1;
            Header header;
            while ((header = bitstream.readFrame()) != null && timeMs < endMs) {
                SampleBuffer buffer = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                int channels = buffer.getChannelCount();
                int rate = buffer.getSampleFrequency();
                short[] samples = buffer.getBuffer();
                int frames = buffer.getBufferLength() / channels;
                double frameMs = frames * 1000.0 / rate;
                if (timeMs + frameMs > startMs) {
                    double step = (double) rate / SAMPLE_RATE;
                    while (resamplePos < frames) {
                        int i = (int) resamplePos;
                        double frac = resamplePos - i;
                        double a = mono(samples, i, channels);
                        double b = i + 1 < frames ? mono(samples, i + 1, channels) : a;
                        double ms = timeMs + resamplePos * 1000.0 / rate;
                        if (ms >= startMs && ms < endMs) {
                            int v = (int) Math.round(a + (b - a) * frac);
                            out.write(v & 0xff);
                            out.write((v >> 8) & 0xff);
                        }
                        resamplePos += step;
                    }
                    resamplePos -= frames;
                }
                timeMs += frameMs;
                bitstream.closeFrame();
                int progress = (int) (counting.count * 100 / fileLength);
                if (progress != lastProgress) {
                    lastProgress = progress;
                    decodeOperateInterface.updateDecodeProgress(progress);
                }
            }
        } catch (IOException | BitstreamException | DecoderException | RuntimeException e) {
            Log.w(TAG, "decode " + musicFileUrl + " failed: " + e);
            closeQuietly(bitstream);
            decodeOperateInterface.decodeFail();
            return;
        }
        closeQuietly(bitstream);
        decodeOperateInterface.decodeSuccess();
    }

    private static double mono(short[] samples, int frame, int channels) {
        int sum = 0;
        for (int c = 0; c < channels; c++) {
            sum += samples[frame * channels + c];
        }
        return (double) sum / channels;
    }

    private static void closeQuietly(Bitstream bitstream) {
        if (bitstream != null) {
            try {
                bitstream.close();
            } catch (BitstreamException e) {
                Log.w(TAG, "close: " + e);
            }
        }
    }

    /** Counts the bytes read, for the progress. */
    private static final class CountingStream extends FilterInputStream {
        long count;

        CountingStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b >= 0) {
                count++;
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            if (n > 0) {
                count += n;
            }
            return n;
        }
    }
}
