/*
 * A VideoView that fills the space its parent gives instead of sizing itself to the video.
 * onMeasure passes 0 as the preferred size, so getDefaultSize returns the spec size under EXACTLY
 * or AT_MOST and 0 only under UNSPECIFIED.
 */
package com.ralvelio.emoshaoye.ks;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomerVideoView extends VideoView {

    public CustomerVideoView(Context context) {
        super(context);
    }

    public CustomerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
    }
}
