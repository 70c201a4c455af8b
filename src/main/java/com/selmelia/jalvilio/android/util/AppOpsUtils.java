/*
 * Asks the system AppOpsManager, through reflection on its checkOp method, whether an operation
 * number is allowed for this package, and treats any failure of the lookup as permission granted.
 */
package com.selmelia.jalvilio.android.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;

import java.lang.reflect.Method;

/**
 * 通过 AppOpsManager 查询权限操作（op 编号）是否被允许，用于 MIUI 等在 6.0 以下自管权限的 ROM。
 */
public abstract class AppOpsUtils {

    /**
     * op 是否为 MODE_ALLOWED；查询失败时视为允许
     */
    public static boolean isAllowed(Context context, int op) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method method = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            // Outside a binder call getCallingUid is this app's own uid; any reflection failure
            // lands in the catch and yields true.
            int mode = (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return true;
        }
    }
}
