/*
 * Captures a photo either with an in-activity camera preview or by handing off to a camera
 * request, chosen by the boolean "isMyCamera" intent extra. In the preview mode, the surface
 * holder callbacks drive the camera: surfaceCreated opens it, surfaceChanged applies JPEG
 * parameters and starts the preview, and surfaceDestroyed releases it. The shutter autofocuses and
 * then takes a picture, whose callback rotates, saves and resizes the image. In the other mode,
 * ImageContextUtils is asked for a camera image with request code 2, the same code
 * onActivityResult checks before resizing the returned photo. Both paths record a photo location
 * through getNoticeDB().setPhotoUrl before finishing.
 */
package com.selmelia.jalvilio.android.activity.learning;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.util.ImageContextUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 相机
 */
public class MyCameraActivity extends BaseActivity implements SurfaceHolder.Callback{
    private final String    TAG = getClass().getSimpleName();

    private RelativeLayout cameraBack;
    private RelativeLayout cameraPosition;
    private SurfaceView surfaceView;
    private RelativeLayout cameraShutter;

    /**
     * Chooses between the custom preview mode and the request mode; onBackPress also branches on
     * it.
     */
    private boolean isMyCamera;
    /**
     * Kept across activity recreation under the "fileUri" key, so a recreated activity does not
     * start a second camera request.
     */
    private String fileUrl;

    private SurfaceHolder surfaceHolder;
    /**
     * A value of -1 means not computed yet; because the field is static, the first computed value
     * is reused by later instances in the same process.
     */
    private static int degree = -1;
    private Camera camera;
    // 1-后置摄像头   |   0-前置摄像头
    private int i = 1;

    /**
     * 相机参数
     */
    private Parameters parameters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isMyCamera = getIntent().getBooleanExtra("isMyCamera", false);

