package com.evtania.app.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;

/**
 * 兼容低版本的服务绑定.
 */
final class ServiceCompat {

    /**
     * Log tag for the two helper methods.
     */
    public static final String TAG = "Service Compat";
    /**
     * 从隐式 Intent 解析显式 Intent.
     *
     * @param context 上下文
     * @param implicitIntent 起始的隐式 Intent
     * @return 兼容的 Intent, 无法解析时返回 null
     */
    public static Intent createExplicitFromImplicit(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        // Flag 0 means no extra match filtering.
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        // No match gives null, not an exception; callers must check.
        if (resolveInfo == null || resolveInfo.isEmpty()) {
            Log.e(TAG, "resolve explicit from implicit failed:" + implicitIntent.getAction());
            return null;
        }

        // Get component info and create ComponentName
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        // Create a new intent. Use the old one for extras and such reuse
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setPackage(serviceInfo.serviceInfo.packageName);
        explicitIntent.setComponent(component);

        return explicitIntent;
    }

    /**
     * Log running Service Infos.
     *
     * @param context 上下文
     */
    public static void getService(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Lists at most 1000 running services.
        List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices(1000);
        Log.d(TAG, "所以注册的服务，共计 " + list.size() + " 个。"); //TODO: 国际化

        int count = 1;
        for (ActivityManager.RunningServiceInfo item : list) {
            Log.d(TAG, "----------- 第" + (count++) + "个 ------------");
            Log.d(TAG, "所属进程: " + item.process);
            Log.d(TAG, "类名: " + item.service.getClassName());
            Log.d(TAG, "包名: " + item.service.getPackageName());
            Log.d(TAG, "名称: " + item.service.toShortString());
        }
    }
}
