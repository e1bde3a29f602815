/*
 * Stand-in for the ad network library's banner request parameters (the library is an outside
 * service, not rebuilt here): the slot (posId) a VivoBannerAd loads.
 */
package com.vivo.mobilead.banner;

public class BannerAdParams {

    private final String mPosId;

    private BannerAdParams(Builder builder) {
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

        /**
         * Accepted as the library takes it; the stand-in serves one placeholder creative per load,
         * so there is nothing to rotate and the interval has no effect.
         */
        public Builder setRefreshIntervalSeconds(int seconds) {
            return this;
        }

        public BannerAdParams build() {
            return new BannerAdParams(this);
        }
    }
}
