/*
 * Hosts the recording prompt inflated from common_popup_recording and switches it between
 * preparing, recording, cancel-warning, result-message and hidden states. init inflates the
 * layout, stores its views in public fields and adds it as a child. Each show method sets the
 * visibility of the same six views and the text, so the resulting state never depends on which
 * method ran before. The image view itself is never toggled, only the layout that encloses it.
 */
package com.selmelia.jalvilio.android.voice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.jalvilio.android.R;

/**
 * 录音提示信息的信息
 */
public class SpeakingRelativeLayout extends RelativeLayout
{

    // 显示提示框图片的布局
    public RelativeLayout voiceSpeakingLayout;

    // voice提示框底背景
    public View voiceBackground;

    // 提示图片的布局
    public RelativeLayout speakImageLayout;

    //取消图片提示
    public RelativeLayout speakCancelmageLayout;

    // 显示提示框内部图片
    public ImageView speakVoiceImageView;

    // 显示提示框提示文字
    public TextView tipTextView;

    // 显示提示框内部的进度条
    public ProgressBar speakProgressBar;

    public SpeakingRelativeLayout(Context context)
    {
        super(context);

        init();
    }

    public SpeakingRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init();
    }

    public SpeakingRelativeLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init();
    }

    private void init()
    {
        // No parent is passed to inflate, so the layout_ attributes on the layout's root are not
        // applied, and addView gives it default parameters.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.common_popup_recording, null);
        // These casts require the layout's views with these ids to be of these widget types; a
        // mismatch throws ClassCastException during construction.
        voiceSpeakingLayout = (RelativeLayout) view.findViewById(R.id.voiceSpeakingLayout);
        voiceBackground = view.findViewById(R.id.voiceBackground);
        speakImageLayout = (RelativeLayout) view.findViewById(R.id.speakImageLayout);
        speakCancelmageLayout = (RelativeLayout) view.findViewById(R.id.speakCancelmageLayout);
        speakVoiceImageView = (ImageView) view.findViewById(R.id.speakVoiceImageView);
        speakProgressBar = (ProgressBar) view.findViewById(R.id.speakProgressBar);
        tipTextView = (TextView) view.findViewById(R.id.tipTextView);
        // 拦截背景上的触摸事件
        voiceBackground.setOnTouchListener(new OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        addView(view);
    }

    /**
     * Returns the same view as the public speakVoiceImageView field.
     */
    public ImageView getSpeakVoice()
    {
        return speakVoiceImageView;
    }

    /**
     * 显示错误提示文字
     */
    public void showErrorText()
    {
        // Uses the same visibility set as showCancelText and showSuccessText, with only the text
        // differing: the image, spinner and cancel image are hidden, while the text and background
        // are shown.
        speakImageLayout.setVisibility(View.INVISIBLE);
        speakProgressBar.setVisibility(View.INVISIBLE);
        tipTextView.setText("录音时间太短！");
        tipTextView.setVisibility(View.VISIBLE);
        voiceSpeakingLayout.setVisibility(View.VISIBLE);
        voiceBackground.setVisibility(View.VISIBLE);
        speakCancelmageLayout.setVisibility(View.INVISIBLE);
    }
    
    /**
     * 显示录音取消
     */
    public void showCancelText()
    {
        speakImageLayout.setVisibility(View.INVISIBLE);
        speakProgressBar.setVisibility(View.INVISIBLE);
        tipTextView.setText("录音被取消！");
        tipTextView.setVisibility(View.VISIBLE);
        voiceSpeakingLayout.setVisibility(View.VISIBLE);
        voiceBackground.setVisibility(View.VISIBLE);
        speakCancelmageLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示成功提示问题
     */
    public void showSuccessText()
    {
        speakImageLayout.setVisibility(View.INVISIBLE);
        speakProgressBar.setVisibility(View.INVISIBLE);
        tipTextView.setText("录音成功,保存中...");
        tipTextView.setVisibility(View.VISIBLE);
        voiceSpeakingLayout.setVisibility(View.VISIBLE);
        voiceBackground.setVisibility(View.VISIBLE);
        speakCancelmageLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示读取进度
     */
    public void showProgress()
    {
        // This is the only state in which the spinner is visible.
        speakImageLayout.setVisibility(View.INVISIBLE);
        speakProgressBar.setVisibility(View.VISIBLE);
        tipTextView.setText("正在准备录音...");
        tipTextView.setVisibility(View.VISIBLE);
        voiceSpeakingLayout.setVisibility(View.VISIBLE);
        voiceBackground.setVisibility(View.VISIBLE);
        speakCancelmageLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示正在录音中
     */
    public void showSpeaking()
    {
        // This is the only state in which the image layout is visible; the cancel layout stays
        // hidden.
        speakImageLayout.setVisibility(View.VISIBLE);
        speakProgressBar.setVisibility(View.INVISIBLE);
        tipTextView.setText("手指上滑，取消录音");
        tipTextView.setVisibility(View.VISIBLE);
        voiceSpeakingLayout.setVisibility(View.VISIBLE);
        voiceBackground.setVisibility(View.VISIBLE);
        speakCancelmageLayout.setVisibility(View.INVISIBLE);
    }
    
    /**
     * 显示取消录音
     */
    public void showCancelSpeaking()
    {
        speakImageLayout.setVisibility(View.INVISIBLE);
        speakProgressBar.setVisibility(View.INVISIBLE);
        tipTextView.setText("松开手指，取消录音");
        tipTextView.setVisibility(View.VISIBLE);
        voiceSpeakingLayout.setVisibility(View.VISIBLE);
        voiceBackground.setVisibility(View.VISIBLE);
        // This is the only state in which the cancel image layout is visible, shown in place of
        // the image layout.
        speakCancelmageLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * 隐藏
     */
    public void hideVoiceSpeak()
    {
        speakImageLayout.setVisibility(View.INVISIBLE);
        speakProgressBar.setVisibility(View.INVISIBLE);
        tipTextView.setVisibility(View.INVISIBLE);
        voiceSpeakingLayout.setVisibility(View.INVISIBLE);
        // The background goes GONE rather than INVISIBLE like the others, so it also gives up its
        // layout space and no longer receives the touches its listener consumes.
        voiceBackground.setVisibility(View.GONE);
        speakCancelmageLayout.setVisibility(View.INVISIBLE);
    }
}
