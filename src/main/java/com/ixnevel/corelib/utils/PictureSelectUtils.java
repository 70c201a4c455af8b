/*
 * Lets the user take a photo or pick one from the gallery, opens CutActivity to crop it, and
 * delivers the cropped bitmap to a callback. startCameraPick or startGalleryPick stores the
 * callback and Options in the singleton and launches the system screen. The host must forward its
 * onActivityResult to onActivityResultCb, which decodes the image, hands it to CutActivity through
 * that class's static fields, and starts it with REQUEST_CODE_CROP. When the crop result comes
 * back and CutActivity.mLastBitmap is set, the callback gets that bitmap and mStoreFile. Each
 * start call overwrites the shared callback and options, so only the latest pick is tracked.
 */
package com.ixnevel.corelib.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.ixnevel.corelib.ui.CutActivity;

import java.io.File;

/**
 * 项目名称:相机和相册选取图片
 */

public class PictureSelectUtils {

    /**
     * These request codes are how onActivityResultCb tells the three results apart, so the host
     * must pass requestCode through unchanged.
     */
    public static final int REQUEST_CODE_CAMERA = 10000;
    public static final int REQUEST_CODE_GALLERY = 10001;
    public static final int REQUEST_CODE_CROP = 10002;

    /**
     * Assigned only by startGalleryPick, and handed to the callback as pictureFile in
     * setPicToView.
     */
    private File mStoreFile;
    /**
     * Single instance shared by every caller; it is created lazily by getInstance.
     */
    private static PictureSelectUtils mInstance;
    /**
     * Replaced on each start call. startCameraPick fills its uri, which the camera branch of
     * onActivityResultCb reads back.
     */
    public Options mOptions;
    public EpzPictureSelectedCallback mEpzPictureSelectedCallback;


    private PictureSelectUtils() {
    }

    public static PictureSelectUtils getInstance() {
        if (mInstance == null)
            mInstance = new PictureSelectUtils();
        return mInstance;
    }


