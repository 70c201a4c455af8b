package com.ixnevel.corelib.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnevel.corelib.utils.PictureSelectUtils;

/**
 * Crops the picture PictureSelectUtils hands over in {@link #mBitmap} to the aspect ratio its
 * {@link #mOptions} ask for (centred), scales it to the crop size, and leaves the result in
 * {@link #mLastBitmap}. "OK" returns RESULT_OK; back or "Cancel" returns with no result.
 */
public class CutActivity extends Activity {

    /** default crop side when the options give none */
    private static final int DEFAULT_CROP_SIZE = 200;

    public static Bitmap mBitmap;
    public static PictureSelectUtils.Options mOptions;
    public static Bitmap mLastBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLastBitmap = null;
        if (mBitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView preview = new ImageView(this);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        preview.setImageBitmap(crop(mBitmap, mOptions));
        root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            mLastBitmap = crop(mBitmap, mOptions);
            setResult(RESULT_OK);
            finish();
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * The largest centred part of the source with the options' aspect ratio (1:1 by default),
     * scaled to the crop width and height (200 px by default).
     */
    static Bitmap crop(Bitmap source, PictureSelectUtils.Options options) {
        int aspectX = options != null && options.aspectX > 0 ? options.aspectX : 1;
        int aspectY = options != null && options.aspectY > 0 ? options.aspectY : 1;
        int outWidth = options != null && options.cropWidth > 0 ? options.cropWidth : DEFAULT_CROP_SIZE;
        int outHeight = options != null && options.cropHeight > 0 ? options.cropHeight : DEFAULT_CROP_SIZE;
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = width * aspectY / aspectX;
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = height * aspectX / aspectY;
        }
        Bitmap part = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                Math.max(1, cropWidth), Math.max(1, cropHeight));
        return Bitmap.createScaledBitmap(part, outWidth, outHeight, true);
    }
}
