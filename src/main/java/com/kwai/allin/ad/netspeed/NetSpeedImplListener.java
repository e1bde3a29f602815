package com.kwai.allin.ad.netspeed;

/**
 * A network speed test supplied to NetSpeedManager; its results are reported.
 */
public interface NetSpeedImplListener {

    /**
     * False when no speed test is available; nothing is measured or reported then.
     */
    boolean hasImpl();

    int getNetworkScore();

    String getNetworkInfo();
}
