package com.kwai.allin.ad;

import android.widget.FrameLayout;

/**
 * Where a banner goes on the screen: gravity and margins, or the game's own layout params. The
 * expected size is what the game asks the channel for.
 */
public class Position {

    /**
     * Gravity of the banner on the window, e.g. ADConstant.AD_BANNER_LOCATION_BOTTOM.
     */
    public int gravity;
    public int marginLeft;
    public int marginTop;
    public int marginRight;
    public int marginBottom;
    /**
     * Layout params given by the game. Without them the banner is fitted to the window.
     */
    public FrameLayout.LayoutParams params;

    private int expertWidth;
    private int expertHeight;

    public Position() {
        this(ADConstant.AD_BANNER_LOCATION_BOTTOM);
    }

    public Position(int gravity) {
        this.gravity = gravity;
    }

    /**
     * True when the banner is sized to the window rather than placed with the game's layout
     * params.
     */
    public boolean isNeedFit() {
        return params == null;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public FrameLayout.LayoutParams getParams() {
        return params;
    }

    public int getExpertWidth() {
        return expertWidth;
    }

    public int getExpertHeight() {
        return expertHeight;
    }

    public void setExpertWidth(int expertWidth) {
        this.expertWidth = expertWidth;
    }

    public void setExpertHeight(int expertHeight) {
        this.expertHeight = expertHeight;
    }
}
