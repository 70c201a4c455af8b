/*
 * Mixes a list of audio fragments onto a dry-sound track and encodes the result as MP3, with every
 * fragment and the decoded track read as raw 16-bit samples. decodeDrySoundFile stores its
 * arguments in fields and, on a worker thread, has DecodeEngine turn the dry-sound MP3 into a PCM
 * file. PrivateDecodeOperate then starts composeSecondAudio on a second worker. That method walks
 * the fragments in list order: it copies the scaled dry sound for any gap before a fragment, mixes
 * the fragment over the dry sound, then copies the rest. The dry-sound stream is shared by all
 * three writers, so its read position serves as the timeline. Progress, success and failure are
 * posted to the main looper.
 */
package com.Tool.Function;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.Tool.Global.Variable;
import com.czt.mp3recorder.util.LameUtil;
import com.ixnevel.corelib.entity.ComposeEntity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import zty.composeaudio.Tool.Decode.DecodeEngine;
import zty.composeaudio.Tool.Interface.ComposeAudioCallback;
import zty.composeaudio.Tool.Interface.DecodeOperateInterface;

/**
 * Each run's parameters live in instance fields that the worker threads read, so a second call on
 * the same instance overwrites them.
 */
public class ComposeVideoManager {
    private static final String TAG = "ComposeVideoManager";

    private Handler mUpdateHandler;
    private ComposeAudioCallback mComposeAudioCallback;

    private String mDrySoundPathMP3;
    private String mDrySoundPathPCM;

    private float mDrySoundWeight;

    private List<ComposeEntity> mFragmentVideoPaths;
    private float mFragmentWeight;
    private String mComposePath;

    /**
     * Running total passed to updateComposeProgress; it is only changed inside runnables posted to
     * the main thread.
     */
    private int mComposeProgress = 0;

    public void decodeDrySoundFile(List<ComposeEntity> fragmentVideoPaths,
                                   String drySoundPathMP3,
                                   String composePath,
                                   ComposeAudioCallback composeAudioCallback) {
        // Weights of 1.0 leave fragment and dry-sound samples at their original level before
        // mixing.
        this.decodeDrySoundFile(fragmentVideoPaths, drySoundPathMP3, composePath, 1.0f, 1.0f, composeAudioCallback);
    }

    public void decodeDrySoundFile(List<ComposeEntity> fragmentVideoPaths,
                                   String drySoundPathMP3,
                                   String composePath,
                                   float fragmentWeight,
                                   float drySoundWeight,
                                   ComposeAudioCallback composeAudioCallback) {
        // The test looks for "mp3" anywhere in the path, not only as the extension.
        if (!drySoundPathMP3.contains("mp3")) {
            throw new RuntimeException("目前只支持MP3编解码");
        }

        this.mDrySoundPathMP3 = drySoundPathMP3;
        // replaceAll swaps every occurrence, so "/mp3/a.mp3" becomes "/pcm/a.pcm", which is where
        // the decoder writes and composeSecondAudio reads.
        this.mDrySoundPathPCM = mDrySoundPathMP3.replaceAll("mp3", "pcm");

        this.mFragmentVideoPaths = fragmentVideoPaths;
        this.mComposePath = composePath;

        this.mFragmentWeight = fragmentWeight;
        this.mDrySoundWeight = drySoundWeight;

        this.mComposeAudioCallback = composeAudioCallback;

        // The progress and result helpers do nothing while this handler is null, so calls made
        // before this point are silently dropped.
        mUpdateHandler = new Handler(Looper.getMainLooper());

        new Thread() {
            @Override
            public void run() {
                // First 5 points of progress; decodeSuccess adds the second 5.
                composeAudioUpdateComposeProgress(5);
                //解码干声音频为PCM
                DecodeEngine.getInstance().beginDecodeMusicFile(mDrySoundPathMP3, mDrySoundPathPCM, 0, 10 * 1000 + 2, new PrivateDecodeOperate());
            }
        }.start();
    }

    private class PrivateDecodeOperate implements DecodeOperateInterface {
        @Override
        public void updateDecodeProgress(int decodeProgress) {
            Log.w(TAG, "PrivateDecodeOperate:" + decodeProgress);
        }

