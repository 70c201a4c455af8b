/* Stand-in for AndroidAudioConverter (cafe.adriel.androidaudioconverter): it converts with an FFmpeg binary, which this host has not, so it fails as the library does then. */
package cafe.adriel.androidaudioconverter;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

/**
 * Converts audio files with FFmpeg. There is no FFmpeg for this host, so load reports a failure and every
 * conversion fails with the library's "FFmpeg not loaded" (after its checks of the arguments).
 */
public class AndroidAudioConverter {
    private static boolean loaded = false;

    private File audioFile;
    private AudioFormat format;
    private IConvertCallback callback;

    private AndroidAudioConverter() {
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static void load(Context context, ILoadCallback callback) {
        loaded = false;
        callback.onFailure(new Exception("FFmpeg is not supported by this device"));
    }

    public static AndroidAudioConverter with(Context context) {
        return new AndroidAudioConverter();
    }

    public AndroidAudioConverter setFile(File file) {
        this.audioFile = file;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    public void convert() {
        if (!isLoaded()) {
            callback.onFailure(new Exception("FFmpeg not loaded"));
            return;
        }
        if (audioFile == null || !audioFile.exists()) {
            callback.onFailure(new IOException("File not exists"));
            return;
        }
        if (!audioFile.canRead()) {
            callback.onFailure(new IOException("Can't read the file. Missing permission?"));
            return;
        }
        callback.onFailure(new IOException("cannot convert to " + format + " without FFmpeg"));
    }
}
