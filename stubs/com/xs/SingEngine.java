/* Stand-in for the SingSound speech-scoring SDK (com.xs): records from the microphone and scores how much of the reference text was voiced. */
package com.xs;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.constraint.CoreProvideTypeEnum;
import com.constraint.ResultBody;
import com.xs.impl.OnEndCallback;
import com.xs.utils.AiUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The speech-scoring engine. There is no SingSound service here, so the engine scores on the device, and only
 * what it can measure: start() records 16 kHz mono 16-bit audio from the microphone into
 * {@code <wav path>/<tokenId>.wav}; stop() ends the recording and scores it against the request's refText.
 * <p>
 * Scoring: the text is split into words (a Chinese character counts as a word); reading takes
 * {@value #MS_PER_WORD} ms per word. The audio is cut into 20 ms frames and a frame is voiced when its loudness
 * (RMS) reaches {@value #VOICED_RMS}. The share of the words read is the voiced time over the reading time (at
 * most 1); that many words, from the start, score the full rank, the rest 0. overall, pronunciation and
 * integrity are that share of the rank; fluency loses 10 points for each pause of {@value #LONG_PAUSE_MS} ms or
 * more between voiced frames. With no voiced audio (nothing recorded, or silence) everything scores 0. Nothing
 * is said about how well words were pronounced.
 * <p>
 * Callbacks come on the engine's own thread. A request ends with onEnd: the OnEndCallback when one is set, else
 * ResultListener.onEnd(code, message); code 0 after a result, else one of the ERROR_ codes.
 */
public class SingEngine extends BaseSingEngine {
    public static final int ERROR_NOT_READY = 70001;
    public static final int ERROR_BAD_REQUEST = 70002;
    public static final int ERROR_RECORDER = 70003;
    public static final int ERROR_AUDIO_FILE = 70004;

    static final int SAMPLE_RATE = 16000;
    static final int MS_PER_WORD = 400;
    static final int VOICED_RMS = 500;
    static final int LONG_PAUSE_MS = 600;
    /** Recording stops by itself after five minutes (onRecordLengthOut). */
    static final long MAX_RECORD_MS = 5 * 60 * 1000;
    private static final int FRAME_SAMPLES = SAMPLE_RATE / 50;
    private static final Pattern WORD = Pattern.compile("[\\p{IsHan}]|[\\p{L}\\p{N}]+(?:['’][\\p{L}]+)*");

    private final Context context;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private ResultListener listener;
    private OnEndCallback onEndCallback;
    private CoreProvideTypeEnum serverType = CoreProvideTypeEnum.CLOUD;
    private String serverAPI;
    private int serverTimeout;
    private boolean openVad;
    private JSONObject newCfg;
    private JSONObject startCfg;
    private String wavPath;
    private volatile boolean ready;

    private volatile Recording recording;
    private String lastWavFile;
    private MediaPlayer player;

    private SingEngine(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SingEngine newInstance(Context context) {
        return new SingEngine(context);
    }

    public static String getWavDefaultPath(Context context) {
        return AiUtil.externalFilesDir(context) + "/record/";
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void setOnEndCallback(OnEndCallback onEndCallback) {
        this.onEndCallback = onEndCallback;
    }

    public void setServerType(CoreProvideTypeEnum type) {
        this.serverType = type;
    }

    public void setServerType(String type) {
        for (CoreProvideTypeEnum value : CoreProvideTypeEnum.values()) {
            if (value.getValue().equalsIgnoreCase(type)) {
                this.serverType = value;
            }
        }
    }

    public void setServerAPI(String serverAPI) {
        this.serverAPI = serverAPI;
    }

    public void setServerTimeout(int seconds) {
        this.serverTimeout = seconds;
    }

    public void setOpenVad(boolean open, String vadResource) {
        this.openVad = open;
    }

    public JSONObject buildInitJson(String appKey, String secretKey) throws JSONException {
        JSONObject cfg = new JSONObject();
        cfg.put("appKey", appKey);
        cfg.put("secretKey", secretKey);
        cfg.put("provideType", serverType.getValue());
        if (serverAPI != null) {
            cfg.put("server", serverAPI);
        }
        return cfg;
    }

    public void setNewCfg(JSONObject cfg) {
        this.newCfg = cfg;
    }

    /**
     * Makes the engine from the init config; the listener is told onReady, or onEnd(ERROR_NOT_READY) when there
     * is no config with an app key and secret.
     */
    public void newEngine() {
        if (newCfg == null || newCfg.optString("appKey").isEmpty() || newCfg.optString("secretKey").isEmpty()) {
            end(ERROR_NOT_READY, "no init config with appKey and secretKey", "");
            return;
        }
        ready = true;
        if (listener != null) {
            listener.onReady();
        }
    }

    public JSONObject buildStartJson(String userId, JSONObject request) throws JSONException {
        JSONObject app = new JSONObject();
        app.put("userId", userId);
        JSONObject cfg = new JSONObject();
        cfg.put("coreProvideType", serverType.getValue());
        cfg.put("app", app);
        cfg.put("request", request);
        return cfg;
    }

    public void setStartCfg(JSONObject cfg) {
        this.startCfg = cfg;
    }

    public void setWavPath(String path) {
        this.wavPath = path;
    }

    public String getWavPath() {
        return wavPath;
    }

    /**
     * Starts recording for the request set with setStartCfg.
     */
    public void start() {
        final String tokenId = UUID.randomUUID().toString().replace("-", "");
        if (!ready) {
            post(() -> end(ERROR_NOT_READY, "engine not made (newEngine)", tokenId));
            return;
        }
        JSONObject request = startCfg == null ? null : startCfg.optJSONObject("request");
        if (request == null || request.optString("refText").trim().isEmpty() || request.optString("coreType").isEmpty()) {
            post(() -> end(ERROR_BAD_REQUEST, "start config needs request.coreType and request.refText", tokenId));
            return;
        }
        cancel();
        String base = wavPath == null || wavPath.isEmpty() ? getWavDefaultPath(context) : wavPath;
        File wav = base.endsWith(".wav") ? new File(base) : new File(base, tokenId + ".wav");
        final Recording r = new Recording(tokenId, request, wav);
        recording = r;
        post(() -> r.run());
    }

    /**
     * Ends the recording and scores it.
     */
    public void stop() {
        Recording r = recording;
        if (r != null) {
            r.stopRequested = true;
        }
    }

    /**
     * Ends the recording without a result.
     */
    public void cancel() {
        Recording r = recording;
        if (r != null) {
            r.cancelled = true;
            r.stopRequested = true;
            recording = null;
        }
    }

    /**
     * Plays the last recording; the listener is told onPlayCompeleted at its end.
     */
    public void playback() {
        stopPlayBack();
        if (lastWavFile == null || !new File(lastWavFile).isFile()) {
            if (listener != null) {
                listener.onPlayCompeleted();
            }
            return;
        }
        try {
            MediaPlayer p = new MediaPlayer();
            p.setDataSource(lastWavFile);
            p.setOnCompletionListener(mp -> {
                stopPlayBack();
                if (listener != null) {
                    listener.onPlayCompeleted();
                }
            });
            p.prepare();
            p.start();
            player = p;
        } catch (IOException | RuntimeException e) {
            stopPlayBack();
            if (listener != null) {
                listener.onPlayCompeleted();
            }
        }
    }

    public void stopPlayBack() {
        MediaPlayer p = player;
        player = null;
        if (p != null) {
            try {
                p.stop();
            } catch (IllegalStateException e) {
                // not started
            }
            p.release();
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void post(Runnable task) {
        worker.execute(task);
    }

    private void end(int code, String message, String tokenId) {
        if (onEndCallback != null) {
            onEndCallback.onEnd(new ResultBody(code, message, tokenId));
        } else if (listener != null) {
            listener.onEnd(code, message);
        }
    }

    /**
     * One recording: records until stopped, writes the wav file, then scores it (unless cancelled).
     */
    private class Recording implements Runnable {
        final String tokenId;
        final JSONObject request;
        final File wav;
        volatile boolean stopRequested;
        volatile boolean cancelled;

        Recording(String tokenId, JSONObject request, File wav) {
            this.tokenId = tokenId;
            this.request = request;
            this.wav = wav;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            AudioRecord recorder;
            try {
                int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(min, FRAME_SAMPLES * 2 * 10));
                recorder.startRecording();
            } catch (RuntimeException e) {
                end(ERROR_RECORDER, "microphone not available: " + e.getMessage(), tokenId);
                return;
            }
            if (listener != null) {
                listener.onBegin();
            }
            short[] samples = new short[SAMPLE_RATE * 10];
            int count = 0;
            short[] buffer = new short[FRAME_SAMPLES];
            byte[] bytes = new byte[FRAME_SAMPLES * 2];
            long begun = System.currentTimeMillis();
            while (!stopRequested) {
                long elapsed = System.currentTimeMillis() - begun;
                if (elapsed >= MAX_RECORD_MS) {
                    if (listener != null) {
                        listener.onRecordLengthOut();
                    }
                    break;
                }
                // Reads keep to real time: a recorder that answers at once (no device) gets no more
                // audio than the time that has passed.
                if (count >= elapsed * SAMPLE_RATE / 1000 + FRAME_SAMPLES) {
                    pause(10);
                    continue;
                }
                int n = recorder.read(buffer, 0, buffer.length);
                if (n < 0) {
                    break;
                }
                if (n == 0) {
                    pause(10);
                    continue;
                }
                if (count + n > samples.length) {
                    samples = Arrays.copyOf(samples, samples.length * 2);
                }
                long sum = 0;
                for (int i = 0; i < n; i++) {
                    samples[count++] = buffer[i];
                    sum += (long) buffer[i] * buffer[i];
                    bytes[2 * i] = (byte) buffer[i];
                    bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
                }
                if (listener != null) {
                    listener.onUpdateVolume((int) Math.min(100, Math.sqrt((double) sum / n) * 100 / 8000));
                    listener.onRecordingBuffer(bytes, n * 2);
                }
            }
            try {
                recorder.stop();
            } catch (IllegalStateException e) {
                // never started
            }
            recorder.release();
            if (cancelled) {
                return;
            }
            if (recording == this) {
                recording = null;
            }
            if (listener != null) {
                listener.onRecordStop();
            }
            short[] pcm = Arrays.copyOf(samples, count);
            try {
                writeWav(wav, pcm);
                lastWavFile = wav.getAbsolutePath();
            } catch (IOException e) {
                end(ERROR_AUDIO_FILE, "cannot write " + wav + ": " + e.getMessage(), tokenId);
                return;
            }
            JSONObject result;
            try {
                result = score(tokenId, request, pcm);
            } catch (JSONException e) {
                end(ERROR_BAD_REQUEST, e.getMessage(), tokenId);
                return;
            }
            if (listener != null) {
                listener.onResult(result);
            }
            end(0, "", tokenId);
        }
    }

    /**
     * The result of a request, from its refText and the recorded samples (see the class comment).
     */
    static JSONObject score(String tokenId, JSONObject request, short[] pcm) throws JSONException {
        String refText = request.optString("refText").trim();
        int rank = request.optInt("rank", 100);
        List<String> words = new ArrayList<>();
        Matcher m = WORD.matcher(refText);
        while (m.find()) {
            words.add(m.group());
        }

        int frames = pcm.length / FRAME_SAMPLES;
        int voicedFrames = 0;
        int longPauses = 0;
        int silentRun = 0;
        boolean seenVoice = false;
        for (int f = 0; f < frames; f++) {
            long sum = 0;
            for (int i = f * FRAME_SAMPLES; i < (f + 1) * FRAME_SAMPLES; i++) {
                sum += (long) pcm[i] * pcm[i];
            }
            boolean voiced = Math.sqrt((double) sum / FRAME_SAMPLES) >= VOICED_RMS;
            if (voiced) {
                if (seenVoice && silentRun * 20 >= LONG_PAUSE_MS) {
                    longPauses++;
                }
                seenVoice = true;
                voicedFrames++;
                silentRun = 0;
            } else {
                silentRun++;
            }
        }
        int wavetime = (int) ((long) pcm.length * 1000 / SAMPLE_RATE);
        int expectedMs = Math.max(1, words.size()) * MS_PER_WORD;
        double share = Math.min(1.0, voicedFrames * 20.0 / expectedMs);
        int wordsRead = voicedFrames == 0 ? 0 : (int) Math.round(share * words.size());

        JSONArray details = new JSONArray();
        for (int i = 0; i < words.size(); i++) {
            JSONObject d = new JSONObject();
            d.put("char", words.get(i));
            d.put("score", i < wordsRead ? rank : 0);
            details.put(d);
        }
        int overall = words.isEmpty() ? 0 : Math.round((float) rank * wordsRead / words.size());
        int fluency = voicedFrames == 0 ? 0 : Math.max(0, rank - 10 * longPauses * rank / 100);

        JSONObject result = new JSONObject();
        result.put("overall", overall);
        result.put("pronunciation", overall);
        result.put("integrity", overall);
        result.put("fluency", fluency);
        result.put("rank", rank);
        result.put("wavetime", wavetime);
        result.put("details", details);

        JSONObject json = new JSONObject();
        json.put("tokenId", tokenId);
        json.put("recordId", tokenId);
        json.put("refText", refText);
        json.put("coreType", request.optString("coreType").toLowerCase(Locale.ROOT));
        json.put("audioUrl", "");
        json.put("eof", 1);
        json.put("result", result);
        return json;
    }

    private static void writeWav(File file, short[] pcm) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        int dataLength = pcm.length * 2;
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(0);
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + dataLength));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataLength));
            byte[] bytes = new byte[dataLength];
            for (int i = 0; i < pcm.length; i++) {
                bytes[2 * i] = (byte) pcm[i];
                bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
            }
            out.write(bytes);
        }
    }
}
