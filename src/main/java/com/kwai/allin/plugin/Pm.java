package com.kwai.allin.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.allin.ad.base.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dalvik.system.DexClassLoader;

/**
 * Plug-in manager: loads the plug-in files (.apk, .jar, .dex, .zip) found under the configured path
 * of the app's assets and of its files directory into one class loader.
 */
public class Pm {

    private static final String TAG = "Pm";

    /**
     * Copies the asset plug-ins into the files directory, then loads every plug-in file there. The
     * listener hears onLoadStart, then onLoadFinish with the loader, or onLoadError when there is no
     * plug-in or loading fails.
     */
    public static void init(PluginConfig config) {
        if (config == null) {
            return;
        }
        PluginListener listener = config.getListener();
        Context context = config.getContext();
        String path = config.getPath();
        if (listener != null) {
            listener.onLoadStart();
        }
        if (context == null || TextUtils.isEmpty(path)) {
            if (listener != null) {
                listener.onLoadError("plugin context or path is empty");
            }
            return;
        }
        try {
            File dir = new File(context.getFilesDir(), path);
            copyAssetPlugins(context, path, dir);
            List<String> files = findPluginFiles(dir);
            if (files.isEmpty()) {
                Log.d(TAG, "no plugin in " + path);
                if (listener != null) {
                    listener.onLoadError("no plugin found in " + path);
                }
                return;
            }
            Log.d(TAG, "load plugins:" + files);
            ClassLoader classLoader = new DexClassLoader(TextUtils.join(File.pathSeparator, files),
                    context.getCodeCacheDir().getAbsolutePath(), null, Pm.class.getClassLoader());
            if (listener != null) {
                listener.onLoadFinish(classLoader);
            }
        } catch (Throwable e) {
            Log.e(TAG, "load plugin fail:" + e);
            if (listener != null) {
                listener.onLoadError("load plugin fail:" + e.getMessage());
            }
        }
    }

    private static void copyAssetPlugins(Context context, String path, File dir) throws Exception {
        String[] names = context.getAssets().list(path);
        if (names == null) {
            return;
        }
        for (String name : names) {
            if (!isPluginFile(name)) {
                continue;
            }
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IllegalStateException("can not create " + dir);
            }
            File target = new File(dir, name);
            if (target.exists() && !target.delete()) {
                throw new IllegalStateException("can not replace " + target);
            }
            InputStream in = context.getAssets().open(path + "/" + name);
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
            // Loaded code must not be writable.
            target.setReadOnly();
        }
    }

    private static List<String> findPluginFiles(File dir) {
        List<String> files = new ArrayList<>();
        File[] list = dir.listFiles();
        if (list == null) {
            return files;
        }
        for (File file : list) {
            if (file.isFile() && isPluginFile(file.getName())) {
                files.add(file.getAbsolutePath());
            }
        }
        Collections.sort(files);
        return files;
    }

    private static boolean isPluginFile(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".apk") || lower.endsWith(".jar") || lower.endsWith(".dex") || lower.endsWith(".zip");
    }

    /**
     * A new instance of the class, loaded through loader, when it is a type; null when it is
     * missing, not a type, or cannot be created.
     */
    public static <T> T loadClass(String className, Class<T> type, ClassLoader loader) {
        try {
            Class<?> clazz = Class.forName(className, true, loader);
            if (!type.isAssignableFrom(clazz)) {
                Log.e(TAG, className + " is not a " + type.getName());
                return null;
            }
            return type.cast(clazz.newInstance());
        } catch (Throwable e) {
            Log.d(TAG, "load class fail:" + className + " " + e);
            return null;
        }
    }
}
