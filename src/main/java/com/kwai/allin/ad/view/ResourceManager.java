package com.kwai.allin.ad.view;

import android.content.Context;

/**
 * Looks up the app's string resources by name.
 */
public class ResourceManager {

    /**
     * The string resource with this name in the app package, or "" when there is none.
     */
    public static String getString(Context context, String name) {
        if (context == null) {
            return "";
        }
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
