/*
 * UI helpers for Activities. selectPhoto shows a camera-or-gallery dialog, checks runtime
 * permissions through permissionChecks, and only then hands off to the PictureSelectUtils
 * singleton. The other methods stand alone: finding the root content view, sizing a view to 16:9
 * of the screen width, coloring a score badge, and checking and requesting permissions.
 */
package com.ixnevel.corelib.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.ui.utils.DeviceUtil;
import com.ixnevel.corelib.R;

import java.util.ArrayList;

public class ViewUtils {

    /**
     * 选择图片的方式
     */
    public static void selectPhoto(final Activity activity,
                                    final PictureSelectUtils.EpzPictureSelectedCallback selectedPhotoCallback,
                                    final PictureSelectUtils.Options options) {

        final String[] type = {"拍照截图", "从相册选择"};
        new AlertDialog.Builder(activity)
                .setTitle("选择操作方式")
                .setItems(type, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // When a permission is missing, permissionChecks has already fired
                                // the system request, and a toast is shown instead of starting the
                                // pick. Nothing here resumes the pick once permission is granted,
                                // so the user must choose again.
                                if (permissionChecks(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0)) {
                                    PictureSelectUtils.getInstance().startCameraPick(activity, selectedPhotoCallback, options);
                                } else {
                                    ToastUtils.showShort(activity, "没有开启权限，请去设置中开启");
                                    return;
                                }
                                break;
                            case 1:
                                if (permissionChecks(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1)) {
                                    PictureSelectUtils.getInstance().startGalleryPick(activity, selectedPhotoCallback, options);
                                } else {
                                    ToastUtils.showShort(activity, "没有开启权限，请去设置中开启");
                                    return;
                                }
                                break;
                        }
                    }
                }).show();
    }

    /**
     * 获取根布局View
     */
    public static View getRootView(Activity activity) {
        // Returns the first child of android.R.id.content, which is the layout set through
        // setContentView.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * 根据屏幕宽度的16:9 设置高度
     */
    public static void measureHeightToScreenWidth16T9(Context context, View view) {
        // The cast requires the view's layout params to be MarginLayoutParams; any other params
        // type throws ClassCastException.
        ViewGroup.MarginLayoutParams viewLp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int width = DeviceUtil.getDisplayWidth(context);
        // Integer arithmetic: a width of 1080 gives 1080 * 9 / 16 = 9720 / 16 = 607, with the
        // fraction dropped.
        viewLp.height = width * 9 / 16;
        view.setLayoutParams(viewLp);
    }

    public static void measureAverage(TextView score, String string) {
        try {
            // Thresholds: 85 and above is blue, 60 up to 85 is green, and below 60 is red. For
            // example, "72.5" parses to 72.5 and gets green.
            if (Double.parseDouble(string) >= 85)
                score.setBackgroundResource(R.drawable.circle_blue_bg);
            else if (Double.parseDouble(string) >= 60)
                score.setBackgroundResource(R.drawable.circle_green_bg);
            else
                score.setBackgroundResource(R.drawable.circle_red_bg);
        } catch (RuntimeException e) {
            // A null or non-numeric string makes parseDouble throw a RuntimeException. The badge
            // then shows "0" on the red background.
            score.setText("0");
            score.setBackgroundResource(R.drawable.circle_red_bg);
        }
    }

    /**
     * 检测权限，未授予的权限会被申请
     */
    public static boolean permissionChecks(Activity context, String[] permissions, int requestCode) {
        ArrayList<String> refusePermissionIndex = new ArrayList<>();
        // Below API 23, permissions are granted at install time, so this returns true without
        // checking.
        if (Build.VERSION.SDK_INT < 23) {//API level 小于 23(Android 6.0) 时无需运行时权限
            return true;
        } else {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                    refusePermissionIndex.add(permission);
                }
            }
        }
        if (refusePermissionIndex.size() > 0) {
            // Only the denied permissions are requested. Returning false means the answer arrives
            // later in the Activity's onRequestPermissionsResult with this requestCode.
            ActivityCompat.requestPermissions(context, refusePermissionIndex.toArray(new String[refusePermissionIndex.size()]), requestCode);
            return false;
        } else {
            return true;
        }
    }
}
