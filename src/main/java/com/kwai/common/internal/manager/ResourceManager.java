package com.kwai.common.internal.manager;

import android.content.Context;

import com.kwai.common.internal.log.Flog;

/**
 * Looks up the app's resources by name, so SDK code needs no generated R class.
 */
public class ResourceManager {

    private static final String TAG = "ResourceManager";

    /**
     * The string resource of this name, or "" when the app has none.
     */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            Flog.e(TAG, "string not found: " + name);
            return "";
        }
        return context.getResources().getString(id);
    }

    /**
     * The style resource id of this name, or 0 when the app has none.
     */
    public static int findStyleId(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "style", context.getPackageName());
        if (id == 0) {
            Flog.e(TAG, "style not found: " + name);
        }
        return id;
    }
}
