package com.kwai.allin.ad.config.model;

import com.kwai.allin.ad.Param;

import java.util.List;

/**
 * The game's default slots of one position: the position's ad type and, per channel, a Param with
 * the slot id, used when the server gives no config for the position.
 */
public class DefaultADSlotIds {

    private final String position;
    private final int adType;
    private final List<Param> params;

    public DefaultADSlotIds(String position, int adType, List<Param> params) {
        this.position = position;
        this.adType = adType;
        this.params = params;
    }

    public String getPosition() {
        return position;
    }

    public int getAdType() {
        return adType;
    }

    public List<Param> getParams() {
        return params;
    }
}
