package com.kwai.allin.ad.base;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Looks up the app's resources and assets by name.
 */
public class ResUtil {

    private static final String TAG = "ResUtil";

    /**
     * The id of the drawable with this name in the app package, or 0 when there is none.
     */
    public static int getDrawable(Context context, String name) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * The text of an asset file (UTF-8), or "" when it cannot be read.
     */
    public static String getAssetConfigs(Context context, String assetFile) {
        if (context == null) {
            return "";
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(assetFile);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "read asset " + assetFile + " fail:" + e.getMessage());
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
