/*
 * Decides whether to show a splash ad, routes it to a registered ISplash container or to a newly
 * launched SplashContainActivity, and closes that container when the ad is done. The newest holder
 * and the container both live in static fields, so one splash is tracked at a time. Subclasses
 * implement onActivityCreate and canStartActivity and call onLoadFail, setLoadADSuccess and next.
 * The onResume and onPause calls gate when next may actually finish. After a failed load the close
 * waits for a two-second minimum display, measured from attachActivity.
 */
package com.kwai.allin.ad.holder;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.activity.SplashContainActivity;
import com.kwai.allin.ad.auto.face.ISplash;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.base.ResUtil;
import com.kwai.allin.ad.base.ThreadUtil;
import com.kwai.allin.ad.config.ADConfigManagerV2;
import com.kwai.common.utils.JavaCalls;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseHolderSplash {

    /**
     * Overwritten by every constructor, so it refers to the newest holder.
     */
    protected static BaseHolderSplash holder;

    /**
     * Set by addSplash or adopted from a SplashContainActivity in attachActivity; cleared in
     * finish.
     */
    private static ISplash mSplashContain;

    /**
     * Becomes true after the first next() or onResume, and the following next() then finishes.
     * onPause resets it, so a next() made while paused only re-arms it and the close waits for
     * onResume.
     */
    private boolean canJump;
    private boolean hasCall;
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected boolean mIsFinish;
    protected final ADCell mCell;
    private final long mMinShowTime = 2000;
    protected String mAppId;
    private long mCreateTime;

    /**
     * Starts true; only onLoadFail sets it false, which sends finish down the delayed-close path.
     */
    protected AtomicBoolean mLoadSuccess = new AtomicBoolean(true);

    /**
     * -1 is neither VISIBLE nor INVISIBLE, so the first onResume or onPause always acts; repeated
     * calls of the same kind are ignored.
     */
    private int visibility = -1;

    public long loadSuccessTime = System.currentTimeMillis();

    public BaseHolderSplash(ADCell cell, String appId) {
        this.mCell = cell;
        this.mAppId = appId;
        holder = this;
    }

    public BaseHolderSplash(ADCell cell) {
        this.mCell = cell;
        holder = this;
    }

    public static void addSplash(ISplash iSplash) {
        mSplashContain = iSplash;
    }

    /**
     * Reschedules itself until the minimum show time has passed. Called 500 ms after
     * attachActivity, it posts a retry 1500 ms later, then closes the container and releases the
     * handler. If attachActivity never ran, mCreateTime is 0 and it closes at once.
     */
    private void checkAndCloseActivity(final ISplash splashContain) {
        Log.d("xsplash", "checkAndCloseActivity");
        long current = System.currentTimeMillis();
        long duration = current - mCreateTime;
        if (duration < mMinShowTime) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAndCloseActivity(splashContain);
                }
            }, (mMinShowTime - duration));
        } else {
            if (splashContain != null) {
                splashContain.finish();
                onRelease();
            } else {
                Log.d("xsplash", "call close with act is null");
            }
        }
    }

    /**
     * 广告缓存是否已经过期
     *
     * @return true:已过期；false:可用
     */
    public boolean isCacheAdExp() {
        // The switch for getChannel() must be on, and the time since setLoadADSuccess must exceed
        // getCacheExpTime() minutes; with 58 that is 58 * 60 * 1000 = 3,480,000 ms.
        return clearCacheADSwitch() && (System.currentTimeMillis() - loadSuccessTime) > (getCacheExpTime() * 60 * 1000);
    }

    public int getCacheExpTime() {
        return 58;
    }

    /**
     * Any error from the config manager is swallowed and treated as false, so the cache then never
     * counts as expired.
     */
    private boolean clearCacheADSwitch() {
        boolean isClear = false;
        try {
            isClear = ADConfigManagerV2.getInstance().getChannelConfig().isClearExpCacheAD(getChannel());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return isClear;
    }

    /**
     * Runs once per holder. After a successful load it closes the container and releases the
     * handler on the UI thread. After a failed load it closes the container once the minimum show
     * time is reached.
     */
    private void finish() {
        Log.d("xsplash", "mIsFinish=" + mIsFinish);
        if (!mIsFinish) {
            mIsFinish = true;
            Log.d("xsplash", "call finish");
            if (loadSuccess()) {
                final ISplash splashContain = mSplashContain;
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        if (splashContain != null) {
                            splashContain.finish();
                        }
                        onRelease();
                    }
                });
            } else {
                checkAndCloseActivity(mSplashContain);
            }
            // The container was already handed to the close above, so the delayed close still
            // reaches it after the static field is cleared.
            mSplashContain = null;
            visibility = View.GONE;
        }
    }

    public static BaseHolderSplash getInstance() {

        return holder;
    }

    private void showSplash() {
        Log.d("xsplash", String.format("show splash with: %s", (mSplashContain == null ? "activity" : "view")));
        if (mSplashContain != null) {
            mSplashContain.showSplash();
        } else {
            Intent intent = new Intent(LifeUtil.getInstance().getAppContext(), SplashContainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LifeUtil.getInstance().getAppContext().startActivity(intent);
        }
    }

    /**
     * 是否允许startActivity
     */
    protected abstract boolean canStartActivity();

    public void attachActivity(Activity activity) {
        mCreateTime = System.currentTimeMillis();
        // An already registered container takes priority; the activity is adopted only when none
        // is set.
        if (mSplashContain == null && activity instanceof SplashContainActivity) {
            mSplashContain = (SplashContainActivity) activity;
        }

        // onActivityCreate runs at most once per holder, while mCreateTime is refreshed on every
        // call.
        if (mCell != null && !hasCall) {
            hasCall = true;
            onActivityCreate(activity);
        }
    }

    protected abstract void onActivityCreate(Activity activity);

    protected void onLoadFail() {
        if (mLoadSuccess != null) {
            mLoadSuccess.set(false);
        }
    }

    protected String getSlotId() {
        return mCell != null ? mCell.slotId : "";
    }

    protected String getAppId() {
        return mAppId;
    }

    protected boolean loadSuccess() {
        return mLoadSuccess.get();
    }

    protected Activity getActivity() {
        if (mSplashContain != null) {
            return mSplashContain.getActivity();
        }
        return null;
    }

    protected void next() {
        Log.d("xsplash", "" + canJump);
        // The first call only arms canJump; the finish happens on the next call, or on onResume if
        // canJump was already armed.
        if (canJump) {
            finish();
        } else {
            canJump = true;
        }
    }

    /**
     * get渲染视图容器容器
     */
    public ViewGroup getContainer() {
        if (mSplashContain != null) {
            return mSplashContain.getContentView();
        }
        return null;
    }

    /**
     * 刷新视图
     */
    public void refreshView(View view) {
        if (mSplashContain != null) {
            Log.d("splash", "refreshView:" + mSplashContain);
            mSplashContain.refreshView(view);
        }
    }

    public void onRequestPermissionsResult() {
    }

    public void onResume(Activity activity) {
        if (visibility != View.VISIBLE) {
            visibility = View.VISIBLE;
            Log.d("splash", "onResume");
            // Calls onActivityResume on this holder by name through JavaCalls; the base class
            // declares no such method.
            JavaCalls.callMethod(this, "onActivityResume", new Object[]{activity});
            if (canJump) {
                next();
            }
            canJump = true;
        }
    }

    public void onPause() {
        if (visibility != View.INVISIBLE) {
            visibility = View.INVISIBLE;
            Log.d("splash", "onPause");
            canJump = false;
        }
    }

    /**
     * Drops pending callbacks, including any scheduled checkAndCloseActivity retry, and nulls the
     * handler.
     */
    public void onRelease() {
        Log.d("SPLASH", "release");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }


    public final void onFinish() {
        finish();
    }

    public int getChannel() {
        return 0;
    }

    public void splashStart() {
        int splashResId = ResUtil.getDrawable(LifeUtil.getInstance().getAppContext(), "allin_ad_splash");
        Log.d("xplash", "splashStart()" + mCell + "-" + splashResId);
        // Shows only with a cell and either a drawable named allin_ad_splash (resource ID above 0)
        // or canStartActivity allowing it; otherwise it logs which check failed.
        if (mCell != null && (splashResId > 0 || canStartActivity())) {
            showSplash();
        } else {
            if (mCell == null) {
                Log.d("SPLASH", "cell is null ");
            } else {
                Log.d("SPLASH", "don't allow start activity");
            }
        }
    }

    protected void startContainerActivity() {
        Log.d("xsplash", "startContainerActivity");
        Intent intent = new Intent(LifeUtil.getInstance().getAppContext(), SplashContainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LifeUtil.getInstance().getAppContext().startActivity(intent);
    }

    public ADCell getCell() {
        return mCell;
    }

    public void setLoadADSuccess() {
        // Resets the cache-age clock read by isCacheAdExp; loadSuccessTime otherwise holds the
        // construction time.
        loadSuccessTime = System.currentTimeMillis();
    }
}
