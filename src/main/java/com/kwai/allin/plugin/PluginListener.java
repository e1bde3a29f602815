package com.kwai.allin.plugin;

/**
 * Told how loading the plug-ins goes.
 */
public interface PluginListener {

    void onLoadStart();

    /**
     * The plug-ins are loaded; their classes are found through classLoader.
     */
    void onLoadFinish(ClassLoader classLoader);

    void onLoadError(String message);
}
