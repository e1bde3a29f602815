/*
 * Coordinates the privacy-agreement dialog and the per-permission hint dialogs for a single main
 * activity. The remind dialog appears only when privacy remind is on, the SDK is initialised and
 * no agreement is stored. Both setPrivacyRemind and setSdkIsInit test this, so the two can be
 * called in either order. Agreeing stores a flag, requests READ_PHONE_STATE and notifies the
 * registered agree listeners; disagreeing opens a confirmation dialog whose refusal exits the app.
 * Hint dialogs are kept in a map keyed by the concatenated permission names and dismissed when the
 * matching permission result arrives. A lifecycle listener registered at construction re-shows the
 * remind dialog whenever the main activity resumes, until that dialog is dismissed or cancelled.
 */
package com.kwai.common.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.dialog.RemindDialog;
import com.kwai.common.internal.AllInImeiPermissionRequestActivity;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.permission.bean.PermissionBean;
import com.kwai.common.permission.model.PermissionModel;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.common.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PermissionRemindManager {

    private static final String TAG = "PermissionRemindManager";

    /**
     * The latest privacy dialog; each showPermissionRemindDialog call replaces it without
     * dismissing the previous one.
     */
    private RemindDialog remindDialog;
    /**
     * Set by showPermissionRemindDialog and compared in onResume, so only that activity's resume
     * re-shows the dialog.
     */
    private Activity mainActivity;

    private boolean sdkIsInit;
    private boolean privacyRemind;
    private boolean delayRequestPhoneStatePermission;

    private ConfigResultListener configResultListener;
    /**
     * Listeners are only appended, never removed, and duplicates are kept; each one is called on
     * every agree click.
     */
    private List<PermissionAgreeClickListener> listenerList = new ArrayList<>();
    /**
     * The key is the permission names joined with no separator, in request order. For example,
     * CAMERA then RECORD_AUDIO gives "android.permission.CAMERAandroid.permission.RECORD_AUDIO",
     * and the reverse order gives a different key.
     */
    private HashMap<String, PermissionHintDialog> permissionDialogs = new HashMap<>();


    /**
     * Both preference keys store the string "true" once their event has happened.
     */
    private static final String PRIVACY_AGREE = "all_in_privacy_agree";
    private static final String REQUEST_PHONE_PERMISSION = "all_in_request_phone_permission";

    private ActivityLifeCycleListenerImpl activityLifeCycleListener = new ActivityLifeCycleListenerImpl() {
        @Override
        public void onResume(Activity activity) {
            super.onResume(mainActivity);
            if (mainActivity != activity) {
                return;
            }
            // The dialog is dismissed and shown again so it is redisplayed over the resumed
            // activity. The dismiss listener's isShowing check keeps this cycle from unregistering
            // the listener.
            if (remindDialog != null) {
                remindDialog.dismiss();
                remindDialog.show();
            }
        }
    };


    private PermissionRemindManager() {
        // Registration happens when the singleton is first created, so the resume handling is
        // active before any dialog exists.
        KwaiGameSDK.addActivityLifeCycleListener(activityLifeCycleListener);
    }

    private static class PermissionRemindManagerHolder {
        private static PermissionRemindManager INSTANCE = new PermissionRemindManager();
    }

    public static PermissionRemindManager getInstance() {
        return PermissionRemindManagerHolder.INSTANCE;
    }

    public interface ConfigResultListener {
        void onCallBack();
    }

    public interface PermissionAgreeClickListener {
        void onAgree();
    }

    /**
     * Second-chance dialog; agreeing from it builds a fresh remind dialog instead of reopening the
     * old one.
     */
    private void showConfirmDialog(final Activity activity) {
        final RemindDialog confirmDialog = new RemindDialog(activity)
                .setTitleText("提示")
                .setPositiveText("去同意").setNegativeText("暂不")
                .setDescText("您需要同意《隐私权限政策》才能继续使用我们的服务哦")
                .setTextScrollable(false)
                .dialogNotCancelable()
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Statics.privacyDialogEvent("allin_sdk_privacy_policy_reconfirmation_agree", null);
                        showPermissionRemindDialog();
                    }
                }).setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Statics.privacyDialogEvent("allin_sdk_privacy_policy_reconfirmation_disagree", null);
                        ActivityLifeCycleManager.getInstance().exitApp();
                    }
                });

        confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Statics.privacyDialogEvent("allin_sdk_privacy_policy_reconfirmation", null);
            }
        });
        confirmDialog.show();
    }

    public boolean getPrivacyAgreeState() {
        // The match is exact and case-sensitive, while the phone-permission flag elsewhere is
        // compared ignoring case. Any stored value other than "true" counts as not agreed.
        return "true".equals(DataUtil.getSPValue(PRIVACY_AGREE));
    }

    public boolean isPrivacyRemind() {
        return privacyRemind;
    }

    /**
     * Only permissions is read here; the activity, request code and grant results do not affect
     * what happens.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

        if (permissions == null) {
            return;
        }

        // Any exception below is printed and swallowed, so a failure never reaches the caller.
        try {
            // The key is built exactly as showPermissionHintDialog builds it, so the same request
            // finds its own hint dialog.
            StringBuilder stringBuilder = new StringBuilder();
            for (String permission : permissions) {
                stringBuilder.append(permission);
            }

            // This is a substring test on the joined names, so the flag is set whenever
            // READ_PHONE_STATE was among the requested permissions. requestPhoneStatePermission
            // later reads that flag.
            if (stringBuilder.toString().contains(Manifest.permission.READ_PHONE_STATE)) {
                if (!"true".equalsIgnoreCase(DataUtil.getSPValue(REQUEST_PHONE_PERMISSION))) {
                    DataUtil.saveSPValue(REQUEST_PHONE_PERMISSION, "true");
                }
            }
            if (permissionDialogs.containsKey(stringBuilder.toString())) {
                // remove returns the stored dialog, which is then dismissed, so the entry is
                // dropped and the dialog closed in one step.
                permissionDialogs.remove(stringBuilder.toString()).dismiss();
            }

            Flog.e(TAG, "onRequestPermissionsResult: " + stringBuilder.toString());
            // When the result carries no permissions, every hint dialog is dismissed and dropped
            // except one keyed by READ_PHONE_STATE alone.
            if (permissions.length == 0) {
                Set<String> keys = permissionDialogs.keySet();
                // Removal goes through the iterator because removing from the map inside a
                // for-each over its keys would throw ConcurrentModificationException.
                for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    if (!Manifest.permission.READ_PHONE_STATE.equals(key)) {
                        permissionDialogs.get(key).dismiss();
                        iterator.remove();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the hint dialog is shown here; no system permission request is made in this method.
     */
    public void requestPermissions(final Activity activity, final String[] permissions, PermissionUtil.PermissionType type) {
        showPermissionHintDialog(activity, permissions);
    }

    public void requestPermissionsInfo(String gameId, PermissionModel.PermissionInfoListener permissionInfoListener) {
        PermissionModel.getInstance().requestPermissionsInfo(gameId, permissionInfoListener);
    }

    /**
     * Nothing happens if the permission is already granted or there is no usable main activity.
     * Below API 23 the branch is skipped entirely.
     */
    public void requestPhoneStatePermission() {

        if (!PermissionUtil.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
            Activity activity = GlobalData.getMainActivity();
            Flog.e(TAG, "requestPhoneStatePermission:" + activity);
            if (activity == null || activity.isFinishing()) {
                return;
            }

            boolean hasRequestPhonePermission = "true".equalsIgnoreCase(DataUtil.getSPValue(REQUEST_PHONE_PERMISSION));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean shouldShowRequest = activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
                Flog.e(TAG, "requestPhoneStatePermission: hasRequestPhonePermission: " + hasRequestPhonePermission + " shouldShowRequest:" + shouldShowRequest);
                // On a first request the flag is unset, so the request activity launches. After a
                // denial the flag is set but the rationale is true, so it launches again. Once the
                // rationale turns false with the flag set, nothing is launched.
                if (shouldShowRequest || !hasRequestPhonePermission) {
                    AllInImeiPermissionRequestActivity.startActivityForRequestPermission(activity);
                }
            }
        }
    }

    public void setConfigResultCallBackListener(ConfigResultListener listener) {
        this.configResultListener = listener;
    }

    public void setDelayRequestPhoneStatePermission(boolean enable) {
        this.delayRequestPhoneStatePermission = enable;
    }

    public void setPrivacyAgreeListener(PermissionAgreeClickListener listener) {
        listenerList.add(listener);
    }

    /**
     * The config listener is notified before the dialog decision, whatever value is passed.
     */
    public void setPrivacyRemind(boolean isRemind) {
        this.privacyRemind = isRemind;
        if (this.configResultListener != null) {
            this.configResultListener.onCallBack();
        }

        // When privacy remind is off, or has already been agreed to, the phone permission is
        // requested straight away if delay was enabled. For example, remind false with delay true
        // requests it immediately.
        if (privacyRemind && sdkIsInit && !getPrivacyAgreeState()) {
            showPermissionRemindDialog();
        } else {
            Flog.e(TAG, "setPrivacyRemind: delayRequestPhoneStatePermission:" + delayRequestPhoneStatePermission);
            if (delayRequestPhoneStatePermission) {
                requestPhoneStatePermission();
            }
        }
    }

    /**
     * This mirrors the check in setPrivacyRemind, so whichever setter runs last can trigger the
     * dialog. This path never requests the phone permission.
     */
    public void setSdkIsInit(boolean sdkIsInit) {
        this.sdkIsInit = sdkIsInit;
        if (privacyRemind && sdkIsInit && !getPrivacyAgreeState()) {
            showPermissionRemindDialog();
        }
    }


    /**
     * 显示权限请求提示框
     */
    public void showPermissionHintDialog(final Activity activity, final String[] permissions) {
        // All of the work runs on the UI thread because it builds and shows a dialog.
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                if (permissions == null || permissions.length <= 0) {
                    return;
                }
                boolean hasWriteStorage = false;
                boolean hasFineLocation = false;
                // The first pass only detects write-storage and fine-location, so that the
                // read-storage and coarse-location hints can be skipped later as covered by them.
                for (int i = 0; i < permissions.length; i++) {
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                        hasWriteStorage = true;
                    }
                    if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {
                        hasFineLocation = true;
                    }
                }

                StringBuilder stringBuilder = new StringBuilder();
                StringBuilder keys = new StringBuilder();
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    // The key gets every permission before the skip checks, so it still matches
                    // the key built in onRequestPermissionsResult.
                    keys.append(permission);
                    if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) && hasWriteStorage) {
                        continue;
                    }
                    if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission) && hasFineLocation) {
                        continue;
                    }

                    // A permission with no hint from PermissionModel adds no text.
                    PermissionBean.PermissionsBean bean = PermissionModel.getInstance().findPermissionHint(permission);
                    if (bean != null) {
                        stringBuilder.append(bean.getDesc());
                        // The newline depends on the index, not on what follows. If the last entry
                        // is skipped or has no hint, the text ends with "\n"; for example "camera
                        // desc\n" is trimmed back to "camera desc" below.
                        if (i != permissions.length - 1) {
                            stringBuilder.append("\n");
                        }
                    }
                }

                String desc = stringBuilder.toString();
                Flog.e(TAG, "showPermissionHintDialog: " + desc + activity);
                // If no permission has a hint, nothing is shown and nothing is stored in the map.
                if (!TextUtils.isEmpty(desc)) {
                    if (desc.endsWith("\n")) {
                        desc = desc.substring(0, desc.lastIndexOf("\n"));
                    }
                    PermissionHintDialog dialog = new PermissionHintDialog(activity)
                            .setDescText(desc);
                    dialog.show();
                    // An existing entry with the same key is replaced in the map, and the new
                    // dialog is what a later result will dismiss.
                    permissionDialogs.put(keys.toString(), dialog);
                }
            }
        });
    }

    public void showPermissionRemindDialog() {
        // The activity is read and checked on the calling thread before the UI work is posted.
        mainActivity = GlobalData.getMainActivity();
        Flog.e(TAG, "showPermissionRemindDialog: " + mainActivity);
        if (mainActivity == null || mainActivity.isFinishing()) {
            Flog.e(TAG, "activity is illegal...");
            return;
        }
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // The resource text is used as a format string whose single placeholder receives
                // the two links. Any literal percent sign in it must be written as %%.
                String tips = ResourceManager.getString(mainActivity, "kwai_permission_remind");
                // Html.fromHtml collapses plain newlines, so blank-line paragraph breaks are
                // turned into <br> to survive.
                tips = tips.replaceAll("\n\n", "<br>");
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("请您充分阅读并理解《");
                // Each link carries the channel and app id as query parameters, read at the moment
                // the dialog is built.
                stringBuilder.append("<a href=\"")
                        .append("https://www.sdk-vendor.example/privacy" + "?channel=" + DataUtil.getChannel() + "&" + "appid=" + DataUtil.getAppId())
                        .append("\">隐私权保护政策").append("</a>");
                stringBuilder.append("》和《");
                stringBuilder.append("<a href=\"")
                        .append("https://www.sdk-vendor.example/policy" + "?channel=" + DataUtil.getChannel() + "&" + "appid=" + DataUtil.getAppId())
                        .append("\">用户协议").append("</a>》");


                tips = String.format(tips, stringBuilder.toString());

                // Not cancelable, so the user must choose one of the two buttons.
                remindDialog = new RemindDialog(mainActivity)
                        .setTitleText("温馨提示")
                        .setPositiveText("同意").setNegativeText("不同意")
                        .dialogNotCancelable()
                        .setDescText(Html.fromHtml(tips))
                        .setTextScrollable(true)
                        .setPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The agreement is stored before the phone permission request and
                                // the listeners, so getPrivacyAgreeState is already true when they
                                // run.
                                DataUtil.saveSPValue(PRIVACY_AGREE, "true");
                                Statics.privacyDialogEvent("allin_sdk_privacy_policy_agree", null);
                                requestPhoneStatePermission();
                                // The listeners are posted to run on a later pass of the view's
                                // message queue instead of inside the click handler.
                                v.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listenerList.size() > 0) {
                                            for (PermissionAgreeClickListener listener : listenerList) {
                                                listener.onAgree();
                                            }
                                        }
                                    }
                                });

                            }
                        }).setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Statics.privacyDialogEvent("allin_sdk_privacy_policy_disagree", null);
                        // Disagreeing stores nothing, so the remind dialog can appear again
                        // through the setters or the confirm dialog.
                        showConfirmDialog(mainActivity);
                    }
                });
                remindDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Statics.privacyDialogEvent("allin_sdk_privacy_policy_show", null);
                    }
                });

                // Once the dialog goes away, stop re-showing it on resume
                remindDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The null check keeps the listener from being removed twice, since cancel
                        // and dismiss can both fire for the same close.
                        if (activityLifeCycleListener != null) {
                            KwaiGameSDK.removeActivityLifeCycleListener(activityLifeCycleListener);
                            activityLifeCycleListener = null;
                        }
                    }
                });
                remindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The resume listener's own dismiss and show leaves the dialog showing.
                        if (activityLifeCycleListener != null && !((Dialog) dialog).isShowing()) {
                            KwaiGameSDK.removeActivityLifeCycleListener(activityLifeCycleListener);
                            activityLifeCycleListener = null;
                        }
                    }
                });
                remindDialog.show();

            }
        });
    }


}
