package com.kwai.common.cloudgame;

import android.content.Context;
import android.widget.Toast;

import com.kwai.common.GlobalData;
import com.kwai.common.utils.ThreadUtil;

/**
 * On-screen log of the cloud run mode. The launch data switches it on with "visualLogEnable", so
 * whoever watches the cloud session sees each step as a toast. Off until then.
 */
class CloudModeLog {
    private static volatile boolean sEnable = false;

    static void setEnable(boolean enable) {
        sEnable = enable;
    }

    static void visualLog(final String msg) {
        if (!sEnable) {
            return;
        }
        final Context context = GlobalData.getContext();
        if (context == null) {
            return;
        }
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, CloudRunMode.TAG + ": " + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
