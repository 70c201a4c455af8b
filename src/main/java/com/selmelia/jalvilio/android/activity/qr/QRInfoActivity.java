/*
 * Shows a QR code screen built from a QRInfo passed in the starting intent, and lets the user save
 * the visible card as a JPEG. onCreate reads the extra and converts the 480 size to device pixels,
 * then initViews fills the title, name, icon, QR bitmap and tip. The save button renders
 * contentLayout onto a white bitmap through loadBitmapFromView and passes it through
 * RoundImageView.getCornerBitmap. It writes the result under Constants.IMAGE_PATH with a generated
 * name and asks the media scanner to index it. Each failure ends with a short toast.
 */
package com.selmelia.jalvilio.android.activity.qr;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.entity.QRInfo;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.interfaces.NoDoubleClickListener;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.ContextUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.QRImageUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.view.RoundImageView;

import java.io.File;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 二维码界面
 */
public class QRInfoActivity extends BaseActivity {
    /**
     * Used as the log tag when the saved image path is reported.
     */
    public static final String TAG = QRInfoActivity.class.getSimpleName();
    /**
     * Intent extra key under which the caller puts a Serializable QRInfo.
     */
    public static final String PARAM_QR_INFO = "param_qr_info";

    private QRInfo qrInfo;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.rightBtn2)
    private Button rightBtn;
    @InjectView(R.id.contentLayout)
    private LinearLayout contentLayout;

    @InjectView(R.id.user_icon)
    private ImageView userIcon;
    @InjectView(R.id.user_name)
    private TextView userName;
    @InjectView(R.id.qr_image)
    private ImageView qrImage;
    @InjectView(R.id.qr_tip)
    private TextView qrTip;

    // 二维码图片宽度和高度
    int px480 = 480;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_info);

        // qrInfo is null when the extra is missing; initViews checks this and then leaves the
        // content views as the layout defines them.
        qrInfo = (QRInfo) getIntent().getSerializableExtra(PARAM_QR_INFO);
        // Converts the 480 design size to real pixels for this display, so the QR view is sized
        // with the converted value and not the raw 480.
        px480 = DisplayUtils.getRealPx(this, 480);

        initViews();
    }

    private void initViews() {

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("保存");
        rightBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The save runs synchronously on the UI thread, so the button is enabled again as
                // soon as viewSaveToImage returns.
                rightBtn.setEnabled(false);
                // Only contentLayout is captured, so the image holds the icon, name, QR code and
                // tip but not the title bar.
                viewSaveToImage(contentLayout);
                rightBtn.setEnabled(true);
            }
        });

        if (qrInfo != null) {
            title.setText(qrInfo.getTitle());
            userName.setText(qrInfo.getName());
            // An empty icon URL, or one not starting with "http", selects a bundled drawable by QR
            // type. For example, a CIRCLE info with iconUrl "avatar.png" shows icon_qr_circle. Any
            // type other than USER, CIRCLE and CLAZZ leaves the icon as the layout sets it.
            if (Validators.isEmpty(qrInfo.getIconUrl()) || !qrInfo.getIconUrl().startsWith("http")) {
                switch (qrInfo.getQrCodeEnum()) {
                    case USER:
                        userIcon.setImageResource(R.drawable.avatar_default_round);
                        break;
                    case CIRCLE:
                        userIcon.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.icon_qr_circle));
                        break;
                    case CLAZZ:
                        userIcon.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.icon_qr_class));
                        break;
                }
            } else {
                BitmapUtils.loadImg4Url(this, userIcon, qrInfo.getIconUrl(), ImageEnums.AVATAR_SMALL_10R);
            }

            // The QR encodes getUrl(), and the view's layout params are forced to px480 on both
            // sides, so it is shown as a square of the converted size.
            Bitmap bitmap = QRImageUtils.createQRImage(qrInfo.getUrl());
            qrImage.getLayoutParams().width = px480;
            qrImage.getLayoutParams().height = px480;
            qrImage.setImageBitmap(bitmap);

            qrTip.setText(qrInfo.getTip());
        }
    }

    private void viewSaveToImage(View v) {
        // Saving needs external storage; without it the method stops before any drawing work.
        if (!ContextUtils.hasSdCard()) {
            ToastUtils.displayTextShort(this, "SD卡不存在，无法保存二维码");
            return;
        }

        v.setDrawingCacheEnabled(true);
        v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The cache settings apply to the view's own drawing cache; the capture itself is drawn by
        // loadBitmapFromView into a separate bitmap, and the cache is released right after.
        v.setDrawingCacheBackgroundColor(Color.WHITE);
        Bitmap cacheBmp = loadBitmapFromView(v);
        v.destroyDrawingCache();

        if (cacheBmp == null) {
            ToastUtils.displayTextShort(this, "二维码保存失败");
            return;
        }

        // The captured bitmap is replaced by the result of getCornerBitmap with 10; a null result
        // there is reported as a save failure.
        cacheBmp = RoundImageView.getCornerBitmap(cacheBmp, 10);
        if (cacheBmp == null) {
            ToastUtils.displayTextShort(this, "二维码保存失败");
            return;
        }

        // The directory is created when absent so the file below can be written into it.
        File root = new File(Constants.IMAGE_PATH);
        if (!root.exists()) {
            root.mkdirs();
        }

        // The path is IMAGE_PATH concatenated directly with a generated id and ".jpg", so
        // IMAGE_PATH must end with a separator. The value 90 is passed to saveBitmap2Local with
        // the bitmap.
        String imagePath = Constants.IMAGE_PATH + UUIDUtils.createId() + ".jpg";
        boolean result = BitmapUtils.saveBitmap2Local(cacheBmp, imagePath, 90);
        if (result) {
            LogUtils.debug(TAG, "保存的二维码地址imagePath=" + imagePath);
            // Asks the media scanner to index the new file so galleries can list it; no MIME types
            // and no completion callback are given.
            MediaScannerConnection.scanFile(this, new String[] { imagePath }, null, null);
            ToastUtils.displayTextShort(this, "二维码成功保存到相册");
        }
        else {
            ToastUtils.displayTextShort(this, "二维码保存失败");
        }
    }

    /**
     * Allocates an ARGB_8888 bitmap of the view's current size, fills it white and draws the view
     * into it. The view must already be laid out with a non-zero size, because Bitmap.createBitmap
     * rejects a zero width or height.
     */
    private Bitmap loadBitmapFromView(View v) {
        if (v == null) {
            return null;
        }

        int w = v.getWidth();
        int h = v.getHeight();

        Bitmap bmp = Bitmap.createBitmap(w, h, Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        // The white fill gives transparent parts of the layout a white background, since the saved
        // JPEG has no alpha channel.
        c.drawColor(Color.WHITE);

        v.draw(c);

        return bmp;
    }

}
