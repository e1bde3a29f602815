package com.kwai.allin.ad.auto.task;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.base.ResUtil;
import com.kwai.allin.ad.base.ThreadUtil;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载本地assets下的配置
 */
public class ConfigTask implements Runnable {


  private SharedPreferences mSp;

  /**
   * Stores the Param's channel, app id and splash slot under the splash keys. Unless force is true,
   * an already saved channel is kept, so the first channel to save wins. A null Param or an empty
   * splash id stores nothing.
   */
  public static void checkSplash(Param param, boolean force) {
    if (param == null) {
      return;
    }
    String savedChannel = AppUtil.getSP(LifeUtil.getInstance().getAppContext(), "config_splash_channel");
    if (TextUtils.isEmpty(savedChannel) || force) {
      String splashId = param.getSplashId();
      if (!TextUtils.isEmpty(splashId)) {
        Log.d("splash", "save splash config " + param.channel);
        // The three keys are written together so SplashTask reads a channel, app id and slot taken
        // from the same Param. apply() updates memory at once and writes to disk in the
        // background.
        AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(), "config_splash_channel", param.channel);
        AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(), "config_splash_app_id", param.appId);
        AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(), "config_splash_params", splashId);

      }
    }
  }

  /**
   * Fills ADApi.params_local from ks_ad_config.json. Each channel with a registered IAD then gets
   * its Param and is offered as the splash source. Any exception is printed and swallowed.
   */
  public void loadConfigFromAssets() {
    Log.d("config", "loadConfigFromAssets");
    try {
      boolean valid = updateLocal("ks_ad_config.json", ADApi.params_local);
      if (valid) {
        Iterator<Map.Entry<String, Param>> iterator = ADApi.params_local.entrySet().iterator();
        while (iterator.hasNext()) {
          Map.Entry<String, Param> entry = iterator.next();
          final IAD ad = ADApi.CHANNEL.get(entry.getKey());
          if (ad != null) {
            // initParam is posted to the UI thread, but checkSplash runs right away on this
            // thread. The splash keys can therefore be saved before the SDK has its Param.
            ThreadUtil.executeUI(new Runnable() {
              @Override
              public void run() {
                ad.initParam(ADApi.params_local.get(ad.getSDKChannel()));
              }
            });
            // force is false here, so a channel saved in an earlier run is kept. Otherwise the
            // first channel in params_local iteration order that has a splash id becomes the
            // splash channel.
            checkSplash(ADApi.params_local.get(ad.getSDKChannel()), false);
          }
        }

      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  @Override
  public void run() {

    loadConfigFromAssets();

  }

  /**
   * Merges the asset file's top-level objects into channelParams, keyed by channel. Returns false
   * for an empty file or invalid JSON; entries merged before a JSONException stay in channelParams.
   * Returns true otherwise, even when nothing was merged.
   */
  public boolean updateLocal(String file, Map<String, Param> channelParams) {
    String config = ResUtil.getAssetConfigs(LifeUtil.getInstance().getAppContext(), file);
    if (TextUtils.isEmpty(config)) {
      return false;
    }
    try {
      JSONObject jsonObject = new JSONObject(config);
      Iterator<String> iterator = jsonObject.keys();
      if (iterator == null) {
        return false;
      }
      while (iterator.hasNext()) {
        String key = iterator.next();
        if (TextUtils.isEmpty(key)) {
          // An empty key ends the whole scan, so keys after it are not read.
          break;
        }

        Param param = null;
        // desc and name are saved as base params; the app section is no channel. SplashTask later
        // uses the saved name as the default extra.
        if ("app".equals(key)) {
          JSONObject app = jsonObject.getJSONObject(key);
          if (app == null) {
            break;
          }
          String desc = app.optString("desc");
          if (!TextUtils.isEmpty(desc)) {
            AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(), "config_base_params_desc", desc);
          }
          String name = app.optString("name");
          if (!TextUtils.isEmpty(name)) {
            AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(), "config_base_params_name", name);
          }
          continue;
        } else if (channelParams.containsKey(key)) {
          param = channelParams.get(key);
        }

        JSONObject value = jsonObject.getJSONObject(key);
        if (value == null) {
          break;
        }
        // app_id is read only when the Param is created; for an existing entry the file's app_id
        // is not applied.
        if (param == null) {
          param = new Param();
          param.channel = key;
          param.appId = value.optString("app_id");
          channelParams.put(key, param);
        }
        // Empty slot fields are skipped, leaving any id already set on the Param.
        String banner = value.optString("banner", "");
        if (!TextUtils.isEmpty(banner)) {
          param.setBannerId(banner);
        }
        String video = value.optString("video", "");
        if (!TextUtils.isEmpty(video)) {
          param.setVideoId(video);
        }
        String rewardVideo = value.optString("reward", "");
        if (!TextUtils.isEmpty(rewardVideo)) {
          param.setRewardVideoId(rewardVideo);
        }
        String interact = value.optString("interact", "");
        if (!TextUtils.isEmpty(interact)) {
          param.setInteractId(interact);
        }

        String splash = value.optString("splash", "");
        if (!TextUtils.isEmpty(splash)) {
          param.setSplashId(splash);
        }

        String feed = value.optString("feed", "");
        if (!TextUtils.isEmpty(feed)) {
          param.setFeedId(feed);
        }

        String draw = value.optString("draw", "");
        if (!TextUtils.isEmpty(draw)) {
          param.setDrawId(draw);
        }

        // Unlike the slot ids, extra is always set, so a missing "extra" replaces a previous value
        // with "".
        String extra = value.optString("extra", "");
        param.setExtra(extra);
      }

    } catch (JSONException e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }
}
