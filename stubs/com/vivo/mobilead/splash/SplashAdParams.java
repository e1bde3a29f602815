/*
 * Stand-in for the ad network library's splash request parameters (the library is an outside
 * service, not rebuilt here): the slot (posId), the app title and description the splash shows
 * under the ad, and the orientation the creative is laid out for. The fetch timeout is accepted:
 * the stand-in's placeholder fetch answers at once, inside any timeout.
 */
package com.vivo.mobilead.splash;

import android.content.res.Configuration;

public class SplashAdParams {

    private final String mPosId;
    private final String mAppTitle;
    private final String mAppDesc;
    private final int mOrientation;

    private SplashAdParams(Builder builder) {
        mPosId = builder.mPosId;
        mAppTitle = builder.mAppTitle;
        mAppDesc = builder.mAppDesc;
        mOrientation = builder.mOrientation;
    }

    String getPosId() {
        return mPosId;
    }

    String getAppTitle() {
        return mAppTitle;
    }

    String getAppDesc() {
        return mAppDesc;
    }

    int getOrientation() {
        return mOrientation;
    }

    public static class Builder {

        private final String mPosId;
        private String mAppTitle;
        private String mAppDesc;
        private int mOrientation = Configuration.ORIENTATION_PORTRAIT;

        public Builder(String posId) {
            mPosId = posId;
        }

        public Builder setFetchTimeout(int timeoutMs) {
            return this;
        }

        public Builder setAppTitle(String title) {
            mAppTitle = title;
            return this;
        }

        public Builder setAppDesc(String desc) {
            mAppDesc = desc;
            return this;
        }

        /** Configuration.ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT. */
        public Builder setSplashOrientation(int orientation) {
            mOrientation = orientation;
            return this;
        }

        public SplashAdParams build() {
            return new SplashAdParams(this);
        }
    }
}
