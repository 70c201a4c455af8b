package com.evtania.app.files;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Shows one local image, named by the "OpenFile" extra, scaled to fit the screen.
 */
public class ImagePreviewActivity extends AppCompatActivity {

    private static final String TAG = "ImagePreview";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("OpenFile");
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            Log.e(TAG, "cannot decode image: " + path);
            Toast.makeText(this, "无法打开图片", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        setContentView(imageView);
    }
}
