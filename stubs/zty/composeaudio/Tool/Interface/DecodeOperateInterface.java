/* Stand-in for the ComposeAudio library (zty.composeaudio, com.Tool): told how decoding a music file goes. */
package zty.composeaudio.Tool.Interface;

/**
 * Told the progress of decoding a music file to PCM and how it ended.
 */
public interface DecodeOperateInterface {
    void updateDecodeProgress(int decodeProgress);

    void decodeSuccess();

    void decodeFail();
}
