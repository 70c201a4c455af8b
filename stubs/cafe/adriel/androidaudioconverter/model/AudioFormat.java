/* Stand-in for AndroidAudioConverter (cafe.adriel.androidaudioconverter): the formats it converts to. */
package cafe.adriel.androidaudioconverter.model;

import java.util.Locale;

/**
 * A target audio format; its file extension is its name in lower case.
 */
public enum AudioFormat {
    AAC, MP3, M4A, WMA, WAV, FLAC;

    public String getFormat() {
        return name().toLowerCase(Locale.ROOT);
    }
}
