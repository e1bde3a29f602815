package com.kwai.common.utils;

import android.content.Context;

public class ResUtil {

    /** The app's string resource of that name; "" when the app has none. */
    public static String getString(Context context, String name) {
        if (context == null) {
            return "";
        }
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
