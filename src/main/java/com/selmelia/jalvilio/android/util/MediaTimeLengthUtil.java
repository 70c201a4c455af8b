/*
 * Finds how long an audio file plays in two independent ways. getTimeLength lets MediaPlayer
 * prepare the file and reads its duration. getAmrDuration walks the file frame by frame, takes
 * each frame's size from packedSize using bits of its first byte, and adds 20 per frame counted.
 */
package com.selmelia.jalvilio.android.util;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MediaTimeLengthUtil {
    public static int getTimeLength(String fileUrl) {
        int length = 0;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            File file = new File(fileUrl);
            FileInputStream fis = new FileInputStream(file);
            try {
                mediaPlayer.setDataSource(fis.getFD());
            } finally {
                // Closed in finally right after setDataSource, so the stream is closed even when
                // setDataSource throws.
                fis.close();
            }
            mediaPlayer.prepare();
            length = mediaPlayer.getDuration();
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release(); // 不要忘记了
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * 解析amr文件的长度
     *
     * @param fileUrl
     * @return
     * @throws IOException
     */
    public static long getAmrDuration(String fileUrl) throws IOException {
        File file = new File(fileUrl);
        if (!file.exists()) {
            LogUtils.debug("VoiceRecorderModel", "文件不存在");
            file.getAbsoluteFile().getParentFile().mkdirs();
        }
        // The -1 survives unless the loop reads exactly at EOF. A missing file is created by the
        // rw open and has length 0, so it returns -1, as does any file shorter than 6 bytes.
        long duration = -1;
        int[] packedSize = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
        RandomAccessFile randomAccessFile = null;
        int frameCount = 0;// 初始帧数
        try {
            randomAccessFile = new RandomAccessFile(file, "rw");
            long length = file.length();// 文件的长度
            int pos = 6;// 设置初始位置
            int packedPos = -1;
            byte[] datas = new byte[1];// 初始数据值
            while (pos <= length) {
                randomAccessFile.seek(pos);
                if (randomAccessFile.read(datas, 0, 1) != 1) {
                    // A read exactly at EOF replaces the -1. E.g. a 38-byte file holding one
                    // 32-byte frame gives (38 - 6) / 650 = 0, then 0 + 1 * 20 returns 20.
                    duration = length > 0 ? ((length - 6) / 650) : 0;
                    break;
                }
                // Bits 3 to 6 of the byte pick the table index. E.g. 0x3C gives (0x3C >> 3) & 0x0F
                // = 7, so pos advances by packedSize[7] + 1 = 32.
                packedPos = (datas[0] >> 3) & 0x0F;
                pos += packedSize[packedPos] + 1;
                frameCount++;
            }
        } finally {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        }
        duration += frameCount * 20;// 帧数*20
        return duration;
    }
}
