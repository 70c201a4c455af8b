/*
 * Checks Android runtime permissions and asks the user for missing ones. checkPermission and
 * isAllowed take device-specific routes when DeviceUtils.isMiui() is true, choosing by API level
 * between an app-ops check and the plain PermissionChecker test. The request methods use these
 * checks and, for anything not granted, start an asynchronous system request tagged with a request
 * code. The activity's result callback is expected to hand the code, permissions and results to
 * doOnRequestPermissionsResult, which calls back into BaseActivity or shows a dialog.
 */
package com.selmelia.jalvilio.android.util;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.util.alterdialog.CommonDialogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionManager {

	public static final String TAG = PermissionManager.class.getSimpleName();

	/**
	 * Request codes sent with the requests below; doOnRequestPermissionsResult gives
	 * REQUEST_RECORD_AUDIO its own message and treats the others alike.
	 */
	public static final int REQUEST_RECORD_AUDIO = 1;
	public static final int REQUEST_READ_CONTACTS = 2;
	public static final int REQUEST_READ_EXTERNAL = 3;
	public static final int REQUEST_CAMERA = 4;
	public static final int REQUEST_MULTI_PERMISSION = 999;

	/**
	 * Maps each permission to the int op passed to AppOpsManager on MIUI below KitKat-to-M. A
	 * permission that is missing here makes checkForMIUIKitkat and isAllowed return false on
	 * that API range.
	 */
	private static final Map<String, Integer> permissionMap = new HashMap<String, Integer>();

	static {
		permissionMap.put(Manifest.permission.CAMERA, 26);
		permissionMap.put(Manifest.permission.RECORD_AUDIO, 27);
		permissionMap.put(Manifest.permission.READ_CONTACTS, 4);
		permissionMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 60);
        permissionMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, 59);
        permissionMap.put(Manifest.permission.ACCESS_FINE_LOCATION, 1);
        permissionMap.put(Manifest.permission.ACCESS_COARSE_LOCATION, 0);
        permissionMap.put(Manifest.permission.CALL_PHONE, 13);
        permissionMap.put(Manifest.permission.READ_PHONE_STATE, 51);
        permissionMap.put(Manifest.permission.PROCESS_OUTGOING_CALLS, 54);
        permissionMap.put(Manifest.permission.SEND_SMS, 20);
	}

	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public static boolean checkForMIUIKitkat(Context context, String permission) {
	    boolean isAllow = false;
	    Integer op = permissionMap.get(permission);
	    if (op != null) {
	        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

	        try {
	            // checkOp is looked up by reflection and called with the mapped op, the calling
	            // uid and this package name; outside an incoming binder call, Binder.getCallingUid
	            // is the app's own uid.
	            Class managerClass = manager.getClass();
	            /**miui的权限管理类*/
	            Method method = managerClass.getDeclaredMethod("checkOp", int.class, int.class, String.class);
	            int result = (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
	            // Any mode other than MODE_IGNORED counts as allowed. An unmapped permission or
	            // any reflection failure leaves false.
	            isAllow = result != AppOpsManager.MODE_IGNORED;
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	    return isAllow;
	}

	public static boolean checkForMIUIM(Context context, String permission) {
		// Starts true, so a permission that has no app op name is reported granted with no further
		// check.
		boolean isHasPermission = true;
		//Returns an app op name for the given permission, or null if the permission is not an app op permission.
		String permissionToOps = AppOpsManagerCompat.permissionToOp(permission);
		if (permissionToOps != null) {
			//Make a note of an operation that has been performed
			int noteOp = AppOpsManagerCompat.noteOp(context, permissionToOps, Binder.getCallingUid(), context.getPackageName());
			isHasPermission = (noteOp == AppOpsManagerCompat.MODE_ALLOWED) && (PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED);

		}
		return isHasPermission;
	}

	/**
	 * Picks the check by device and API level. On MIUI, M and above use checkForMIUIM, and KitKat
	 * to L use checkForMIUIKitkat; everything else uses PermissionChecker alone.
	 */
	public static boolean checkPermission(Context context, String permission) {
		boolean granted;
		if (DeviceUtils.isMiui()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				granted = checkForMIUIM(context, permission);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				granted = checkForMIUIKitkat(context, permission);
			} else {
				if (PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED) {
					granted = true;
				} else {
					granted = false;
				}
			}
		} else {
			if (PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED) {
				granted = true;
			} else {
				granted = false;
			}
		}

		return granted;
	}

	/**
	 * 录音权限申请
	 * @param context
	 * @return
	 */
	public static boolean recordPermission(Activity context) {
	    boolean granted;
	    String permission = Manifest.permission.RECORD_AUDIO;

	    // Returns true at once if already granted. Otherwise it fires an asynchronous request and
	    // returns false, and the answer arrives later under REQUEST_RECORD_AUDIO.
	    // contactsPermission and readExternalPermission follow the same pattern with their own
	    // codes.
	    if (checkPermission(context, permission))
	        granted = true;
	    else {
	        granted = false;
	        ActivityCompat.requestPermissions(context, new String[] { permission }, REQUEST_RECORD_AUDIO);
	    }
	    return granted;
	}

	/**
	 * 获取联系人的权限
	 * @param context
	 * @return
	 */
	public static boolean contactsPermission(Activity context) {
	    boolean granted;
	    String permission = Manifest.permission.READ_CONTACTS;

	    if (checkPermission(context, permission)) {
	        granted = true;
	    } else {
	        granted = false;
	        ActivityCompat.requestPermissions(context, new String[] { permission }, REQUEST_READ_CONTACTS);
	    }
	    return granted;
	}

	/**
     * 获取读取外部存储的权限
     * @param context
     * @return
     */
    public static boolean readExternalPermission(Activity context) {
        boolean granted;
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;

        if (checkPermission(context, permission)) {
            granted = true;
        } else {
            granted = false;
            ActivityCompat.requestPermissions(context, new String[] { permission }, REQUEST_READ_EXTERNAL);
        }
        return granted;
    }

    /**
     * Permissions requested together by requestNecessaryPermission under REQUEST_MULTI_PERMISSION.
     */
    public static final String[] necessaryPer = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_PHONE_STATE
    };

    public static boolean requestNecessaryPermission(Activity context) {
        boolean granted = false;
        List<String> list = new ArrayList<>();

        for (String per : necessaryPer) {
            // Uses PermissionChecker directly, without the MIUI branches of checkPermission.
            int result = PermissionChecker.checkSelfPermission(context, per);
            if (result != PermissionChecker.PERMISSION_GRANTED) {
                list.add(per);
            }
        }

        // Only the missing permissions are requested. True means all five were already granted and
        // no request was made.
        if (list.size() > 0) {
            granted = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On M and above the Activity method is called directly; below M, ActivityCompat
                // carries the request.
                context.requestPermissions(list.toArray(new String[list.size()]), REQUEST_MULTI_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(context, list.toArray(new String[list.size()]), REQUEST_MULTI_PERMISSION);
            }

        } else {
            granted = true;
        }

        return granted;
    }

    public static boolean requestPermissions(Activity context, String[] permissions, int requestCode) {
        boolean granted = false;

        List<String> list = new ArrayList<>();
        for (String per : permissions) {
            // Goes through isAllowed, so below KitKat nothing is requested, while an empty
            // permission name counts as missing and is passed on to the request. An empty array
            // returns true.
            if (!isAllowed(context, per)) {
                list.add(per);
            }
        }

        if (list.size() > 0) {
            granted = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Same request path as requestNecessaryPermission, but with the caller's request
                // code, so the results come back under that code.
                context.requestPermissions(list.toArray(new String[list.size()]), requestCode);
            } else {
                ActivityCompat.requestPermissions(context, list.toArray(new String[list.size()]), requestCode);
            }
        } else {
            granted = true;
        }

        return granted;
    }

	/**
	 * Below KitKat every permission is reported allowed without any check. On MIUI from KitKat to
	 * L the op comes from permissionMap and AppOpsUtils decides, so an unmapped permission is
	 * false. On MIUI at M and above the result matches checkForMIUIM.
	 */
	public static boolean isAllowed(Context context, String permission) {
		boolean granted = false;
		LogUtils.debug(TAG, "api level: " + Build.VERSION.SDK_INT);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			granted = true;
		} else if (Validators.isEmpty(permission)) {
			granted = false;
		} else {
			if (DeviceUtils.isMiui()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					granted = checkForMIUIM(context, permission);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					Integer op = permissionMap.get(permission);
					granted = op != null && AppOpsUtils.isAllowed(context, op);
				} else {
					if (PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED) {
						granted = true;
					} else {
						granted = false;
					}
				}
			} else {
				if (PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED) {
					granted = true;
				} else {
					granted = false;
				}
			}
		}

		return granted;
	}

	/**
	 * Only the first result is used. The rationale check looks at the first requested
	 * permission.
	 */
	public static void doOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, final BaseActivity baseActivity) {
        // Generic text for the settings dialog; only REQUEST_RECORD_AUDIO gets a specific message.
        String desc = "不授权将无法正常使用该模块";
        switch (requestCode) {
            case REQUEST_RECORD_AUDIO: {
                desc = "不授权录音权限将无法正常使用该模块";
                break;
            }
        }
        // An empty grantResults, as when the request is cancelled, triggers no callback at all.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 允许授权
                baseActivity.onGranted();
            } else {
                // When the rationale flag is true, only onDenied runs. When it is false, the
                // dialog is shown first and onDenied is then called right after
                // CommonDialogUtils.show returns.
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(baseActivity, permissions[0]);
                if (showRationale) {
                    // 拒绝授权
                    baseActivity.onDenied(permissions[0]);
                } else {
                    // 拒绝并且不再提醒,提示用户手动开启
                    CommonDialogUtils.show(baseActivity, desc, null, "确定", new CommonDialogUtils.OkOnclickListner() {

                        @Override
                        public void onClick(View view, DialogInterface dialog, int which) {
                            // The confirm button closes the dialog and finishes the activity; the
                            // cancel button only closes the dialog.
                            dialog.dismiss();
                            baseActivity.finish();
                        }
                    }, "取消", new CommonDialogUtils.CancelOnclickListner() {

                        @Override
                        public void onClick(View view, DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, "", null);
                    baseActivity.onDenied(permissions[0]);
                }
            }
        }
    }


}
