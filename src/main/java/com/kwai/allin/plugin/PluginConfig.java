package com.kwai.allin.plugin;

import android.content.Context;

/**
 * Where Pm looks for plug-ins and whom it tells: the context, the plug-in path (a directory name
 * under the app's assets and files directory) and the listener.
 */
public class PluginConfig {

    private Context context;
    private String path;
    private PluginListener listener;

    public PluginConfig() {
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public PluginListener getListener() {
        return listener;
    }

    public void setListener(PluginListener listener) {
        this.listener = listener;
    }
}
