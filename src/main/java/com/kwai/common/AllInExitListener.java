package com.kwai.common;

/**
 * Answer to the exit request: 4001 when the user confirms leaving the game, 4002 when the user
 * stays.
 */
public interface AllInExitListener {

    void onExit(int code);
}
