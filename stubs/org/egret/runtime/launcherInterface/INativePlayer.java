/*
 * Stand-in for the game engine's player interface (the engine is a host program that is not
 * rebuilt here): only the JS-to-native callback type the app registers.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
