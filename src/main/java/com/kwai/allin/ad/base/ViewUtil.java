package com.kwai.allin.ad.base;

import android.content.Context;
import android.util.DisplayMetrics;

public class ViewUtil {

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * Density-independent pixels to pixels, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * The id of the view id resource with this name in the app package, or 0 when there is none.
     */
    public static int getId(Context context, String idName) {
        return context.getResources().getIdentifier(idName, "id", context.getPackageName());
    }
}