    /**
     * 在调用此方法的acitivty/fragment的 onActivityResult 方法中调用
     */
    public void onActivityResultCb(Object activityOrFragment, int requestCode, int resultCode, Intent data) {
        Bitmap bitmap = null;
        Intent cutIntent = null;

        // Only requestCode picks the branch; request codes other than the three constants fall
        // through and nothing happens.
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                if (activityOrFragment != null) {
                    if (activityOrFragment instanceof Activity) {
                        // Reads the photo from the MediaStore Uri that startCameraPick passed as
                        // EXTRA_OUTPUT. If decoding returns null, no crop screen is opened.
                        bitmap = ImageCutUtils.getPicturesBitmap(((Activity) activityOrFragment), mOptions.uri);
                        if (bitmap != null) {
                            cutIntent = new Intent(((Activity) activityOrFragment), CutActivity.class);
                            // CutActivity receives the image and settings through static fields
                            // rather than Intent extras, so both must be assigned before it
                            // starts.
                            CutActivity.mBitmap = bitmap;
                            CutActivity.mOptions = mOptions;
                            ((Activity) activityOrFragment).startActivityForResult(cutIntent, REQUEST_CODE_CROP);
                        }
                    } else if (activityOrFragment instanceof Fragment) {
                        // For a Fragment, its Activity supplies the Context. The crop screen is
                        // still started from the Fragment, so the result returns to the Fragment's
                        // onActivityResult.
                        bitmap = ImageCutUtils.getPicturesBitmap(((Fragment) activityOrFragment).getActivity(), mOptions.uri);
                        if (bitmap != null) {
                            cutIntent = new Intent(((Fragment) activityOrFragment).getActivity(), CutActivity.class);
                            CutActivity.mBitmap = bitmap;
                            CutActivity.mOptions = mOptions;
                            ((Fragment) activityOrFragment).startActivityForResult(cutIntent, REQUEST_CODE_CROP);
                        }
                    }
                }

                break;
            case REQUEST_CODE_GALLERY:
                // The chosen image's content Uri comes from data.getData(); when data is null, the
                // branch does nothing.
                if(null != data) {
                    if(activityOrFragment != null) {
                        if(activityOrFragment instanceof  Activity) {
                            bitmap = ImageCutUtils.getPicturesBitmap(((Activity)activityOrFragment), data.getData());
                            cutIntent = new Intent(((Activity)activityOrFragment), CutActivity.class);
                            CutActivity.mBitmap = bitmap;
                            CutActivity.mOptions = mOptions;
                            ((Activity) activityOrFragment).startActivityForResult(cutIntent, REQUEST_CODE_CROP);
                        } else if(activityOrFragment instanceof  Fragment) {
                            bitmap = ImageCutUtils.getPicturesBitmap(((Fragment) activityOrFragment).getActivity(), data.getData());
                            cutIntent = new Intent(((Fragment) activityOrFragment).getActivity(), CutActivity.class);
                            CutActivity.mBitmap = bitmap;
                            CutActivity.mOptions = mOptions;
                            ((Fragment) activityOrFragment).startActivityForResult(cutIntent, REQUEST_CODE_CROP);
                        }
                    }
                }
                break;
            case REQUEST_CODE_CROP:
                // The callback fires only when CutActivity has left a bitmap in its static
                // mLastBitmap; otherwise the crop result is ignored.
                if(CutActivity.mLastBitmap != null)
                    setPicToView(data);
                break;
        }
    }


    /**
     * 相机获取照片
     */
    public void startCameraPick(Object activityOrFragment, EpzPictureSelectedCallback pictureSelectedCallback, Options options) {
        // With a null host nothing changes, and the callback and options from any earlier call
        // stay in place.
        if (activityOrFragment != null) {
            this.mEpzPictureSelectedCallback = pictureSelectedCallback;
            // Null options fall back to defaults, e.g. the store file name "zaoyi_pic.jpeg" with
            // 200x200 decode size.
            if (options != null)
                this.mOptions = options;
            else
                mOptions = new Options();

            // Inserts a new MediaStore image entry titled storeFileName and passes its Uri as
            // EXTRA_OUTPUT. The camera app writes the full-size photo there instead of returning a
            // thumbnail.
            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, mOptions.storeFileName);

            if (activityOrFragment instanceof Activity) {
                mOptions.uri = ((Activity) activityOrFragment).getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else if (activityOrFragment instanceof Fragment) {
                mOptions.uri = ((Fragment) activityOrFragment).getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }

            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, mOptions.uri);
            startActivityForResult(activityOrFragment, intentFromCapture, REQUEST_CODE_CAMERA);
        }
    }

    /**
     * 相册获取照片
     */
    public void startGalleryPick(Object activityOrFragment, EpzPictureSelectedCallback pictureSelectedCallback, Options options) {
        if (activityOrFragment != null) {
            this.mEpzPictureSelectedCallback = pictureSelectedCallback;
            if (options != null)
                this.mOptions = options;
            else
                mOptions = new Options();

            // Resolves to the external storage root plus storeFileName; with default options that
            // is "zaoyi_pic.jpeg" at the root. This File is what the callback later receives.
            mStoreFile = new File(Environment.getExternalStorageDirectory(), mOptions.storeFileName);
            Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
            intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); // 开启Pictures画面Type设定为image
            startActivityForResult(activityOrFragment, intentFromGallery, REQUEST_CODE_GALLERY);
        }
    }

    /**
     * 裁剪图片方法实现
     */
    private void startPhotoZoom(final Object activityOrFragment, Uri uri) {

        try {
            Options config = mOptions;

            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // 裁剪框是否可以缩放
            intent.putExtra("crop", true);
            // 裁剪后图片的宽(X)和高(Y),1:1的比例裁剪
            if (config.aspectX == -1 && config.aspectY == -1) {
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
            } else {
                intent.putExtra("aspectX", config.aspectX);
                intent.putExtra("aspectY", config.aspectY);
            }
            // 裁剪后输出图片的尺寸大小
            if (config.cropWidth == -1)
                intent.putExtra("outputX", 200);
            else
                intent.putExtra("outputX", config.cropWidth);
            if (config.cropHeight == -1)
                intent.putExtra("outputY", 200);
            else
                intent.putExtra("outputY", config.cropHeight);
            intent.putExtra("scaleUpIfNeeded", true);// 去黑边
            intent.putExtra("scale", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());//图片输出格式
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mStoreFile));
            intent.putExtra("return-data", mOptions.isBigPicture ? false : true);
            startActivityForResult(activityOrFragment, intent, REQUEST_CODE_CROP);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 保存裁剪之后的图片数据
     */
    private void setPicToView(Intent picData) {
        // Passes CutActivity.mLastBitmap together with mStoreFile; with no registered callback,
        // the result is dropped.
        if(mEpzPictureSelectedCallback != null)
            mEpzPictureSelectedCallback.onPictureSelectedCallback(CutActivity.mLastBitmap, mStoreFile);
    }


    /**
     * Dispatches on the host type so the result returns to whichever component started the
     * request. Objects that are neither an Activity nor a support Fragment are ignored.
     */
    public void startActivityForResult(Object activityOrFragment, Intent intent, int requestCode) {
        if (activityOrFragment != null) {
            if (activityOrFragment instanceof Activity) {
                ((Activity) activityOrFragment).startActivityForResult(intent, requestCode);
            } else if (activityOrFragment instanceof Fragment) {
                ((Fragment) activityOrFragment).startActivityForResult(intent, requestCode);
            }
        }
    }


    /**
     * 选取之后图片保存的回调
     */
    public interface EpzPictureSelectedCallback {
        /**
         * bitmap is CutActivity's cropped result; pictureFile is mStoreFile as set by the most
         * recent gallery pick.
         */
        public void onPictureSelectedCallback(Bitmap bitmap, File pictureFile);
    }

    /**
     * Settings for one pick. The whole object is handed to CutActivity.mOptions, and storeFileName
     * and uri are also used here.
     */
    public static class Options {
        public String storeFileName = "zaoyi_pic.jpeg";//照片文件的保存名字
        public int cropWidth = -1;//剪切的图片宽，默认 200
        public int cropHeight = -1;//剪切的图片高，默认 200
        public int aspectX = -1;//剪切预览框的宽长比，默认是1：1
        public int aspectY = -1;//剪切预览框的宽长比，默认是1：1
        public boolean isBigPicture = true;//是否是大图模式，要剪切成大图。默认是大图，压缩到本地保存
        public boolean fixedAspectRatio = true;
        public int aspectRatioX = 1;
        public int aspectRatioY = 1;
        public int decodeWidth = 200;//解析图片的宽(为了省内存)
        public int decodeHeight = 200;//解析图片的高(为了省内存)
        /**
         * Null until startCameraPick inserts a MediaStore entry; it is then read when the camera
         * result arrives.
         */
        public Uri uri;

        public Options() {
        }

        /**
         * The given name is the MediaStore title for camera picks and the file name under external
         * storage for gallery picks.
         */
        public Options(String storeFileName) {
            this.storeFileName = storeFileName;
        }
    }


}
