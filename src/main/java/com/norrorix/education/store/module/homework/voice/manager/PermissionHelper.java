/*
 * Asks for Android runtime permissions on behalf of an Activity or Fragment host. The constructor
 * checks the host kind. requestPermissions2 reports straight to the callback when every permission
 * is already granted. Otherwise it requests them with code 1000, first showing a rationale dialog
 * whose OK button starts the request if the system says any permission needs explaining. Below API
 * 23 every permission counts as granted, and the answer to a real request goes to the host's own
 * permission-result callback.
 */
package com.norrorix.education.store.module.homework.voice.manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import java.util.Arrays;
import java.util.List;

public class PermissionHelper {
    public interface PermissionCallback {
        // Called with the requested permissions when they are already granted.
        void onPermissionsResult(String... permission);
    }

    private Object host;
    private PermissionCallback callback;
    private List<String> permissions;

    public PermissionHelper(Object host) {
        checkHost(host);
        this.host = host;
    }

    public void requestPermissions2(CharSequence rationale, final PermissionCallback callback,
                                   final String... permissions) {
        // A null callback keeps whichever one an earlier call stored.
        if (callback != null) {
            this.callback = callback;
        }
        this.permissions = Arrays.asList(permissions);

        // 1. Check whether all the permissions are already granted.
        if (!hasPermissions(host, permissions)) {
            // 2.1 If host has already requested this permission.
            boolean showRationale = false;
            for (String perm : permissions) {
                // showRationale ends true if any single permission needs an explanation; once it
                // is true, short-circuiting skips the remaining checks.
                showRationale = showRationale || shouldShowRationale(host, perm);
            }

            if (showRationale) {
                //需要说明申请理由时先弹出对话框，让用户确认后再申请
                showRationaleDialog(rationale, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request happens only on OK; the negative button has no listener, so
                        // Cancel just closes the dialog.
                        requestPermissionsFromHost(host, permissions, 1000);
                    }
                });
            } else {
                // 2.2 else ask for permissions.
                requestPermissionsFromHost(host, permissions, 1000);
            }
        } else {
            // 3. Already has permission.
            if (this.callback != null) {
                // The caller's own permission array is passed through unchanged.
                this.callback.onPermissionsResult(permissions);
            }
        }
    }
    public static boolean hasPermissions(Object host, String... permissions) {
        // On API levels below 23 the loop is skipped and the method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String perm : permissions) {
                // Each permission is checked against the host's Activity, and the first one not
                // granted ends the check with false.
                boolean hasPerm = (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity2(host), perm) ==
                        PackageManager.PERMISSION_GRANTED);
                if (!hasPerm) {
                    return false;
                }
            }
        }
        return true;
    }
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean shouldShowRationale(Object host, String perm) {
        // Only an Activity or a platform Fragment can report a rationale; any other host gets
        // false.
        if (host instanceof Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale(((Activity) host), perm);
        } else if (host instanceof Fragment) {
            return ((Fragment) host).shouldShowRequestPermissionRationale(perm);
        } else if (host instanceof Fragment) {
            return ((Fragment) host).shouldShowRequestPermissionRationale(perm);
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissionsFromHost(Object host, String[] permissions, int requestCode) {
        // The request code, 1000 from requestPermissions2, comes back with the answer in the
        // host's result callback; a host of any other type makes this do nothing.
        if (host instanceof Activity) {
            ActivityCompat.requestPermissions(((Activity) host), permissions, requestCode);
        } else if (host instanceof android.support.v4.app.Fragment) {
            ((android.support.v4.app.Fragment) host).requestPermissions(permissions, requestCode);
        } else if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(permissions, requestCode);
        }
    }

    private void checkHost(Object host) {
        if (host == null) {
            throw new NullPointerException("Activity or Fragment should not be null");
        }
        boolean isActivity = host instanceof Activity;
        boolean isSupportFragment = host instanceof android.support.v4.app.Fragment;
        boolean isFragment = host instanceof Fragment;
        boolean isMinSdkM = needsRuntimePermission();
        // Accepted hosts are an Activity, a support Fragment, or a platform Fragment on a device
        // running API 23 or later; anything else throws IllegalArgumentException.
        if (!(isSupportFragment || isActivity || (isFragment && isMinSdkM))) {
            if (isFragment) {
                throw new IllegalArgumentException(
                        "Target SDK needs to be greater than 23 if caller is android.app.Fragment");
            } else {
                throw new IllegalArgumentException("Caller must be an Activity or a Fragment.");
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static Activity getActivity2(Object context) {
        // A Fragment yields its getActivity result, which is null while detached, and any other
        // object yields null.
        if (context instanceof Activity) {
            return ((Activity) context);
        } else if (context instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment)context).getActivity();
        } else if (context instanceof Fragment) {
            return ((Fragment)context).getActivity();
        } else {
            return null;
        }
    }

    public static boolean needsRuntimePermission() {
        // API 23 is the first level with runtime permission prompts.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
    public void showRationaleDialog(CharSequence rationale, DialogInterface.OnClickListener onOk) {
        // Not cancelable, so back or outside touches cannot dismiss it; the user must choose OK or
        // Cancel.
        new AlertDialog.Builder(getActivity2(host))
                .setMessage(rationale)
                .setPositiveButton("确定", onOk)
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .create()
                .show();
    }
}
