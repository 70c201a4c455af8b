/* Stand-in for AndroidAudioConverter (cafe.adriel.androidaudioconverter): told whether FFmpeg loaded. */
package cafe.adriel.androidaudioconverter.callback;

/**
 * Told whether the converter's FFmpeg could be loaded.
 */
public interface ILoadCallback {
    void onSuccess();

    void onFailure(Exception error);
}
