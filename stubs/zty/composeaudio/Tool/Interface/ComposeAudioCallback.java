/* Stand-in for the ComposeAudio library (zty.composeaudio, com.Tool): told how composing audio goes. */
package zty.composeaudio.Tool.Interface;

/**
 * Told the progress of composing audio and how it ended.
 */
public interface ComposeAudioCallback {
    void updateComposeProgress(int composeProgress);

    void composeSuccess(String composePath);

    void composeFail();
}