        @Override
        public void decodeSuccess() {
            // The composition then runs on its own worker thread, using the fields stored by
            // decodeDrySoundFile.
            composeAudioUpdateComposeProgress(5);
            new Thread() {
                @Override
                public void run() {
                    composeSecondAudio(mFragmentVideoPaths, mDrySoundPathPCM, mComposePath, mFragmentWeight, mDrySoundWeight);
                }
            }.start();
        }

        @Override
        public void decodeFail() {
            // A failed decode only reports the failure; composition is never started.
            composeAudioComposeFail();
            Log.w(TAG, "PrivateDecodeOperate");
        }

    }

    //合成音频
    private void composeSecondAudio(List<ComposeEntity> fragmentVideoPath, String drySoundPath, String composePath, float fragmentWeight, float drySoundWeight) {
        FileFunction.IsFileExists(drySoundPath);
        FileFunction.IsFileExists(composePath);

        //input stream and output stream
        FileInputStream drySoundStream = FileFunction.GetFileInputStreamFromFile(drySoundPath);
        FileOutputStream composeStream = FileFunction.GetFileOutputStreamFromFile(composePath);

        // LameUtil holds one encoder at a time; it is opened here and flushed and closed in
        // writeDrySoundCloseoutAudio, so every write in between goes into one MP3 stream.
        LameUtil.init(16000, 1, 16000, 128, 7);

        // Keeps 10 points back for the closeout step. If 10 points are counted when this runs, 80
        // remain; with 3 fragments each gets 26, and 5+5+78+10 gives a final total of 98 because
        // of integer division.
        int surplusProgress = surplusComposeProgress() - 10;
        int eachComposeProgress = fragmentVideoPath.size() == 0 ? 80 : surplusProgress / fragmentVideoPath.size();

        //已经达到的时间偏移量
        double lastEndOffset = 0;
        // Each fragment starts where the last one left the dry-sound stream. A fragment whose
        // start is not after the previous end gets no gap, so the list is taken to be in time
        // order.
        for (int i = 0; i < fragmentVideoPath.size(); i++) {
            ComposeEntity compose = fragmentVideoPath.get(i);
            String fragmentPath = compose.path;
            double startOffset = compose.startOffset;
            double endOffset = compose.endOffset;

            if (i == 0) {
                //如果片段的第一个着是从第0秒开始则不需要写背景音频，直接打开
                if (startOffset > 0) {
                    writeBackgroundAudio(drySoundStream, composeStream, calculationOffset(0), calculationOffset(startOffset), drySoundWeight);
                }
                //合成片段音频
                writeComposeAudio(fragmentPath, drySoundStream, composeStream, fragmentWeight, drySoundWeight);
            } else {
                //判断与上一个片段之间是否有间隙
                if (lastEndOffset < startOffset) {
                    //有间隙则需要先提取背景音频
                    writeBackgroundAudio(drySoundStream, composeStream, calculationOffset(lastEndOffset), calculationOffset(startOffset), drySoundWeight);
                }
                //合成片段音频
                writeComposeAudio(fragmentPath, drySoundStream, composeStream, fragmentWeight, drySoundWeight);
            }
            // Offsets stay in seconds here and are only turned into byte counts when a gap is
            // written.
            lastEndOffset = endOffset;

            composeAudioUpdateComposeProgress(eachComposeProgress);
        }

        //将剩余的音频写入
        writeDrySoundCloseoutAudio(drySoundStream, composeStream, drySoundWeight);
        composeAudioComposeSuccess();
    }

