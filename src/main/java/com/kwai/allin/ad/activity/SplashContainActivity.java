/*
 * Hosts the splash ad in a dedicated full-screen activity. showSplash launches it in a new task
 * from the application context. onCreate checks the saved orientation setting, whose first
 * comma-separated field must parse as an integer, and refuses multi-window mode. Otherwise it
 * installs a container, arms a 10 s finish and attaches itself to BaseHolderSplash. Resume, pause
 * and permission results are forwarded to the holder, and every finish cancels pending tasks and
 * calls the holder's onRelease.
 */
package com.kwai.allin.ad.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.auto.face.ISplash;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.holder.BaseHolderSplash;

public class SplashContainActivity extends Activity implements ISplash {

    private FrameLayout mContainer;

    /**
     * Posted in onCreate as a 10 s cap on how long the splash stays.
     */
    private Runnable close = new Runnable() {
        @Override
        public void run() {
            SplashContainActivity.this.finish();
        }
    };

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs from onCreate and again when an existing instance receives a new intent.
     */
    private void create() {
        if (BaseHolderSplash.getInstance() != null) {
            BaseHolderSplash.getInstance().attachActivity(this);
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private boolean isMultiWin() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return isInMultiWindowMode();
        } else {
            return false;
        }
    }

    @Override
    public void finish() {
        Log.e("xsplash","splash activity finish");
        super.finish();
        // Runs on every finish, including the early exits in onCreate, so the holder's onRelease
        // is always reached.
        handler.removeCallbacksAndMessages(null);
        BaseHolderSplash splash = BaseHolderSplash.getInstance();
        if (splash != null) {
            splash.onRelease();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public ViewGroup getContentView() {
        return mContainer;
    }

    @Override
    public void onAdLoad(boolean canShow) {
        // A false result closes the screen at once. True changes nothing, and the 10 s cap still
        // applies.
        if (!canShow) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example: "1,0" passes the check, while an empty value or "abc,1" finishes the activity.
        String configOrientation = AppUtil.getSP(this, "config_splash_orientation");
        if (TextUtils.isEmpty(configOrientation)) {
            Log.d("SPLASH", "onCreate first start");
            finish();
        } else {
            String[] cfgs = configOrientation.split(",");
            try {
                // The parsed value is discarded; only whether it parses matters.
                Integer.parseInt(cfgs[0]);
            } catch (Exception e) {
                finish();
                // The return skips the multi-window check and the setup after a failed parse.
                return;
            }
            if (isMultiWin()) {
                Log.d("SPLASH", "activity is multi");
                finish();
            } else {
                Log.d("SPLASH", "activity is create");
                mContainer = new FrameLayout(this);
                setContentView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                handler.postDelayed(close, 10000);
                create();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the user cannot leave the splash with it.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        create();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (BaseHolderSplash.getInstance() != null) {
            BaseHolderSplash.getInstance().onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the holder.
        BaseHolderSplash.getInstance().onRequestPermissionsResult();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (BaseHolderSplash.getInstance() != null) {
            BaseHolderSplash.getInstance().onResume(this);
        }
    }

    @Override
    public void refreshView(View contentView) {
        // Detaching first avoids the IllegalStateException Android throws for a view that already
        // has a parent. The new view then replaces mContainer as the content.
        if (contentView.getParent() != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            parent.removeView(contentView);
        }
        setContentView(contentView);
    }

    @Override
    public void showSplash() {
        Log.d("xplash","showSplash");
        Intent intent = new Intent(LifeUtil.getInstance().getAppContext(), SplashContainActivity.class);
        // Starting from the application context rather than an activity requires NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LifeUtil.getInstance().getAppContext().startActivity(intent);
    }
}
