/* Stand-in for the ComposeAudio library (zty.composeaudio, com.Tool): its global settings. */
package com.Tool.Global;

/**
 * Global settings: PCM samples are little-endian.
 */
public class Variable {
    public static boolean isBigEnding = false;
}