    private void writeBackgroundAudio(FileInputStream drySoundStream, FileOutputStream composeStream, int startOffset, int endOffset, float drySoundWeight) {
        // The dry sound is read in 1024-byte chunks, which gives at most 512 samples per encode
        // call.
        byte[] bufferRead = new byte[1024];
        byte[] bufferWrite = new byte[8480];

        short[] outputBuffer = new short[512];

        boolean flag = false;
        int byteIndex;
        int shortIndex = 0;
        int n, o;
        while (!flag) {
            // startOffset counts bytes consumed from the dry stream during this gap, starting at
            // the gap's byte offset.
            if (startOffset < endOffset) {
                int drySoundReadNumber;
                try {
                    drySoundReadNumber = drySoundStream.read(bufferRead);
                    shortIndex = drySoundReadNumber / 2;
                    for (n = 0; n < shortIndex; n++) {
                        byteIndex = n * 2;
                        short drySoundShort = CommonFunction.GetShort(bufferRead[byteIndex], bufferRead[byteIndex + 1], Variable.isBigEnding);
                        // The int-to-short cast keeps only the low 16 bits, so a weighted value
                        // outside the short range wraps instead of clipping.
                        int drySoundInt = (int) (drySoundShort * drySoundWeight);
                        short drySoundShortResult = (short) (drySoundInt);
                        outputBuffer[n] = drySoundShortResult;
                    }
                } catch (IOException e) {
                    composeAudioComposeFail();
                    Log.w(TAG, "writeBackgroundAudio: " + e.getLocalizedMessage());
                    break;
                }
                // For a 1-second gap from 0 (32000 bytes), the 32nd read reaches 32768, which ends
                // the loop; only the first 31 chunks (15872 samples) are encoded, but all 32768
                // bytes are gone from the stream.
                startOffset += drySoundReadNumber;

                //读到结尾或达到结束偏移量时停止，最后一块不写入
                if (drySoundReadNumber < 0 || startOffset >= endOffset) {
                    break;
                }
            }

            if (shortIndex > 0) {
                try {
                    // The same sample buffer is passed as both channel arguments.
                    o = LameUtil.encode(outputBuffer, outputBuffer, shortIndex, bufferWrite);
                    if (o > 0) {
                        composeStream.write(bufferWrite, 0, o);
                    }
                } catch (IOException e) {
                    composeAudioComposeFail();
                    Log.w(TAG, "writeBackgroundAudio: " + e.getLocalizedMessage());
                }
            }
        }
        Log.w(TAG, "writeBackgroundAudio");
    }

    private void writeComposeAudio(String fragmentPath, FileInputStream drySoundStream, FileOutputStream composeStream, float fragmentWeight, float drySoundWeight) {
        byte[] fragmentBufferRead = new byte[1024];
        byte[] drySoundBufferRead = new byte[1024];
        byte[] bufferWrite = new byte[8480];

        short[] outputBuffer = new short[512];

        FileInputStream fragmentStream = FileFunction.GetFileInputStreamFromFile(fragmentPath);

        boolean flag = false;
        int n;
        int tay = 0;
        int p, q;
        while (!flag) {
            int fragmentReadNumber = 0;
            try {
                // Each iteration reads one chunk of the fragment and one of the dry sound, so the
                // dry stream moves forward by as much as the fragment lasts.
                fragmentReadNumber = fragmentStream.read(fragmentBufferRead);

                drySoundStream.read(drySoundBufferRead);

                //一开始需要抛弃两个写入
                if (tay <= 1) {
                    // The first two chunk pairs (2048 bytes of each stream) are read and thrown
                    // away without being encoded.
                    tay++;
                    continue;
                }

                // At end of stream the read count is -1, and -1 / 2 is 0 in Java, so nothing is
                // encoded and the loop ends after this pass.
                if (fragmentReadNumber < 0) {
                    flag = true;
                }

                int shortCount = fragmentReadNumber / 2;
                for (n = 0; n < shortCount; n++) {
                    p = n * 2;
                    q = n * 2 + 1;
                    // Each output sample is built from the same byte pair in both buffers,
                    // weighted by fragmentWeight and drySoundWeight respectively.
                    short resultShort = CommonFunction.WeightShort(fragmentBufferRead[p], fragmentBufferRead[q], drySoundBufferRead[p], drySoundBufferRead[q], fragmentWeight, drySoundWeight, Variable.isBigEnding);
                    outputBuffer[n] = resultShort;
                }

                if (shortCount > 0) {
                    int byteCount = LameUtil.encode(outputBuffer, outputBuffer, shortCount, bufferWrite);
                    if (byteCount > 0) {
                        composeStream.write(bufferWrite, 0, byteCount);
                    }

                }
            } catch (IOException e) {
                composeAudioComposeFail();
                Log.w(TAG, "writeComposeAudio: " + e.getLocalizedMessage());
                break;
            }
        }
        Log.w(TAG, "writeComposeAudio");
    }

