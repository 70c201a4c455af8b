/*
 * Reads a nine-patch chunk in order with a ByteBuffer in native byte order. It reads a flag byte,
 * three count bytes that size the arrays, a run of ints of which the paddings are kept and the
 * offsets skipped, and then the arrays themselves. Each get advances the buffer, so the reads must
 * follow the byte layout exactly.
 */
package com.selmelia.jalvilio.android.util;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 解析 Bitmap.getNinePatchChunk() 返回的 .9 图数据块（Res_png_9patch 结构，本机字节序），取出内边距与拉伸区。
 */
public class NinePatchChunk {

    /** 内边距：left、top、right、bottom */
    public final Rect mPaddings = new Rect();

    /**
     * Division positions along x; checkDivCount requires a non-zero even count, so entries pair
     * up.
     */
    public int[] mDivX;
    public int[] mDivY;
    public int[] mColor;

    /**
     * @throws NullPointerException chunk 为 null（不是 .9 图）
     * @throws RuntimeException     chunk 不完整或格式不对
     */
    public static NinePatchChunk deserialize(byte[] data) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        // A zero first byte means the data is not in serialized form, and parsing it would read
        // garbage.
        byte wasSerialized = byteBuffer.get();
        if (wasSerialized == 0) {
            throw new IllegalArgumentException("not a serialized nine-patch chunk");
        }
        NinePatchChunk chunk = new NinePatchChunk();
        // Each count is one signed byte, so a value above 127 turns negative and the array
        // allocation throws.
        chunk.mDivX = new int[byteBuffer.get()];
        chunk.mDivY = new int[byteBuffer.get()];
        chunk.mColor = new int[byteBuffer.get()];
        checkDivCount(chunk.mDivX.length);
        checkDivCount(chunk.mDivY.length);
        // xDivsOffset、yDivsOffset
        byteBuffer.getInt();
        byteBuffer.getInt();
        // The padding ints arrive as left, right, top, bottom, which is not Rect's field order.
        chunk.mPaddings.left = byteBuffer.getInt();
        chunk.mPaddings.right = byteBuffer.getInt();
        chunk.mPaddings.top = byteBuffer.getInt();
        chunk.mPaddings.bottom = byteBuffer.getInt();
        // colorsOffset
        byteBuffer.getInt();
        // If the data is shorter than the counts promise, getInt throws BufferUnderflowException.
        readIntArray(chunk.mDivX, byteBuffer);
        readIntArray(chunk.mDivY, byteBuffer);
        readIntArray(chunk.mColor, byteBuffer);
        return chunk;
    }

    private static void readIntArray(int[] data, ByteBuffer buffer) {
        for (int i = 0; i < data.length; i++) {
            data[i] = buffer.getInt();
        }
    }

    private static void checkDivCount(int length) {
        // For example, a count of 4 passes, while 3 fails on its low bit and 0 is rejected
        // outright.
        if (length == 0 || (length & 0x01) != 0) {
            throw new IllegalArgumentException("invalid nine-patch: " + length);
        }
    }
}
