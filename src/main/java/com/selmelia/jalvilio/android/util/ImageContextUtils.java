/*
 * Starts the activities that supply images: the camera, the system gallery for one image, the
 * app's own album for several, and the system crop screen. Each method only fires an Intent with
 * startActivityForResult, so the caller gets the outcome in onActivityResult under the requestCode
 * it passed. Camera and crop results go to files chosen here, whose folders are created before the
 * Intent is sent.
 */
package com.selmelia.jalvilio.android.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.jalvilio.android.common.Constants;

import java.io.File;

/**
 * 取图片的入口：拍照、系统相册单选、应用内相册多选、系统裁剪。结果都回到调用方的 onActivityResult。
 */
public abstract class ImageContextUtils {

    /** 拍照输出文件路径保存在偏好中的键 */
    public static final String PREF_TAKE_PIC_TEMP_URL = "take.pic.temp.url";

    /** 应用内相册页（activity/album/PhoneAlbumActivity）及其参数 */
    private static final String PHONE_ALBUM_ACTIVITY = "com.selmelia.jalvilio.android.activity.album.PhoneAlbumActivity";
    /**
     * Extra keys read by the album activity; changing them breaks the hand-off unless that
     * activity uses the same strings.
     */
    private static final String PARAM_IF_MULTIPLE_CHOICE = "param.if.multiple.choice";
    private static final String PARAM_LIMITSELECT = "param.limitselect";

    /** 裁剪输出边长 */
    private static final int CUT_SIZE = 480;

    /**
     * 打开相机拍照，照片写到临时目录下的新文件；文件路径另存到偏好 {@link #PREF_TAKE_PIC_TEMP_URL}
     *
     * @return 值为照片文件的 Uri
     */
    public static Result<Uri> getImageFromCamera(Activity activity, int requestCode) {
        // A new id per call gives each photo its own file, so an earlier capture is never
        // overwritten.
        File file = new File(Constants.IMAGE_PATH_TEMP, UUIDUtils.createId() + ".jpg");
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Uri uri = Uri.fromFile(file);
        // The path is saved to preferences before the camera starts, so it can be read back from
        // there when the result arrives in onActivityResult.
        PreferenceModel.instance(activity).putString(PREF_TAKE_PIC_TEMP_URL, file.getAbsolutePath());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT asks the camera app to write the full image into this file rather than
        // return it in the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, requestCode);
        // The Result is built from true, the file's absolute path and its Uri, without waiting for
        // the photo to exist.
        return new Result<Uri>(true, file.getAbsolutePath(), uri);
    }

    /**
     * 系统相册选一张，结果在 data.getData()
     */
    public static void getMediaStoreImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 系统相册选一张（同 {@link #getMediaStoreImage}）
     */
    public static void getMediaStoreImageForSingle(Activity activity, int requestCode) {
        getMediaStoreImage(activity, requestCode);
    }

    /**
     * 应用内相册多选，最多 limit 张（-1 不限）；选中的图片在 TempAlbumResource 中
     */
    public static void getMediaStoreImageForMulti(Activity activity, int requestCode, int limit) {
        Intent intent = new Intent();
        // The target is named by a string rather than a class reference, so renaming or moving
        // that activity is not caught at compile time.
        intent.setClassName(activity, PHONE_ALBUM_ACTIVITY);
        intent.putExtra(PARAM_IF_MULTIPLE_CHOICE, true);
        intent.putExtra(PARAM_LIMITSELECT, limit);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 系统裁剪：1:1 裁剪为 480×480 的 JPEG，写到 outPath
     */
    public static void getCutImage(Activity activity, Uri uri, int requestCode, String outPath) {
        File out = new File(outPath);
        File dir = out.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Grants the crop app read access to the source Uri, which it needs when that Uri is a
        // content Uri from the gallery.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // The crop settings are passed as extras; "crop" and the 1:1 aspect lock the selection
        // square before the result is scaled to 480 by 480.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CUT_SIZE);
        intent.putExtra("outputY", CUT_SIZE);
        intent.putExtra("scale", true);
        // With return-data false the cropped image is not packed into the result Intent; it is
        // written to outPath through EXTRA_OUTPUT below.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        intent.putExtra("outputFormat", "JPEG");
        activity.startActivityForResult(intent, requestCode);
    }
}
