package com.kwai.allin.ad.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Plain tips shown to the player.
 */
public class TipDialog {

    /**
     * Shows a dialog with a title, a message and one button; the button closes it and then calls
     * the listener, if any. Nothing is shown without a live activity.
     */
    public static void showSimpleTip(Activity activity, String title, String content, String okText,
                                     DialogInterface.OnClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(okText, listener)
                .show();
    }
}
