package com.kwai.common.permission;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A hint shown at the top of the screen while permissions are requested, telling what they are
 * used for. It does not block: touches pass to the windows behind it and it takes no focus, so the
 * system permission prompt stays usable. It is not cancelable; PermissionRemindManager closes it
 * when the permission result arrives.
 */
public class PermissionHintDialog extends Dialog {

    private static final String TAG = "PermissionHintDialog";

    private final TextView descView;

    public PermissionHintDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        descView = new TextView(activity);
        descView.setTextSize(14);
        descView.setTextColor(Color.DKGRAY);
        descView.setBackgroundColor(Color.WHITE);
        descView.setPadding(padding, padding, padding, padding);
        setContentView(descView);
        setCancelable(false);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public PermissionHintDialog setDescText(String desc) {
        descView.setText(desc);
        return this;
    }
}
