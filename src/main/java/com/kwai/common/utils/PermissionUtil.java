package com.kwai.common.utils;

import android.content.pm.PackageManager;
import android.os.Process;

import com.kwai.common.GlobalData;

public class PermissionUtil {

    /**
     * The kind of a permission request, handed to PermissionRemindManager.requestPermissions,
     * which ignores it; no caller names a kind (they pass null), so none is declared.
     */
    public enum PermissionType {
    }

    /** True when the app holds the permission. */
    public static boolean checkPermission(String permission) {
        return GlobalData.getContext().checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
