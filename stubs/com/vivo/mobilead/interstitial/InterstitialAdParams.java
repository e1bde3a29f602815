/*
 * Stand-in for the ad network library's interstitial request parameters (the library is an outside
 * service, not rebuilt here): the slot (posId) a VivoInterstitialAd loads.
 */
package com.vivo.mobilead.interstitial;

public class InterstitialAdParams {

    private final String mPosId;

    private InterstitialAdParams(Builder builder) {
        mPosId = builder.mPosId;
    }

    String getPosId() {
        return mPosId;
    }

    public static class Builder {

        private final String mPosId;

        public Builder(String posId) {
            mPosId = posId;
        }

        public InterstitialAdParams build() {
            return new InterstitialAdParams(this);
        }
    }
}
