/*
 * Records microphone audio to an AMR file named by a fresh id under Constants.VOICE_PATH. start
 * opens a MediaRecorder only when none is held and an SD card is present, and stop releases it and
 * clears the field so the next start can open another. The last file's path and id remain after
 * stop, so the remaining methods act on the most recent recording.
 */
package com.selmelia.jalvilio.android.voice;

import android.media.MediaRecorder;

import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.util.MediaTimeLengthUtil;

import java.io.File;
import java.io.IOException;

/**
 * 录音
 *
 */
public class VoiceRecorder
{

    private MediaRecorder recorder;

    private String voiceFileName;
    
    private String voiceFileId;

    /**
     * 开始录音
     * @throws Exception
     */
    public void start() throws Exception
    {
        // A second start while recording does nothing, because recorder is still set.
        if (ContextUtils.hasSdCard() && recorder == null)
        {
            recorder = new MediaRecorder();
            // The setters follow the order MediaRecorder requires: source, format, encoder and
            // output file, all before prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            File parentFile = new File(Constants.VOICE_PATH);
            if (!parentFile.exists())
            {
                parentFile.mkdirs();
            }
            // Each start makes a new id, so earlier files are kept.
            voiceFileId = UUIDUtils.createId();
            voiceFileName = Constants.VOICE_PATH + voiceFileId + ".amr";
            recorder.setOutputFile(voiceFileName);

            try
            {
                recorder.prepare();
                recorder.start();
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void stop()
    {
        if (recorder != null)
        {
            recorder.setOnErrorListener(null);
            try
            {
                // stop can throw a RuntimeException; catching it lets reset and release still run.
                recorder.stop();
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * 删除录音文件
     */
    public void deleteVoiceFile()
    {
        if (voiceFileName != null)
        {
            File file = new File(voiceFileName);
            if (file.exists())
            {
                file.delete();
            }
        }
    }

    /**
     * 获取录音文件时长
     * @return
     */
    public long getVoiceFileLength()
    {
        long length = 0;
        if (voiceFileName != null)
        {
            try
            {
                length = MediaTimeLengthUtil.getAmrDuration(voiceFileName);
                // A result of -1 and an IOException both leave the length at 0.
                if (length == -1)
                {
                    length = 0;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return length;
    }

    /**
     * 获取录音文件ID，不包含路径和扩展名
     * @return
     */
    public String getVoiceFileName()
    {
        // Returns the bare id, or an empty string before any start.
        return voiceFileId == null ? "" : voiceFileId;
    }

    /**
     * 获取音量大小：0~1
     * @return
     */
    public float getAmplitude()
    {
        float rate = 0;
        if (recorder != null)
        {
            // getMaxAmplitude gives the peak since the previous call; for example, 16384 / 32768f
            // = 0.5, and any result above 1 is capped at 1.
            rate = recorder.getMaxAmplitude() / 32768f;
            if (rate > 1f)
            {
                rate = 1f;
            }
        }
        return rate;
    }
}
