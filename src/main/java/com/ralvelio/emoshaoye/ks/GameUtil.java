package com.ralvelio.emoshaoye.ks;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * Screen helpers for MainActivity.
 */
public class GameUtil {

    /**
     * Keeps the screen on while the game's window is showing.
     */
    public static void setScreenLight(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The system status bar height in pixels, or 0 when the system does not define one.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
