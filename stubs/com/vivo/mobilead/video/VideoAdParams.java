/*
 * Stand-in for the ad network library's reward video request parameters (the library is an outside
 * service, not rebuilt here): the slot (posId) a VivoVideoAd loads.
 */
package com.vivo.mobilead.video;

public class VideoAdParams {

    private final String mPosId;

    private VideoAdParams(Builder builder) {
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

        public VideoAdParams build() {
            return new VideoAdParams(this);
        }
    }
}
