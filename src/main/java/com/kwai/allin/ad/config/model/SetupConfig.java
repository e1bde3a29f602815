package com.kwai.allin.ad.config.model;

import java.util.HashMap;
import java.util.Map;

/**
 * What the ad config server is asked with: the app id, channel, device id and distribution
 * channels, the server environment, and the positions (name to ad type) the game registered.
 */
public class SetupConfig {

    private final String appId;
    private final String channel;
    private final String deviceId;
    private final String distributionChannels;
    private final boolean testEnv;
    private final Map<String, Integer> positions = new HashMap<>();

    /**
     * Positions start empty; ADApi.registerPosition adds them.
     */
    public SetupConfig(String appId, String channel, String deviceId, String distributionChannels, boolean testEnv) {
        this.appId = appId;
        this.channel = channel;
        this.deviceId = deviceId;
        this.distributionChannels = distributionChannels;
        this.testEnv = testEnv;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDistributionChannels() {
        return distributionChannels;
    }

    public boolean isTestEnv() {
        return testEnv;
    }

    public Map<String, Integer> getPositions() {
        return positions;
    }

    /**
     * Later types win for a repeated position. A null map adds nothing.
     */
    public void addPositions(Map<String, Integer> positions) {
        if (positions != null) {
            this.positions.putAll(positions);
        }
    }
}
