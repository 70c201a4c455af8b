/*
 * Checks runtime permissions, requests only those not yet granted, and interprets the results. The
 * two check-and-apply methods share getMissing and differ only in whether the request goes through
 * the activity or the fragment, which decides where onRequestPermissionsResult arrives. A caller
 * that gets false must wait for that callback and pass its grantResults to checkPermission.
 * showPermissionsToast turns permission strings into readable labels for a long toast.
 */
package com.selmelia.jalvilio.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：检查、申请（Activity 或 Fragment 回调 onRequestPermissionsResult）及结果判断。
 */
public abstract class PermissionUtils {

    /**
     * 已全部授予时返回 true；否则申请未授予的权限并返回 false
     */
    public static boolean checkAndApplyfPermissionActivity(Activity activity, String[] permissions, int requestCode) {
        // Only ungranted permissions are requested; an empty input array yields no missing
        // entries, so the method returns true without any request.
        String[] missing = getMissing(activity, permissions);
        if (missing.length == 0) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing, requestCode);
        return false;
    }

    /**
     * 同 {@link #checkAndApplyfPermissionActivity}，结果回调到 fragment
     */
    public static boolean checkAndApplyfPermissionFragment(Fragment fragment, String[] permissions, int requestCode) {
        // The grant check uses the host activity, but the request goes through the fragment so the
        // fragment's own callback gets the result.
        String[] missing = getMissing(fragment.getActivity(), permissions);
        if (missing.length == 0) {
            return true;
        }
        fragment.requestPermissions(missing, requestCode);
        return false;
    }

    private static String[] getMissing(Context context, String[] permissions) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            // Each permission is tested on its own, and duplicates in the input stay duplicated in
            // the request.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    /**
     * 申请结果是否全部授予（空结果视为未授予，即申请被中断）
     */
    public static boolean checkPermission(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        // A single entry that is not granted makes the whole result false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 提示用户到设置中开启相应权限
     */
    public static void showPermissionsToast(Context context, String[] permissions) {
        StringBuilder names = new StringBuilder();
        for (String permission : permissions) {
            String name = getPermissionName(permission);
            // Merges repeated labels, e.g. fine and coarse location both give 定位, which is shown
            // once.
            if (names.indexOf(name) < 0) {
                if (names.length() > 0) {
                    names.append("、");
                }
                names.append(name);
            }
        }
        // For example, {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, CAMERA} produces
        // 请在设置中开启定位、相机权限.
        ToastUtils.displayTextLong(context, "请在设置中开启" + names + "权限");
    }

    private static String getPermissionName(String permission) {
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
            return "定位";
        }
        if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            return "电话";
        }
        if (Manifest.permission.CAMERA.equals(permission)) {
            return "相机";
        }
        if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            return "麦克风";
        }
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return "存储";
        }
        // Permissions without a mapping are shown as their full permission string.
        return permission;
    }
}