    private void writeDrySoundCloseoutAudio(FileInputStream drySoundStream, FileOutputStream composeStream, float drySoundWeight) {
        byte[] bufferRead = new byte[1024];
        byte[] bufferWrite = new byte[8480];

        short[] outputBuffer = new short[512];

        boolean flag = false;
        int byteIndex;
        int shortIndex = 0;
        int n, o;
        while (!flag) {
            try {
                // Copies whatever dry sound is left after the last fragment, scaled by
                // drySoundWeight, until the stream reports end of file.
                int drySoundReadNumber = drySoundStream.read(bufferRead);
                if (drySoundReadNumber < 0) {
                    flag = true;
                }

                shortIndex = drySoundReadNumber / 2;
                for (n = 0; n < shortIndex; n++) {
                    byteIndex = n * 2;
                    short drySoundShort = CommonFunction.GetShort(bufferRead[byteIndex], bufferRead[byteIndex + 1], Variable.isBigEnding);
                    int drySoundInt = (int) (drySoundShort * drySoundWeight);
                    short drySoundShortResult = (short) (drySoundInt);
                    outputBuffer[n] = drySoundShortResult;
                }

                if (shortIndex > 0) {
                    o = LameUtil.encode(outputBuffer, outputBuffer, shortIndex, bufferWrite);
                    if (o > 0) {
                        composeStream.write(bufferWrite, 0, o);
                    }
                }
            } catch (IOException e) {
                composeAudioComposeFail();
                Log.w(TAG, "writeDrySoundCloseoutAudio: " + e.getLocalizedMessage());
                break;
            }
        }

        // Final 10 points, matching the amount held back in composeSecondAudio.
        composeAudioUpdateComposeProgress(10);
        try {
            // Flush writes out the MP3 frames the encoder still holds in its buffer; without it
            // the tail of the audio would be lost.
            int flushResult = LameUtil.flush(bufferWrite);
            if (flushResult > 0) {
                composeStream.write(bufferWrite, 0, flushResult);
            }
        } catch (Exception e) {
            composeAudioComposeFail();
            Log.w(TAG, "LameUtil异常" + e);
        } finally {
            try {
                composeStream.close();
            } catch (Exception e) {
                Log.w(TAG, "关闭合成输出音频流异常" + e);
            }
            // Runs in finally so the encoder is released even if the flush or write throws.
            LameUtil.close();
        }
        Log.w(TAG, "writeDrySoundCloseoutAudio");
    }

    private int calculationOffset(double offset) {
        // Converts seconds to a byte offset in 16-bit PCM at 16000 samples per second; the 2/2
        // factor is 1. For example, 1.5 s gives 1.5 × 32000 = 48000 bytes, truncated to an int.
        return (int) (offset * ((double) 2 / 2) * ((double) 16000 * 2));
    }

    private void composeAudioUpdateComposeProgress(final int progress) {
        if (mUpdateHandler != null) {
            mUpdateHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.w("secondAudioByteBuffer", "-- composeProgress: " + progress);
                    if (mComposeAudioCallback != null) {
                        // The compound assignment adds this step and passes the running total, so
                        // callers see cumulative progress, not the increment.
                        mComposeAudioCallback.updateComposeProgress(mComposeProgress += progress);
                    }
                }
            });
        }
    }

    /**
     * Posted at the end of composeSecondAudio and reports mComposePath as the result.
     */
    private void composeAudioComposeSuccess() {
        if (mUpdateHandler != null) {
            mUpdateHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mComposeAudioCallback != null) {
                        mComposeAudioCallback.composeSuccess(mComposePath);
                    }
                }
            });
        }
    }

    private void composeAudioComposeFail() {
        if (mUpdateHandler != null) {
            mUpdateHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mComposeAudioCallback != null) {
                        mComposeAudioCallback.composeFail();
                    }
                }
            });
        }
    }

    private int surplusComposeProgress() {
        // Reads the total as of the last posted update already run on the main thread.
        return 100 - mComposeProgress;
    }
}
