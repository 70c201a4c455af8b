/* Stand-in for the ComposeAudio library (zty.composeaudio, com.Tool): PCM sample helpers. */
package com.Tool.Function;

/**
 * Reading 16-bit PCM samples and mixing two of them.
 */
public class CommonFunction {

    /**
     * The sample made of two bytes, in the given byte order.
     */
    public static short GetShort(byte firstByte, byte secondByte, boolean bigEndian) {
        if (bigEndian) {
            return (short) ((firstByte << 8) | (secondByte & 0xff));
        }
        return (short) ((secondByte << 8) | (firstByte & 0xff));
    }

    /**
     * The mix of two samples (each given as two bytes) with their weights, held to the 16-bit range.
     */
    public static short WeightShort(byte firstByte, byte secondByte, byte thirdByte, byte fourthByte,
                                    float firstWeight, float secondWeight, boolean bigEndian) {
        float mixed = GetShort(firstByte, secondByte, bigEndian) * firstWeight
                + GetShort(thirdByte, fourthByte, bigEndian) * secondWeight;
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(mixed)));
    }
}
