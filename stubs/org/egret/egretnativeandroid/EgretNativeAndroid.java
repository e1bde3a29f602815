/*
 * Stand-in for the game engine host. It cannot run the game page: it keeps the JS interfaces the
 * app registers, logs and records what the app sends to JS, and lets the start command (and the
 * tests) play the page's part by calling a registered interface with a message.
 */
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid {

    /** The engine settings the app sets before initialize. */
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }

    /** The engine the app created last. */
    private static EgretNativeAndroid current;

    public final Config config = new Config();

    private final Activity activity;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private FrameLayout root;
    private String url;

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
        current = this;
    }

    public static EgretNativeAndroid current() {
        return current;
    }

    /** The stand-in renders with no GL; it always reports support. */
    public boolean checkGlEsVersion() {
        return true;
    }

    /** Opens the game page: records its url and makes the engine's root view. */
    public boolean initialize(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        this.url = url;
        root = new FrameLayout(activity);
        System.out.println("[engine] open " + url);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return root;
    }

    public String getUrl() {
        return url;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    public void callExternalInterface(String name, String message) {
        System.out.println("[js] " + name + "(" + message + ")");
    }

    /** The page's part: calls the interface registered under name, as the page's JS would. */
    public boolean callFromPage(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface == null) {
            System.out.println("[engine] no interface " + name);
            return false;
        }
        nativeInterface.callback(message);
        return true;
    }

    public void pause() {
        System.out.println("[engine] pause");
    }

    public void resume() {
        System.out.println("[engine] resume");
    }
}
