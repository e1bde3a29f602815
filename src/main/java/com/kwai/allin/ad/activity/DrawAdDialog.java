/*
 * Shows a full-screen black dialog that hosts one ad view with a small close button in its
 * top-right corner. The constructor sizes the window to the screen and installs an empty
 * FrameLayout as the root. setAdView fills that root with the ad view and the button. show then
 * switches the window to match-parent, removes the decor padding and hides the system bars. When
 * asked to, an app-wide lifecycle callback re-adds the remembered ad view 200 ms after the owning
 * activity starts again. A null ad view, or any failure while adding it, dismisses the dialog.
 */
package com.kwai.allin.ad.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.base.ResUtil;
import com.kwai.allin.ad.base.ThreadUtil;
import com.kwai.allin.ad.base.ViewUtil;
import com.kwai.common.internal.manager.ResourceManager;

import java.lang.ref.WeakReference;

public class DrawAdDialog extends Dialog {

    private String TAG = DrawAdDialog.class.getSimpleName();

    private ViewGroup rootView;
    /**
     * Held weakly so the dialog does not keep the ad view alive; it also decides whether a re-add
     * is possible when the activity starts again.
     */
    private WeakReference<View> adViewReference;
    /**
     * Compared by identity in onActivityStarted, and used to reach the Application when the
     * callback is unregistered.
     */
    private WeakReference<Activity> activityWeakReference;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public DrawAdDialog(Activity activity, boolean needResetAfterReEnterForeground) {
        // The style is looked up by name at runtime, not through a generated R constant.
        super(activity, ResourceManager.findStyleId(activity, "kwai_ad_dialog"));
        // 初始化dialog,
        WindowManager.LayoutParams mLayoutParams = getWindow().getAttributes();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // The first window size is in screen pixels; show later replaces it with MATCH_PARENT.
        mLayoutParams.width = ViewUtil.getScreenWidth(activity);
        mLayoutParams.height = ViewUtil.getScreenHeight(activity);
        getWindow().setAttributes(mLayoutParams);
        setCanceledOnTouchOutside(false);

        rootView = new FrameLayout(getContext());
        rootView.setBackgroundColor(Color.BLACK);

        setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        activityWeakReference = new WeakReference<>(activity);
        // When set, an application-wide lifecycle callback is registered here and removed again in
        // onDetachedFromWindow, or in dismiss when the dialog was never shown.
        if (needResetAfterReEnterForeground) {
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityStarted(final Activity activity) {
                    // Only the dialog's own activity counts, and only when an ad view was set and
                    // is still reachable. Starts of other activities in the app are ignored.
                    if (activity == activityWeakReference.get() && null != adViewReference && null != adViewReference.get()) {
                        Log.d(TAG, "resetAdView : onActivityStarted:" +activity);
                        ThreadUtil.executeUIDelay(new Runnable() {
                            @Override
                            public void run() {
                                // The view is read again after the delay. If it was collected in
                                // those 200 ms, get returns null and setAdView dismisses the
                                // dialog.
                                setAdView(adViewReference.get());
                            }
                        }, 200);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }
            };
            activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Setting the field to null makes later calls no-ops, so dismiss followed by a real detach
        // unregisters only once.
        if (null != activityWeakReference && null != activityWeakReference.get() && null != lifecycleCallbacks) {
            activityWeakReference.get().getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // A dialog that was never shown is never detached from a window.
        onDetachedFromWindow();
    }

    /**
     * Calling this again replaces the previous content. It also re-arms the weak reference used by
     * the foreground re-add.
     */
    public void setAdView(View adView) {
        Log.d(TAG, "setADView: " + adView);
        if (adView == null) {
            dismiss();
        } else {
            try {
                adViewReference = new WeakReference<>(adView);
                // Clearing first stops repeated calls, such as the re-add after returning to the
                // foreground, from stacking old ad views and extra close buttons.
                rootView.removeAllViews();
                // The ad view is added before the button, so the button draws on top of it.
                rootView.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // Sizes are given in dp and converted to pixels: a 26 dp square button inset 10 dp
                // from the top and right edges.
                int closeSize = ViewUtil.dip2px(getContext(), 26);
                int closeMargin = ViewUtil.dip2px(getContext(), 10);
                ImageView ivDialogClose = new ImageView(getContext());
                // The drawable is found by name at runtime.
                ivDialogClose.setImageResource(ResUtil.getDrawable(getContext(), "ad_kwai_draw_close"));
                ivDialogClose.setScaleType(ImageView.ScaleType.CENTER_CROP);
                FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(closeSize, closeSize);
                closeParams.gravity = Gravity.RIGHT | Gravity.TOP;
                closeParams.setMargins(0, closeMargin, closeMargin, 0);
                rootView.addView(ivDialogClose, closeParams);
                ivDialogClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing also unregisters the lifecycle callback, through the dismiss
                        // override.
                        DrawAdDialog.this.dismiss();
                    }
                });
            } catch (Exception e) {
                // For example, addView throws IllegalStateException when the ad view already has
                // another parent. The dialog then closes instead of showing partial content.
                dismiss();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void show() {
        // The layout is adjusted only after super.show, once the window is being shown.
        super.show();
        WindowManager.LayoutParams mLayoutParams = getWindow().getAttributes();
        mLayoutParams.gravity = Gravity.BOTTOM;
        mLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(mLayoutParams);
        // These flags hide the status and navigation bars and keep the layout stable when the bars
        // are revealed.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }
}
