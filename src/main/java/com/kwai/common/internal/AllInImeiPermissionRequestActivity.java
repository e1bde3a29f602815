package com.kwai.common.internal;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.permission.bean.PermissionBean;
import com.kwai.common.permission.model.PermissionModel;
import com.kwai.opensdk.allin.client.AllInSDKClient;

/**
 * A translucent activity that asks for the phone-state permission: it gets the permission info (so
 * the hint can tell what the permission is for), shows the hint through PermissionRemindManager,
 * makes the system request, hands the result to PermissionRemindManager and finishes.
 */
public class AllInImeiPermissionRequestActivity extends Activity {

    private static final String TAG = "AllInImeiPermissionRequestActivity";
    private static final int REQUEST_CODE = 1100002;
    private static final String[] PERMISSIONS = new String[]{Manifest.permission.READ_PHONE_STATE};

    public static void startActivityForRequestPermission(Activity activity) {
        Intent intent = new Intent(activity, AllInImeiPermissionRequestActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runtime permissions exist from API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finish();
            return;
        }
        // A recreated activity does not ask again: the running request answers it.
        if (savedInstanceState != null) {
            return;
        }
        PermissionRemindManager.getInstance().requestPermissionsInfo(AllInSDKClient.getGameId(),
                new PermissionModel.PermissionInfoListener() {
                    @Override
                    public void onSuccess(PermissionBean permissionBean) {
                        requestPhoneStatePermission();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        // Without new info the hint uses what is held, if anything.
                        Flog.e(TAG, "requestPermissionsInfo failed: " + errorMsg);
                        requestPhoneStatePermission();
                    }
                });
    }

    private void requestPhoneStatePermission() {
        if (isFinishing()) {
            return;
        }
        // The manager ignores the permission type; it only shows the hint.
        PermissionRemindManager.getInstance().requestPermissions(this, PERMISSIONS, null);
        requestPermissions(PERMISSIONS, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Flog.d(TAG, "onRequestPermissionsResult: " + requestCode);
        PermissionRemindManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        // An interrupted request answers with empty arrays. The manager keeps the phone-state hint
        // open then, as the phone-state request goes on: ask again.
        if (requestCode == REQUEST_CODE && permissions != null && permissions.length == 0 && !isFinishing()) {
            requestPermissions(PERMISSIONS, REQUEST_CODE);
            return;
        }
        finish();
    }
}
