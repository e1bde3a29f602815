/*
 * Runs one automatic splash ad load, driven only by values stored in the shared preferences file:
 * the show flag, and the channel, app id and slot that ConfigTask.checkSplash saves. run() returns
 * early at the first failed gate, in this order: show flag, saved channel, exposure limit,
 * exposure interval, channel implementation, resolved slot. On success it registers a fresh
 * SplashContain with BaseHolderSplash, initializes the implementation if needed, and calls loadAd.
 * The listener passes only the load result on to that SplashContain.
 */
package com.kwai.allin.ad.auto.task;

import android.text.TextUtils;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADConstant;
import com.kwai.allin.ad.ADControl;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.OnADSceneListener;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.activity.SplashContain;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.config.ADExposeLimitManager;
import com.kwai.allin.ad.holder.BaseHolderSplash;

/**
 * Splash广告自动任务
 */
public class SplashTask implements Runnable {

  /**
   * Assigned in run() before loadAd, because onAdLoad dereferences it; a fresh holder is created
   * for each run.
   */
  private SplashContain splashContain;
  private OnADSceneListener listener = new OnADSceneListener() {
    @Override
    public void onAdLoad(String channel, String slot, int code, String msg, ADHandler handler) {
      Log.d("splash", "task:onAdLoad:");
      // Only code 0 counts as a successful load; any other code reports false to the holder.
      splashContain.onAdLoad(code == 0);
    }

    @Override
    public void onAdShow(String channel, String slot) {
      Log.d("splash", "task:onAdShow");
    }

    @Override
    public void onAdClick(String channel, String slot) {
      Log.d("splash", "task:onAdClick");
    }

    @Override
    public void onAdClose(String channel, String slot) {
      Log.d("splash", "task:onAdClose");
    }

    @Override
    public void onAdCompletion(String channel, int code, String slot) {
      Log.d("splash", "task:onAdCompletion");
    }

    @Override
    public void onAdReward(String channel, String slot, int code, String msg) {
    }
  };

  @Override
  public void run() {

  	// An empty value, which is also what getSP returns for a missing key, or "false" in any letter
  	// case, stops the task; any other value, such as "true" or "1", lets it continue.
  	String canShow=AppUtil.getSP(LifeUtil.getInstance().getAppContext(), "config_splash_show");
    Log.d("splash", "splash task start: canShow: "+canShow);
    if (TextUtils.isEmpty(canShow)|| "false".equalsIgnoreCase(canShow)) {
      Log.d("splash", "can not show with game");
      return;
    }
    // Filled by ConfigTask.checkSplash, so with no asset channel that has a splash id there is
    // nothing to show.
    String channel = AppUtil.getSP(LifeUtil.getInstance().getAppContext(), "config_splash_channel");
    if (TextUtils.isEmpty(channel)) {
      Log.d("splash", "get local channel fail");
      return;
    }
    // Both exposure checks use the splash ad type, so limits kept for other ad types do not block
    // this task.
    if (ADExposeLimitManager.getInstance().isReachExposureLimit(ADConstant.AD_TYPE_SPLASH)) {
      Log.d("splash", "开屏广告超过曝光限制....");
      return;
    }
    if (ADExposeLimitManager.getInstance().isInIntervalRange(ADConstant.AD_TYPE_SPLASH)) {
      Log.d("splash", "开屏广告曝光太频繁....");
      return;
    }
    String params = AppUtil.getSP(LifeUtil.getInstance().getAppContext(), "config_splash_params");
    // The saved channel is made the default first, and only then is the splash implementation
    // requested; a null result ends the run.
    ADApi.getApi().setDefault(channel);
    IAD impl = ADApi.getApi().currentAdImpl(ADConstant.AD_TYPE_SPLASH);
    if (impl == null) {
      Log.d("splash", "task fail channel is null");
      return;
    }
    // The saved splash params are resolved into a slot through ADApi.fixId for this
    // implementation; an empty slot ends the run before any holder is registered.
    String slot = ADApi.fixId(params, impl, ADConstant.AD_TYPE_SPLASH);
    if (TextUtils.isEmpty(slot)) {
      Log.d("splash", "get params load fail");
      return;
    }

    splashContain = new SplashContain();
    BaseHolderSplash.addSplash(splashContain);
    // Params already merged from the asset file take priority; otherwise a Param is built from the
    // saved app id. An empty extra falls back to the saved app name, which comes from the asset
    // file's "app" section.
    if (!impl.isInit()) {
      Param param = ADApi.getApi().getChannelParams(impl.getSDKChannel());
      if (param == null) {
        String appId = AppUtil.getSP(LifeUtil.getInstance().getAppContext(), "config_splash_app_id");
        Log.d("splash", "appid:" + appId);
        param = new Param(appId, impl.getSDKChannel());
      }
      String app = AppUtil.getSP(LifeUtil.getInstance().getAppContext(), "config_base_params_name");
      if(TextUtils.isEmpty(param.getExtra())) {
        param.setExtra(app);
      }
      impl.initParam(param);
    } else {
      Log.d("splash", "init:" + impl.isInit());
    }
    // The cell carries the same slot, the splash type, the saved channel and the listener, so load
    // results reach splashContain.
    impl.loadAd(slot, ADConstant.AD_TYPE_SPLASH,
            ADControl.createCell(slot, ADConstant.AD_TYPE_SPLASH, 0, channel, listener));

    Log.d("splash", String.format("task run with channel:%s slotId:%s", channel, slot));
  }
}
