/*
 * Draws the captcha text set through setCode onto a fixed 200×80 bitmap with per-character random
 * color, skew and vertical jitter, then four random lines. One shared instance holds the code, so
 * the last setCode wins for every caller.
 */
package com.selmelia.jalvilio.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码：把服务器给的验证码画成带干扰线的图片。
 */
public class CodeUtils {

    private static final int WIDTH = 200;
    private static final int HEIGHT = 80;
    private static final int FONT_SIZE = 48;
    private static final int LINE_COUNT = 4;

    private static CodeUtils instance;

    private final Random random = new Random();
    private String code = "";

    public static synchronized CodeUtils getInstance() {
        if (instance == null) {
            instance = new CodeUtils();
        }
        return instance;
    }

    public void setCode(String code) {
        // Null becomes an empty string so createBitmap can test the length without a null check.
        this.code = code == null ? "" : code;
    }

    /**
     * 验证码图片，验证码为空时返回 null
     */
    public Bitmap createBitmap() {
        if (code.length() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(FONT_SIZE);
        paint.setFakeBoldText(true);
        // Splits the width into length+1 slots and starts each character half a slot in; with 4
        // characters the step is 40 and x runs 20, 60, 100, 140.
        float step = (float) WIDTH / (code.length() + 1);
        for (int i = 0; i < code.length(); i++) {
            paint.setColor(randomColor());
            paint.setTextSkewX(random.nextFloat() - 0.5f);
            // Baseline near the vertical middle: 40 + 16 = 56, moved by a jitter from -5 to 5.
            float y = HEIGHT / 2f + FONT_SIZE / 3f + random.nextInt(11) - 5;
            canvas.drawText(String.valueOf(code.charAt(i)), step * (i + 0.5f), y, paint);
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < LINE_COUNT; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    private int randomColor() {
        // Channels stay below 150 so text and lines remain dark against the light gray background.
        return Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150));
    }
}