        if(isMyCamera) {
            // Window features must be requested before setContentView, otherwise Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(R.layout.my_camera);

            // The degree must be known before surfaceCreated runs, because that callback passes it
            // to setDisplayOrientation.
            getPreviewDegree(this);

            /*控件对象*/
            cameraBack = (RelativeLayout) findViewById(R.id.cameraBack);
            cameraPosition = (RelativeLayout) findViewById(R.id.cameraPosition);
            surfaceView = (SurfaceView) findViewById(R.id.cameraSurface);
            cameraShutter=(RelativeLayout)findViewById(R.id.cameraShutter);

            /*initialize surface holder*/
            surfaceHolder = surfaceView.getHolder();
            // Registering this activity as the callback ties opening, previewing and releasing the
            // camera to the surface lifecycle.
            surfaceHolder.addCallback(this);
            // Older Android versions need push buffers for a camera preview; newer versions ignore
            // the setting.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            /*监听*/
            cameraBack.setOnClickListener(listener);
            cameraPosition.setOnClickListener(listener);
            cameraShutter.setOnClickListener(listener);
        } else {
            // Restores fileUrl first, so the null check below skips a new request after
            // recreation.
            loadIfdestroy(savedInstanceState);

            // A plain black full-screen view is shown while the camera request is in front.
            View view = new View(this);
            view.setBackgroundResource(R.color.color_black);
            view.setLayoutParams(new android.view.WindowManager.LayoutParams(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT));
            setContentView(view);

            if(fileUrl == null){
                if (Environment.MEDIA_MOUNTED == null) {
                    ToastUtils.displayTextLong(this, "发送失败：SDCard不存在,相机功能暂时无法使用");
                    back();
                } else {
                    Result<Uri> fileUri = ImageContextUtils.getImageFromCamera(this, 2);
                    // The same URL goes to the note DB, which onActivityResult later reads to find
                    // the photo.
                    fileUrl = fileUri.getValue().toString();
                    getNoticeDB().setPhotoUrl(fileUrl);
                }
            }
        }
    }

    private void loadIfdestroy(Bundle savedInstanceState) {
        if(savedInstanceState != null){
            fileUrl = savedInstanceState.getString("fileUri");
        }
    }

    private void saveIfdestroy(Bundle outState){
        outState.putString("fileUri", fileUrl);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveIfdestroy(outState);
    }

    /**
     * 获取预览图像偏移角度。
     *
     * @param activity Activity
     */
    private int getPreviewDegree(Activity activity) {
        // Maps display rotation to preview rotation as (90 - rotation) mod 360: ROTATION_0 gives
        // 90, ROTATION_90 gives 0, ROTATION_180 gives -90, i.e. 270, and ROTATION_270 gives -180,
        // i.e. 180. An unknown rotation leaves the value at -1.
        if(degree == -1){
            // 获得手机的方向
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    degree = 90;
                    break;
                case Surface.ROTATION_90:
                    degree = 0;
                    break;
                case Surface.ROTATION_180:
                    degree = 270;
                    break;
                case Surface.ROTATION_270:
                    degree = 180;
                    break;
                default:
                    break;
            }
        }
        LogUtils.debug(TAG,"degree."+degree);
        return degree;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtils.debug(TAG,"surfaceChanged");
        // The parameters are kept in a field so a camera switch can apply the same settings to the
        // newly opened camera.
        parameters = camera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setPreviewFrameRate(5);
        //设置返回图片为jpg、质量为80
        parameters.setJpegQuality(80);
        camera.setParameters(parameters);
        // The preview starts here rather than in surfaceCreated, once the surface has its size and
        // the parameters are set.
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtils.debug(TAG,"surfaceCreated");
        // The null check keeps a second surfaceCreated from opening the camera again while it is
        // already held.
        if (camera == null) {
            camera = Camera.open();
            try {
                camera.setDisplayOrientation(degree);
                //通过surfaceview显示取景画面
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils.debug(TAG,"surfaceDestroyed");
        // Releasing the camera here lets the next surfaceCreated open it again, and frees it for
        // other apps while this surface is gone.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    OnClickListener listener = new OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.cameraBack) {
                back();
            }else if(v.getId() == R.id.cameraShutter){
                // A picture is taken only if autofocus reports success; on failure nothing happens
                // and the shutter must be pressed again.
                camera.autoFocus(new AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean b, Camera camera) {
                        if(b){
                            camera.takePicture(null, null, pictureCallback);
                        }
                    }
                });
            }else if(v.getId() == R.id.cameraPosition){
                // Scans camera ids for the first one facing opposite to the current one (outer
                // field i: 1 means back, 0 means front). The loop variable shadows that field, so
                // the field is read as MyCameraActivity.this.i. If no camera faces the other way,
                // the loop ends and nothing changes.
                CameraInfo cameraInfo = new CameraInfo();
                int cameraCount = Camera.getNumberOfCameras();
                for (int i = 0; i < cameraCount; i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if(MyCameraActivity.this.i == 1){
                        if(cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT){
                            //现在是后置,变更为前置
                            camera.stopPreview();//停掉原来摄像头的预览
                            // The old camera is released before the new one is opened.
                            camera.release();//释放资源
                            camera = null;//取消原来摄像头
                            camera = Camera.open(i);// 打开当前选中的摄像头
                            try {
                                camera.setDisplayOrientation(degree);
                                camera.setPreviewDisplay(surfaceHolder);// 通过surfaceview显示取景画面
                                // Reapplies the parameters read in surfaceChanged. A
                                // RuntimeException from settings the front camera rejects is
                                // caught, so the preview still starts.
                                camera.setParameters(parameters);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            } catch (RuntimeException ex) {
                                ex.printStackTrace();
                            }
                            camera.startPreview();
                            // Records the new facing, so the next tap switches back and the
                            // picture callback picks the matching rotation.
                            MyCameraActivity.this.i = 0;
                            break;
                        }
                    }else{
                        if(cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK){
                            //现在是前置,变更为后置
                            camera.stopPreview();//停掉原来摄像头的预览
                            camera.release();//释放资源
                            camera = null;//取消原来摄像头
                            camera = Camera.open(i);// 打开当前选中的摄像头
                            try {
                                camera.setDisplayOrientation(degree);
                                camera.setPreviewDisplay(surfaceHolder);// 通过surfaceview显示取景画面
                                camera.setParameters(parameters);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                            camera.startPreview();//开始预览
                            MyCameraActivity.this.i = 1;
                            break;
                        }
                    }
                }
            }
        }
    };

    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                //生成图像
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // Back-camera pictures are turned by the same degree as the preview, so a portrait
                // shot (90) ends up upright; front-camera pictures are turned the opposite way.
                int rotate = MyCameraActivity.this.i == 0 ? (360 - degree) % 360 : degree;
                // Example: with degree 90, a front-camera picture is turned (360 - 90) % 360 =
                // 270, a back-camera one 90; at degree 0 no rotation is done.
                if(rotate != 0){
                    bitmap = ImageUtils.rotateBitMap(bitmap, rotate);
                }

                String fileId = UUIDUtils.createId();
                // A UUID file name keeps each capture in its own temp file. The rotated bitmap is
                // re-encoded as JPEG at quality 100.
                String filepath =  Constants.IMAGE_PATH_TEMP + fileId + ".jpg";
                File file = new File(filepath);
                BufferedOutputStream bos =
                        new BufferedOutputStream(new FileOutputStream(file));

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();

                // The preview is stopped only after the file is written. The bitmap is recycled to
                // free its pixel memory at once.
                camera.stopPreview();
                bitmap.recycle();
                bitmap = null;

                String imagePath = Constants.IMAGE_PATH + fileId + ".tmp";
                Uri imageResultUri = Uri.fromFile(file);

                try {
                    // The resized copy goes to IMAGE_PATH with a .tmp extension. A failure is only
                    // logged and does not stop the flow.
                    ImageUtils.changeOppositeSize(MyCameraActivity.this, imageResultUri, imagePath, 1000);
                } catch (Exception e) {
                    LogUtils.error(TAG, "", e);
                }

                // The note DB receives the temp JPEG path, not the resized .tmp path.
                getNoticeDB().setPhotoUrl(filepath);

                back();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onBackPress() {
        // In preview mode the back key goes through the back button's click listener, which
        // finishes the activity.
        if(isMyCamera) {
            cameraBack.performClick();
        }else{
            back();
        }
    }

    /**
     * 返回
     */
    private void back(){
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                String imagePath = Constants.IMAGE_PATH + UUIDUtils.createId() + ".tmp";
                // Reads the URL that onCreate stored in the note DB when it made the request.
                Uri imageResultUri = Uri.parse(getNoticeDB().getPhotoUrl());

                try {
                    ImageUtils.changeOppositeSize(this, imageResultUri, imagePath, 1000);
                } catch (Exception e) {
                    LogUtils.error(TAG, "", e);
                }

                // Only when the inherited popupWindowType is 2 is it moved to 20 and the photo URL
                // replaced by the resized path; otherwise the DB keeps the original URL.
                if (popupWindowType == 2) {
                    popupWindowType = 20;
                    getNoticeDB().setPhotoUrl(imagePath);
                }
                back();
            } else {
                back();
            }
        }
    }
}
