package com.kwai.common.cloudgame;

/**
 * Receives the data the cloud-game provider sends down, for the cmds the listener accepts.
 * Registered through CloudRunMode.addAllInCloudReceivedDataListener.
 */
public interface AllInCloudReceivedDataListener {
    /**
     * Asked for each received cmd; only a listener that accepts the cmd gets the data.
     */
    boolean isAcceptedCmd(String cmd);

    void onCloudReceivedData(String cmd, String bizData);
}
