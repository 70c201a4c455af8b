/*
 * A voice-message button that shows a duration label and plays audio when tapped. bind makes the
 * button visible, writes the label and replaces the tap and long-press handlers on the inner
 * layout. Playback goes through the given player, which also receives the image button.
 */
package com.selmelia.jalvilio.android.view.pack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.model.MediaPlayerModel;

/**
 * 语音button
 *
 */
public class SoundBtn extends FrameLayout
{
    public ImageButton soundImageBtn;

    public LinearLayout soundLayout;

    public TextView soundText;

    public SoundBtn(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public SoundBtn(Context context)
    {
        super(context);
        initView();
    }

    private void initView()
    {
        inflate(getContext(), R.layout.view_pack_soundbtn, this);
        soundLayout = (LinearLayout)findViewById(R.id.soundLayout);
        soundImageBtn = (ImageButton)findViewById(R.id.soundImageBtn);
        soundText = (TextView)findViewById(R.id.soundText);
    }

    /**
     * 绑定语音时长与播放地址
     * @param textSize 语音时长
     * @param url 语音地址
     * @param mp 播放器
     * @param longClick 长按回调
     */
    public void bind(String textSize, final String url, final MediaPlayerModel mp, final OnLongClickListener longClick)
    {
        this.setVisibility(View.VISIBLE);
        // The duration text gets the "”" mark appended, so "5" shows as 5”.
        soundText.setText(textSize + "”");
        // Each bind replaces the previous click handler, so a reused view plays only the latest
        // url.
        soundLayout.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mp.playVoiceByUrl(getContext(), url, soundImageBtn);
            }
        });
        soundLayout.setOnLongClickListener(longClick);
    }

}
