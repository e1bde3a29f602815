package com.kwai.opensdk.allin.client.listener;

/**
 * Set through CloudRunMode.setCloudRunModeListener by a game that runs in a cloud-game provider.
 */
public interface AllInCloudRunModeListener {
    /**
     * The ad unit id the game wants to use while cloud run mode is on; CloudRunMode hands it out
     * through getCloudRunModeAdUnitId.
     */
    String getCloudRunModeAdUnitId();

    /**
     * Called each time launch data turns the mode on, and at once when the listener is set while
     * the mode is already on.
     */
    void cloudRunModeOn();
}
