/*
 * Adapts the vivo ad SDK to the IAD interface: it starts the SDK once an app id is known, then
 * loads and shows banner, interstitial, reward-video and splash ads by slot id. Each load reports
 * to the ADCell listener and to Statistics, asks ADLoadStrategy before starting a fresh request,
 * and stores a per-slot holder in one of three maps. The show methods take the holder back out of
 * its map, and the hasCache checks read the same maps. Each ADCell gets an ADHandler whose
 * showImpl calls the matching show method, so a caller loads first and later shows through the
 * handler passed to onAdDidLoad.
 */
package com.kwai.allin.ad.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.ADCode;
import com.kwai.allin.ad.ADConstant;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.OnADRewardListener;
import com.kwai.allin.ad.OnADVideoListener;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.Position;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.activity.FrameActivity;
import com.kwai.allin.ad.auto.task.ConfigTask;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.impl.vivo.HolderBanner;
import com.kwai.allin.ad.impl.vivo.HolderInterstitial;
import com.kwai.allin.ad.impl.vivo.HolderRewardVideo;
import com.kwai.allin.ad.impl.vivo.HolderSplash;
import com.kwai.allin.ad.loadstrategy.ADLoadStrategy;
import com.vivo.ad.video.VideoAdListener;
import com.vivo.mobilead.banner.BannerAdParams;
import com.vivo.mobilead.banner.VivoBannerAd;
import com.vivo.mobilead.interstitial.InterstitialAdParams;
import com.vivo.mobilead.interstitial.VivoInterstitialAd;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.splash.SplashAdParams;
import com.vivo.mobilead.util.VOpenLog;
import com.vivo.mobilead.video.VideoAdParams;
import com.vivo.mobilead.video.VivoVideoAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VIVO implements IAD {
    /**
     * Parameters from initParam, or restored from local params in initWithActivity; the load
     * methods read banner position, sizes and the splash description from it.
     */
    private Param mParam;
    /**
     * Per-slot holders keyed by slot id, one holder per slot: a new load for a slot replaces the
     * stored holder, and showRewardVideoAd removes it only once the video has loaded.
     */
    private Map<String, HolderRewardVideo> mRewardMap = new HashMap<>();
    /**
     * Interstitial holders keyed by slot id; showInterstitialAd removes the entry on every show
     * attempt.
     */
    private Map<String, HolderInterstitial> mInteractionMap = new HashMap<>();
    /**
     * Banner holders keyed by slot id; the holder is put here before its view is added to the
     * window and is removed by showBannerAd or onAdFailed.
     */
    private Map<String, HolderBanner> mBannerMap = new HashMap<>();

    /**
     * Used both as the log tag and as the channel name passed to listener callbacks.
     */
    public static final String CHANNEL = "vivo";

    /**
     * Empty until initParam or initWithActivity supplies it; init and isInit do nothing useful
     * while it is empty.
     */
    private String mAppId;
    /**
     * Set only after VivoAdManager.init has returned, guarding against a second SDK init.
     */
    private boolean mInit;

    @Override
    public void onAppCreate(Context context) {
        // Does nothing until mAppId has been set, so an app-create call that comes before
        // initParam has no effect and a later call repeats the attempt.
        init(context);
    }

    @Override
    public void initParam(Param param) {
        // A null param clears mParam but keeps any mAppId set earlier.
        this.mParam = param;

        if (mParam != null) {
            mAppId = mParam.getAppId();
            if (!TextUtils.isEmpty(mAppId)) {
                Log.d(CHANNEL, "vivo appid init");
                // Uses the API context rather than an activity; init reduces it to the application
                // context in any case.
                init(ADApi.getApi().getContext());
            }
        }
    }

    @Override
    public void initWithActivity(Activity activity) {
        if (TextUtils.isEmpty(mAppId)) { //appId 为空时，从本地参数恢复或重新拉取配置
            try {
                // Restores only when the local params hold an entry for the current channel;
                // otherwise it runs ConfigTask directly on the calling thread rather than on a new
                // thread.
                if (ADApi.params_local.size() > 0 && ADApi.params_local.containsKey(ADApi.getApi().getChannel())) {
                    mParam = ADApi.params_local.get(ADApi.getApi().getChannel());
                    mAppId = mParam.getAppId();
                } else {
                    ConfigTask configTask = new ConfigTask();
                    configTask.run();
                }
            } catch (Throwable e) {
                // Any throwable is logged and swallowed, so the init call below is still
                // attempted.
                Log.w(CHANNEL, "vivo restart init :" + e.getMessage());
            }
        }
        init(activity);
    }

    /**
     * Synchronized so calls from onAppCreate, initParam and initWithActivity start the SDK at most
     * once; if the application context is not an Application, mInit stays false and a later call
     * can try again.
     */
    private synchronized void init(Context context) {
        if (context != null && !TextUtils.isEmpty(mAppId)) {
            Context ctx = context.getApplicationContext();
            if (!mInit && ctx instanceof Application) {
                Log.d(CHANNEL, "call init finish:" + mAppId);
                VivoAdManager.getInstance().init(((Application) ctx), mAppId);
                // SDK logging follows the API debug flag, read once at init time.
                VOpenLog.setEnableLog(ADApi.getApi().getDebug());
                mInit = true;
            }
        }
    }

    @Override
    public boolean isInit() {
        // Both conditions are needed: mInit without an app id is not possible through init, but
        // the check also keeps loads off until the id exists.
        return mInit && !TextUtils.isEmpty(mAppId);
    }

    @Override
    public void onNetworkConnect() {

    }

    @Override
    public boolean hasCacheSuccess(String slotId, int adType) {
        // Splash and any unknown ad type fall through to false; plain video is answered by
        // hasCacheVideo, which is always true.
        switch (adType) {
            case ADConstant.AD_TYPE_BANNER:
                return hasCacheSuccessBannerAD(slotId);
            case ADConstant.AD_TYPE_INTERACTION:
                return hasCacheSuccessInteraction(slotId);
            case ADConstant.AD_TYPE_VIDEO:
                return hasCacheVideo(slotId);
            case ADConstant.AD_TYPE_REWARD_VIDEO:
                return hasCacheSuccessRewardVideoAD(slotId);
        }

        return false;
    }

    @Override
    public boolean showBannerAd(String slotId, Activity activity) {
        // The holder is removed even when its banner is null, so a failed show also drops the
        // cache entry. The banner view is already in the window, added invisible by loadBanner, so
        // showing only makes it visible.
        HolderBanner holder = mBannerMap.remove(slotId);
        if (holder != null && holder.banner != null) {
            holder.banner.getAdView().setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public boolean showInterstitialAd(String slotId, Activity activity) {
        // Unlike the reward path, the holder is removed and shown without checking isLoadSuccess;
        // a holder still loading is shown as soon as it is found.
        HolderInterstitial holder = mInteractionMap.remove(slotId);
        if (holder != null && holder.interstitialAd != null) {
            Log.d(CHANNEL, "call ad show");
            holder.interstitialAd.showAd();
            return true;
        }

        return false;
    }

    @Override
    public boolean showRewardVideoAd(String slotId, Activity activity) {
        // The holder is removed only when its video has loaded and is shown. A show request made
        // while the video is still loading leaves it in the map for the later onAdLoad.
        HolderRewardVideo holder = mRewardMap.get(slotId);
        if (holder != null && holder.videoAd != null) {
            if (holder.isLoadSuccess()) {
                mRewardMap.remove(slotId);
                holder.videoAd.showAd(activity);
                return true;
            } else {
                return false;
            }
        } else {
            // Logs which of the holder or its video object was missing.
            Log.d(CHANNEL, holder + "/" + (holder == null ? null : holder.videoAd));
            return false;
        }
    }

    @Override
    public boolean showVideoAd(String slotId, Activity activity) {
        // Plain video ads are not served by this channel; loadVideo reports the same with code
        // 103.
        return false;
    }

    @Override
    public boolean loadAd(String slotId, int adType, ADCell adCell) {
        // Returns true for the four handled types even when the chosen load method later rejects
        // the request; the result only reports that the type was dispatched. Plain video returns
        // false.
        if (ADConstant.AD_TYPE_REWARD_VIDEO == adType) {
            loadRewardVideo(adCell);
            return true;
        } else if (ADConstant.AD_TYPE_INTERACTION == adType) {
            loadInterstitial(adCell);
            return true;
        } else if (adType == ADConstant.AD_TYPE_BANNER) {
            loadBanner(adCell);
            return true;
        } else if (adType == ADConstant.AD_TYPE_SPLASH) {
            loadSplash(adCell);
            return true;
        }
        return false;
    }

    @Override
    public void loadBanner(int callFrom, String slotId, Map<String, Object> params, OnADListener listener) {
    }

    @Override
    public void loadVideo(int callFrom, String slotId, Map<String, Object> params, OnADVideoListener listener) {
        // Fails at once with code 103 so the caller does not wait for a callback.
        if (listener != null) {
            listener.onAdDidLoad(2, callFrom, CHANNEL, slotId, 103, "un support", null);
        }
    }

    @Override
    public void loadInterstitial(int callFrom, String slotId, Map<String, Object> params, OnADListener listener) {
    }

    @Override
    public void loadRewardVideo(int callFrom, String slotId, Map<String, Object> params, OnADRewardListener listener) {
    }


    @Override
    public boolean checkSlotIdIllegal(String slotId, int adType) {
        // Only an empty or null slot id is rejected; adType is not consulted.
        return TextUtils.isEmpty(slotId);
    }

    @Override
    public String getSDKChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        // A fixed version string, independent of the SDK classes loaded at run time.
        return "4.4.2.4";
    }

    @Override
    public Pair<Integer, String> convertSDKErrorCode(int sdkErrorCode, String msg) {
        // SDK error codes and messages pass through unchanged.
        return Pair.create(sdkErrorCode, msg);
    }

    /**
     * Builds FrameLayout params for the banner container and adds it straight onto the activity's
     * decor view, so the banner floats above the content and is positioned by gravity and margins.
     */
    private void addBannerView(Activity cxt, HolderBanner holder, View container) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // With fitting on, the banner takes the shorter window side as its width and derives its
        // height from the ad's aspect ratio; without it, the Position's own params are used.
        if (holder.getPosition().isNeedFit()) {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = holder.getPosition().gravity;
            // Measuring with 0, 0 (UNSPECIFIED in both directions) gives the content's natural
            // size, or zero when the view has no content yet.
            container.measure(0, 0);
            int dw = cxt.getWindow().getDecorView().getWidth();
            int dh = cxt.getWindow().getDecorView().getHeight();
            // Taking the shorter side keeps a landscape banner as wide as a portrait one; on a
            // 1920x1080 window dw becomes 1080.
            dw = dw > dh ? dh : dw;
            // Either side margin narrows the width by both margins and adds left gravity, so the
            // margins position the banner from the left edge; with 20 and 20, 1080 becomes 1040.
            if (holder.getPosition().getMarginLeft() != 0 || holder.getPosition().getMarginRight() != 0) {
                //有左右间距控制
                dw = dw - holder.getPosition().getMarginRight() - holder.getPosition().getMarginLeft();
                //增加居左对齐
                layoutParams.gravity |= Gravity.LEFT;
            }
            // Without a measurable size the height uses a 600:90 ratio, so 1040 gives 1040*90/600
            // = 156.
            if (container.getMeasuredWidth() <= 0 || container.getMeasuredHeight() <= 0) {
                layoutParams.width = dw;
                layoutParams.height = dw * 90 / 600;
            } else {
                layoutParams.width = dw;
                // Multiplying before dividing keeps integer precision: a measured 640x100 with dw
                // 1040 gives 104000/640 = 162.
                layoutParams.height = dw * container.getMeasuredHeight() / container.getMeasuredWidth();
            }
        } else {
            if (holder.getPosition().getParams() != null) {
                // This keeps the Position's own params object, so setMargins below writes into it
                // too.
                layoutParams = holder.getPosition().getParams();
            }
        }
        // Margins are applied in every branch and replace any margins already in the chosen
        // params.
        layoutParams.setMargins(
                holder.getPosition().getMarginLeft(),
                holder.getPosition().getMarginTop(),
                holder.getPosition().getMarginRight(),
                holder.getPosition().getMarginBottom()
        );
        ((ViewGroup) cxt.getWindow().getDecorView())
                .addView(container, layoutParams);
    }

    /**
     * Does nothing for a null view or one with no parent, so it can run after the view has already
     * left the window.
     */
    private void removeViewFromWindow(View adContainer) {
        if (adContainer != null) {
            ViewGroup parent = (ViewGroup) adContainer.getParent();
            if (parent != null) {
                parent.removeView(adContainer);
            }
        }
    }

    /**
     * Builds the splash request with a 3000 ms fetch timeout, the app name as title and mParam's
     * extra as description. It starts the splash only when a stored orientation preference exists
     * and parses; on an empty or unparsable preference it returns without any listener callback or
     * report.
     */
    private void loadSplash(final ADCell final_cell) {
        SplashAdParams.Builder splashAdParamsBuilder = new SplashAdParams.Builder(final_cell.slotId);
        splashAdParamsBuilder.setFetchTimeout(3000);
        splashAdParamsBuilder.setAppTitle(AppUtil.getAppName(LifeUtil.getInstance().getAppContext()));
        String extra = mParam.getExtra();
        // An empty extra falls back to a fixed default description.
        splashAdParamsBuilder.setAppDesc(TextUtils.isEmpty(extra) ? "休闲必备" : extra);
        // The splash orientation first follows the current configuration; the stored preference
        // below may override it.
        if (LifeUtil.getInstance().getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d(CHANNEL, "屏幕方向横屏");
            splashAdParamsBuilder.setSplashOrientation(Configuration.ORIENTATION_LANDSCAPE);
        } else {
            Log.d(CHANNEL, "屏幕方向横屏");
            splashAdParamsBuilder.setSplashOrientation(Configuration.ORIENTATION_PORTRAIT);
        }
        // The preference is a comma-separated list of which only the first entry is used: "0,1"
        // sets orientation 0, while "-1,1" keeps the configuration-based value.
        String orientations = AppUtil.getSP(LifeUtil.getInstance().getAppContext(), "config_splash_orientation");
        if (!TextUtils.isEmpty(orientations)) {
            Log.d(CHANNEL, orientations);
            String[] ors = orientations.split(",");
            try {
                int orientation = Integer.parseInt(ors[0]);
                if (orientation != -1) {
                    splashAdParamsBuilder.setSplashOrientation(orientation);
                }
            } catch (Exception e) {
                Log.d(CHANNEL, "show splash fail with orientation");
                return;
            }
        } else {
            Log.d(CHANNEL, "first start");
            return;
        }
        // HolderSplash takes over the cell and the built params; nothing is kept in this class for
        // the splash.
        new HolderSplash(final_cell, splashAdParamsBuilder).splashStart();
    }

    /**
     * With a slot id, reports whether that slot's holder has finished loading; with an empty id,
     * whether any stored holder has. An empty map gives false.
     */
    private boolean hasCacheSuccessRewardVideoAD(String slotId) {
        if (mRewardMap != null && mRewardMap.size() > 0) {
            if (!TextUtils.isEmpty(slotId)) {
                HolderRewardVideo holderRewardVideo = mRewardMap.get(slotId);
                return holderRewardVideo != null && holderRewardVideo.isLoadSuccess();
            } else {
                // Iterates over a snapshot of the values rather than the live map view.
                ArrayList<HolderRewardVideo> objects = new ArrayList<HolderRewardVideo>(mRewardMap.values());
                for (HolderRewardVideo holder : objects) {
                    if (holder != null && holder.isLoadSuccess()) {
                        //多个视频 只要有一个缓存成功即可
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same lookup as the reward check, for banner holders; it reads isLoadSuccess, which onAdReady
     * sets.
     */
    private boolean hasCacheSuccessBannerAD(String slotId) {
        if (mBannerMap != null && mBannerMap.size() > 0) {
            if (!TextUtils.isEmpty(slotId)) {
                HolderBanner holder = mBannerMap.get(slotId);
                return holder != null && holder.isLoadSuccess();
            } else {
                ArrayList<HolderBanner> objects = new ArrayList<HolderBanner>(mBannerMap.values());
                for (HolderBanner holder : objects) {
                    if (holder != null && holder.isLoadSuccess()) {
                        //多个广告 只要有一个缓存成功即可
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same lookup for interstitial holders; onAdReady sets the flag, and onAdFailed removes the
     * holder so it no longer counts.
     */
    private boolean hasCacheSuccessInteraction(String slotId) {
        if (mInteractionMap != null && mInteractionMap.size() > 0) {
            if (!TextUtils.isEmpty(slotId)) {
                HolderInterstitial holder = mInteractionMap.get(slotId);
                return holder != null && holder.isLoadSuccess();
            } else {
                ArrayList<HolderInterstitial> objects = new ArrayList<HolderInterstitial>(mInteractionMap.values());
                for (HolderInterstitial holder : objects) {
                    if (holder != null && holder.isLoadSuccess()) {
                        //多个广告 只要有一个缓存成功即可
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean hasCacheVideo(String slotId) {
        // Always true; plain video loads never succeed here, since loadVideo fails them at once
        // and showVideoAd returns false.
        return true;
    }

    /**
     * Runs the banner load in order: report start, reject an empty slot id (102) or no init (101),
     * attach a handler, pick the position, return a ready cached banner, refuse a repeat load
     * (106), then build the SDK banner, store its holder and add its view to the window.
     */
    private void loadBanner(final ADCell final_cell) {
        int callFrom = final_cell.callFrom;
        String slotId = final_cell.slotId;

        // The start is reported before validation, so rejected requests are counted as well.
        Statistics.reportLoadStartFromGameToAllin(CHANNEL, slotId, 1, callFrom, final_cell.listener == null ? "" : final_cell.listener.getSeq(),
                final_cell.listener == null ? "" : final_cell.listener.getPosition(), final_cell.listener == null ? 0 : final_cell.listener.getStartTimestamp(),
                final_cell.listener == null ? "" : final_cell.listener.getScene()
        );
        if (TextUtils.isEmpty(final_cell.slotId)) {
            if (final_cell.listener != null) {
                final_cell.listener.onAdDidLoad(1, final_cell.callFrom, CHANNEL, final_cell.slotId, 102, ADCode.code2msg(102), null);
            }
            return;
        }
        if (!isInit()) {
            if (final_cell.listener != null) {
                final_cell.listener.onAdDidLoad(1, final_cell.callFrom, CHANNEL, final_cell.slotId, 101, "not init", null);
            }
            return;
        }
        // A cell keeps the handler it already has, so a reused cell is not given a new one.
        if (final_cell.adHandler == null) {
            final_cell.adHandler = new ADHandler(final_cell){
                @Override
                public boolean isHidden() {
                    // Reports hidden while no banner has been taken for showing, and once dismiss
                    // has cleared it.
                    return holderBanner == null || holderBanner.banner == null || holderBanner.banner.getAdView().getVisibility() == View.GONE;
                }

                @Override
                public void setHidden(boolean hidden) {
                    // Does nothing before showImpl has run, since the holder is taken only there.
                    if (holderBanner != null && holderBanner.banner != null) {
                        holderBanner.banner.getAdView().setVisibility(hidden ? View.GONE : View.VISIBLE);
                    }
                }

                @Override
                public void dismiss() {
                    // Removes the view, destroys the banner, reports close and clears the holder,
                    // so a second dismiss does nothing.
                    if (holderBanner != null) {
                        Log.d(CHANNEL, "banner_onAdClosed bygame:");
                        if (holderBanner != null && holderBanner.banner != null && holderBanner.banner.getAdView() != null) {
                            View adContainer = holderBanner.banner.getAdView();
                            removeViewFromWindow(adContainer);
                            holderBanner.banner.destroy();
                        }

                        if (this.cell.listener != null) {
                            this.cell.listener.onAdDidClose(1, this.cell.callFrom, CHANNEL, this.cell.slotId);
                        }
                        holderBanner = null;
                    }
                }
                // Set by showImpl, because showBannerAd removes the holder from mBannerMap and
                // this field is then the only way back to it.
                HolderBanner holderBanner;

                @Override
                public void showImpl(Activity activity, Map<String, String> map) {
                    // Must read the map before showBannerAd, which removes the entry.
                    holderBanner = mBannerMap.get(mSlotId);
                    // On a failed show the listener gets completion with code 101 and then close,
                    // so the caller sees the show end.
                    if (!showBannerAd(mSlotId, activity)) {
                        if (this.cell.listener != null) {
                            ((OnADVideoListener) this.cell.listener).onAdDidCompletion(this.cell.slotId, this.cell.type, this.cell.callFrom, this.cell.channel, 101, "banner is null");
                            this.cell.listener.onAdDidClose(this.cell.type, this.cell.callFrom, this.cell.channel, this.cell.slotId);
                        }
                    }
                }
            };
        }
        Position position = null;
        // Position comes from the cell's "position" param, then mParam's banner position, then a
        // default Position.
        if (final_cell.getParams() != null && final_cell.getParams().containsKey("position")) {
            position = (Position) final_cell.getParams().get("position");
        }
        if (position == null) {
            position = mParam.getBannerPosition();
            if (position == null) {
                position = new Position();
            }
        }
        // If either expected size is zero, both are replaced by the global banner size; this
        // changes the Position object itself, which may be the one held by mParam.
        if (position.getExpertWidth() == 0 || position.getExpertHeight() == 0) {
            //使用全局配置的大小
            position.setExpertWidth(mParam.getBannerWidth());
            position.setExpertHeight(mParam.getBannerHeight());
        }
        HolderBanner holderBanner = mBannerMap.get(final_cell.slotId);
        // A cached banner counts only after onAdReady set mReady; the new listener takes over the
        // old holder and success is reported with this cell's handler.
        if (holderBanner != null && holderBanner.cell != null && holderBanner.cell.adHandler != null && holderBanner.mReady) {
            //已缓存，直接返回结果
            holderBanner.updateListener(final_cell.listener);
            if (final_cell.listener != null) {
                final_cell.listener.onAdDidLoad(1, final_cell.callFrom, CHANNEL, final_cell.slotId, 0, "success", final_cell.adHandler);
            }
            Statistics.reportResultFromAllinToGame(CHANNEL, final_cell.slotId, 1, final_cell.callFrom, true, final_cell.listener == null ? "" : final_cell.listener.getSeq(),
                    final_cell.listener == null ? "" : final_cell.listener.getPosition(), final_cell.listener == null ? 0 : final_cell.listener.getStartTimestamp(),
                    final_cell.listener == null ? "" : final_cell.listener.getScene()
            );
            return;
        }
        // The load strategy rejects a second load for a slot that is still loading, with code 106.
        // The slot is released in onAdReady, onAdFailed and when the SDK gives no view.
        if (!ADLoadStrategy.getInstance().canLoadAD(this, final_cell.callFrom, final_cell.slotId, 1)) {
            Log.d(CHANNEL, "reward is loading");
            if (final_cell.listener != null) {
                final_cell.listener.onAdDidLoad(1, final_cell.callFrom, CHANNEL, final_cell.slotId, 106, " please not repeat load", null);
            }
            return;
        }
        // Defaults to 30 seconds. The param is parsed from its string form, so an Integer 45 gives
        // 45, while a missing key ("null") or text such as "abc" fails to parse and keeps 30.
        int refresh_time = 30;//banner 刷新间隔（秒）
        if (final_cell.getParams() != null) {
            Object refresh = final_cell.getParams().get("refresh_time");
            try {
                refresh_time = Integer.parseInt(String.valueOf(refresh));
            } catch (Exception e) {

            }
        }

        // Reached only after every early return, so rejected requests never mark a load as
        // started.
        final_cell.onLoadStart(this);

        BannerAdParams.Builder builder = new BannerAdParams.Builder(final_cell.slotId);
        builder.setRefreshIntervalSeconds(refresh_time);
        // The listener keeps its own holder: showBannerAd takes it out of the map.
        final HolderBanner[] loaded = new HolderBanner[1];
        // No separate load call follows; the listener below carries the result back.
        VivoBannerAd vivoBannerAd = new VivoBannerAd(ADApi.getApi().getMainActivity(), builder.build(), new IAdListener() {
            @Override
            public void onAdReady() {
                Log.d(CHANNEL, "banner_onAdReady:");
                // Finds the holder through the map, so the entry stored after construction must
                // exist by the time this runs.
                HolderBanner holderBanner = mBannerMap.get(final_cell.slotId);
                if (holderBanner != null) {
                    holderBanner.setLoadSuccess(true);
                    holderBanner.mReady = true;
                    if (holderBanner.banner != null && holderBanner.banner.getAdView() != null) {
                        // When the view leaves the window, for example by dismiss or onAdClosed
                        // removing it, the banner is destroyed.
                        holderBanner.banner.getAdView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                            @Override
                            public void onViewAttachedToWindow(View v) {
                                Log.d(CHANNEL, "banner:onViewAttachedToWindow");

                            }

                            @Override
                            public void onViewDetachedFromWindow(View v) {
                                Log.d(CHANNEL, "banner:onViewDetachedFromWindow");
                                holderBanner.banner.destroy();
                            }
                        });

                        // INVISIBLE keeps the banner laid out in the window but not drawn until
                        // showBannerAd makes it visible.
                        holderBanner.banner.getAdView().setVisibility(View.INVISIBLE);
                    }
                }
                // Without a listener nothing is reported, but the loading slot is still released
                // below.
                if (final_cell.listener != null) {
                    final_cell.listener.onAdDidLoad(1, final_cell.callFrom, CHANNEL, final_cell.slotId, 0, "success", final_cell.adHandler);
                    Statistics.reportResultFromChannelToAllin(CHANNEL, final_cell.slotId, 1, final_cell.callFrom, final_cell.listener == null ? "" : final_cell.listener.getSeq(),
                            final_cell.listener == null ? "" : final_cell.listener.getPosition(), final_cell.listener == null ? 0 : final_cell.listener.getStartTimestamp(),
                            final_cell.listener == null ? "" : final_cell.listener.getScene()
                    );

                    Statistics.reportResultFromAllinToGame(CHANNEL, final_cell.slotId, 1, final_cell.callFrom, false, final_cell.listener == null ? "" : final_cell.listener.getSeq(),
                            final_cell.listener == null ? "" : final_cell.listener.getPosition(), final_cell.listener == null ? 0 : final_cell.listener.getStartTimestamp(),
                            final_cell.listener == null ? "" : final_cell.listener.getScene()
                    );
                }
                // Releasing the slot lets canLoadAD accept the next load for this slot id.
                ADLoadStrategy.getInstance().removeLoadingSlotId(VIVO.this, final_cell.slotId, final_cell.type);
            }

            @Override
            public void onAdShow() {
                Log.d(CHANNEL, "banner_onAdShow");
                if (final_cell.listener != null) {
                    final_cell.listener.onAdDidShow(1, final_cell.callFrom, CHANNEL, final_cell.slotId);
                }
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                Log.d(CHANNEL, "banner_onAdFailed:" + (vivoAdError.getErrorMsg() + "/" + vivoAdError.getErrorCode()));
                if (final_cell.listener != null) {
                    final_cell.listener.onAdDidLoad(1, final_cell.callFrom, CHANNEL, final_cell.slotId, 101, vivoAdError.getErrorMsg() + "/" + vivoAdError.getErrorCode(), null);
                }
                // Dropping the holder lets a later load start from scratch instead of matching a
                // failed entry.
                mBannerMap.remove(final_cell.slotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(VIVO.this, final_cell.slotId, final_cell.type);
                Statistics.reportFailureFromChannelToAllin(CHANNEL, final_cell.slotId, 1, final_cell.callFrom, final_cell.listener == null ? "" : final_cell.listener.getSeq(),
                        final_cell.listener == null ? "" : final_cell.listener.getPosition(), final_cell.listener == null ? 0 : final_cell.listener.getStartTimestamp(),
                        final_cell.listener == null ? "" : final_cell.listener.getScene()
                );
            }

            @Override
            public void onAdClick() {
                Log.d(CHANNEL, "banner_onAdClick:");
                if (final_cell.listener != null) {
                    final_cell.listener.onAdDidClick(1, final_cell.callFrom, CHANNEL, final_cell.slotId);
                }
            }

            @Override
            public void onAdClosed() {
                Log.d(CHANNEL, "banner_onAdClosed:");
                // Uses the captured holder because the map entry may already be gone after
                // showBannerAd.
                HolderBanner holderBanner = loaded[0];
                if (holderBanner != null && holderBanner.banner != null && holderBanner.banner.getAdView() != null) {
                    View adContainer = holderBanner.banner.getAdView();
                    removeViewFromWindow(adContainer);
                    holderBanner.banner.destroy();
                }

                if (final_cell.listener != null) {
                    final_cell.listener.onAdDidClose(1, final_cell.callFrom, CHANNEL, final_cell.slotId);

                }
            }
        });
        // With no ad view, nothing is stored or added to the window, the slot is released, and the
        // load is reported as failed with code 101.
        if (vivoBannerAd.getAdView() == null) {
            Log.d(CHANNEL, "banner_load error");
            if (final_cell.listener != null) {
                final_cell.listener.onAdDidLoad(1, final_cell.callFrom, CHANNEL, final_cell.slotId, 101, "banner view is null", null);
            }
            ADLoadStrategy.getInstance().removeLoadingSlotId(this, final_cell.slotId, final_cell.type);
            return;
        }

        HolderBanner holder = new HolderBanner(final_cell, position, vivoBannerAd);
        // Filled before the view is added so onAdClosed can reach the holder after it leaves the
        // map.
        loaded[0] = holder;
        mBannerMap.put(final_cell.slotId, holder);

        // The view goes into the current activity's window, which may differ from the main
        // activity the SDK banner was built with.
        addBannerView(LifeUtil.getInstance().getCurrentActivity(), holder, vivoBannerAd.getAdView());
    }

    private void loadInterstitial(final ADCell final_cell) {
        int width = 0;
        int height = 0;
        if (final_cell.params != null && final_cell.params.containsKey("expectWidth")) {
            width = (Integer) final_cell.params.get("expectWidth");
        }
        if (final_cell.params != null && final_cell.params.containsKey("expectHeight")) {
            height = (Integer) final_cell.params.get("expectHeight");
        }
        if (width == 0 || height == 0) {
            width = mParam.getInteractWidth();
            height = mParam.getInteractHeight();
        }

        // Reports the start before validation, so rejected requests are also counted.
        Statistics.reportLoadStartFromGameToAllin(CHANNEL, final_cell.slotId, 1, final_cell.callFrom,
                final_cell.listener == null ? "" : final_cell.listener.getSeq(),
                final_cell.listener == null ? "" : final_cell.listener.getPosition(), final_cell.listener == null ? 0 : final_cell.listener.getStartTimestamp(),
                final_cell.listener == null ? "" : final_cell.listener.getScene()
        );
        if (TextUtils.isEmpty(final_cell.slotId)) {
            if (final_cell.listener != null) {
                final_cell.listener.onAdDidLoad(1, final_cell.callFrom, CHANNEL, final_cell.slotId, 102, ADCode.code2msg(102), null);
            }
            return ;
        }
        if (!isInit()) {
            if (final_cell.listener != null) {
                final_cell.listener.onAdDidLoad(1, final_cell.callFrom, CHANNEL, final_cell.slotId, 101, "not init", null);
            }
            return ;
        }

        if (final_cell.adHandler == null) {
            final_cell.adHandler = new ADHandler(final_cell) {
                @Override
                public void showImpl(Activity activity, Map<String, String> map) {
                    // A failed show reports completion with code 101 and then close to the
                    // listener.
                    if (!showInterstitialAd(mSlotId, activity)) {
                        if (this.cell.listener != null) {
                            ((OnADVideoListener) this.cell.listener).onAdDidCompletion(this.cell.slotId, this.cell.type, this.cell.callFrom, this.cell.channel, 101, "interact is null");
                            this.cell.listener.onAdDidClose(this.cell.type, this.cell.callFrom, this.cell.channel, this.cell.slotId);

                        }
                    } else {
                        Log.d(CHANNEL, "interact show success");
                    }
                }
            };
        }

        HolderInterstitial holder = mInteractionMap.get(final_cell.slotId);
        // A cached interstitial counts only once mReady is set; the listener is updated and
        // success returned without a new request.
        if (holder != null && holder.cell != null && holder.cell.adHandler != null && holder.mReady) {
            //已缓存，直接返回结果
            holder.updateListener(final_cell.listener);
            if (final_cell.listener != null) {
                final_cell.listener.onAdDidLoad(1, final_cell.callFrom, CHANNEL, final_cell.slotId, 0, "success", final_cell.adHandler);
            }
            return ;
        }
        // Refuses a second load with code 106 while this slot is still marked loading; onAdReady
        // and onAdFailed release it.
        if (!ADLoadStrategy.getInstance().canLoadAD(this, final_cell.callFrom, final_cell.slotId, 1)) {
            Log.d(CHANNEL, "reward is loading");
            if (final_cell.listener != null) {
                final_cell.listener.onAdDidLoad(1, final_cell.callFrom, CHANNEL, final_cell.slotId, 106, " please not repeat load", null);
            }
            return ;
        }

        final_cell.onLoadStart(this);

        InterstitialAdParams.Builder builder = new InterstitialAdParams.Builder(final_cell.slotId);
        // Prefers the foreground activity but falls back to the main activity when there is none
        // or it is finishing.
        Activity activity = LifeUtil.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            activity = ADApi.getApi().getMainActivity();
        }
        // Created before the SDK object so the listener can mark this exact holder ready without a
        // map lookup.
        HolderInterstitial newHolder = new HolderInterstitial(final_cell);
        VivoInterstitialAd vivoInterstitialAd = new VivoInterstitialAd(activity, builder.build(), new IAdListener() {
            @Override
            public void onAdReady() {
                Log.d("Interstitial", "onAdReady");
                // Both flags are set: mReady gates the cache hit in loadInterstitial and
                // isLoadSuccess gates hasCacheSuccessInteraction.
                newHolder.mReady = true;
                newHolder.setLoadSuccess(true);
                if (final_cell.listener != null) {
                    final_cell.listener.onAdDidLoad(final_cell.type, final_cell.callFrom, final_cell.channel, final_cell.slotId, 0, "success", final_cell.adHandler);
                }
                ADLoadStrategy.getInstance().removeLoadingSlotId(VIVO.this, final_cell.slotId, 1);
                Statistics.reportResultFromChannelToAllin(CHANNEL, final_cell.slotId, 1, final_cell.callFrom, final_cell.listener == null ? "" : final_cell.listener.getSeq(),
                        final_cell.listener == null ? "" : final_cell.listener.getPosition(), final_cell.listener == null ? 0 : final_cell.listener.getStartTimestamp(),
                        final_cell.listener == null ? "" : final_cell.listener.getScene()
                );
                Statistics.reportResultFromAllinToGame(CHANNEL, final_cell.slotId, 1, final_cell.callFrom, false, final_cell.listener == null ? "" : final_cell.listener.getSeq(),
                        final_cell.listener == null ? "" : final_cell.listener.getPosition(), final_cell.listener == null ? 0 : final_cell.listener.getStartTimestamp(),
                        final_cell.listener == null ? "" : final_cell.listener.getScene()
                );
            }

            @Override
            public void onAdShow() {
                Log.d("Interstitial", "onAdShow");
                if (final_cell.listener != null) {
                    final_cell.listener.onAdDidShow(final_cell.type, final_cell.callFrom, final_cell.channel, final_cell.slotId);
                }
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                Log.d("Interstitial", "onAdFailed" + vivoAdError);
                if (final_cell.listener != null) {
                    final_cell.listener.onAdDidLoad(final_cell.type, final_cell.callFrom, final_cell.channel, final_cell.slotId, 101, vivoAdError.getErrorMsg() + "/" + vivoAdError.getErrorCode(), null);
                }
                // Removes whichever holder is stored for the slot and frees the slot for a new
                // load.
                mInteractionMap.remove(final_cell.slotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(VIVO.this, final_cell.slotId, 1);
                Statistics.reportFailureFromChannelToAllin(CHANNEL, final_cell.slotId, 1, final_cell.callFrom, final_cell.listener == null ? "" : final_cell.listener.getSeq(),
                        final_cell.listener == null ? "" : final_cell.listener.getPosition(), final_cell.listener == null ? 0 : final_cell.listener.getStartTimestamp(),
                        final_cell.listener == null ? "" : final_cell.listener.getScene()
                );
            }

            @Override
            public void onAdClick() {
                Log.d("Interstitial", "onAdClick");
                if (final_cell.listener != null) {
                    final_cell.listener.onAdDidClick(final_cell.type, final_cell.callFrom, final_cell.channel, final_cell.slotId);
                }
            }

            @Override
            public void onAdClosed() {
                Log.d("Interstitial", "onAdClosed");
                if (final_cell.listener != null) {
                    final_cell.listener.onAdDidClose(final_cell.type, final_cell.callFrom, final_cell.channel, final_cell.slotId);
                }
            }
        });
        newHolder.setInterstitialAd(vivoInterstitialAd);
        // Stored before load() so callbacks and show requests made during loading can find the
        // holder.
        mInteractionMap.put(final_cell.slotId, newHolder);

        vivoInterstitialAd.load();

    }

    private void loadRewardVideo(final ADCell final_cell) {
        // The reward path reports with type 3 where banner and interstitial use 1.
        Statistics.reportLoadStartFromGameToAllin(CHANNEL, final_cell.slotId, 3, final_cell.callFrom, final_cell.listener == null ? "" : final_cell.listener.getSeq(),
                final_cell.listener == null ? "" : final_cell.listener.getPosition(), final_cell.listener == null ? 0 : final_cell.listener.getStartTimestamp(),
                final_cell.listener == null ? "" : final_cell.listener.getScene()
        );
        if (TextUtils.isEmpty(final_cell.slotId)) {
            if (final_cell.listener != null) {
                // Code 102 marks an empty slot id, as in the other load methods.
                final_cell.listener.onAdDidLoad(3, final_cell.callFrom, CHANNEL, final_cell.slotId, 102, ADCode.code2msg(102), null);
            }
            return ;
        }
        if (!isInit()) {
            if (final_cell.listener != null) {
                final_cell.listener.onAdDidLoad(3, final_cell.callFrom, CHANNEL, final_cell.slotId, 101, "not init", null);
            }
            return ;
        }
        if (final_cell.adHandler == null) {
            final_cell.adHandler = new ADHandler(final_cell) {
                @Override
                public void showImpl(Activity activity, Map<String, String> map) {
                    // A failed show, including a video still loading, reports completion with code
                    // 101 and then close.
                    if (!showRewardVideoAd(mSlotId, activity)) {
                        if (this.cell.listener != null) {
                            ((OnADVideoListener) this.cell.listener).onAdDidCompletion(this.cell.slotId, this.cell.type, this.cell.callFrom, this.cell.channel, 101, "video is null");
                            this.cell.listener.onAdDidClose(this.cell.type, this.cell.callFrom, this.cell.channel, this.cell.slotId);

                        }
                    }
                }
            };
        }
        HolderRewardVideo holderRewardVideo = mRewardMap.get(final_cell.slotId);
        // A stored holder returns at once only when its video has finished loading; one still
        // loading falls through to canLoadAD, which rejects the repeat with 106.
        if (holderRewardVideo != null && holderRewardVideo.cell != null && holderRewardVideo.cell.adHandler != null) {
            Log.d(CHANNEL, "video is load:" + holderRewardVideo);
            if (holderRewardVideo.videoAd != null && holderRewardVideo.isLoadSuccess()) {
                //缓存成功  直接通知成功
                holderRewardVideo.updateListener(final_cell.listener);
                if (final_cell.listener != null) {
                    final_cell.listener.onAdDidLoad(3, final_cell.callFrom, CHANNEL, final_cell.slotId, 0, "success", final_cell.adHandler);
                }
                return ;
            }
        }
        if (!ADLoadStrategy.getInstance().canLoadAD(this, final_cell.callFrom, final_cell.slotId, 3)) {
            //正在加载中，不再次启动加载
            Log.d(CHANNEL, "reward is loading");
            if (final_cell.listener != null) {
                final_cell.listener.onAdDidLoad(3, final_cell.callFrom, CHANNEL, final_cell.slotId, 106, " please not repeat load", null);
            }
            return ;
        }
        VideoAdParams.Builder builder = new VideoAdParams.Builder(
                final_cell.slotId);
        VivoVideoAd vivoVideoAd = new VivoVideoAd(ADApi.getApi().getMainActivity(), builder.build(), new VideoAdListener() {
            // Per-ad flag that lets onVideoCloseAfterComplete report close only once.
            private boolean mIsCallClose;

            @Override
            public void onAdLoad() {
                // Runs only with a listener present; without one the holder is never marked
                // loaded, so hasCache and show treat it as not ready.
                if (final_cell.listener != null) {
                    HolderRewardVideo holderRewardVideo = mRewardMap.get(final_cell.slotId);
                    if (holderRewardVideo != null && holderRewardVideo.videoAd != null) {
                        holderRewardVideo.setLoadSuccess(true);
                        final_cell.listener.onAdDidLoad(final_cell.type, final_cell.callFrom, final_cell.channel, final_cell.slotId, 0, "success", final_cell.adHandler);
                    } else {
                        // A missing holder or video is reported as failure 101 and the slot entry
                        // is cleared.
                        mRewardMap.remove(final_cell.slotId);
                        final_cell.listener.onAdDidLoad(final_cell.type, final_cell.callFrom, final_cell.channel, final_cell.slotId, 101, "response is null", null);
                    }
                }
            }

            @Override
            public void onNetError(String error) {
                Log.d(CHANNEL, "onNetError:" + error);
            }

            @Override
            public void onVideoCompletion() {
                Log.d(CHANNEL, "onVideoCompletion");
                // Completion is sent only to listeners that are OnADVideoListener; FrameActivity
                // is released in every case.
                if (final_cell.listener instanceof OnADVideoListener) {
                    ((OnADVideoListener) final_cell.listener).onAdDidCompletion(final_cell.slotId, final_cell.type, final_cell.callFrom, final_cell.channel, 0, "success");
                }
                FrameActivity.release();
            }

            @Override
            public void onVideoError(String error) {
                Log.d(CHANNEL, "onVideoError:" + error);
                // Playback errors are reported as completion with code 105 and the SDK's message.
                if (final_cell.listener instanceof OnADVideoListener) {
                    ((OnADVideoListener) final_cell.listener).onAdDidCompletion(final_cell.slotId, final_cell.type, final_cell.callFrom, final_cell.channel, 105, error);
                }
                FrameActivity.release();
            }

            @Override
            public void onVideoCloseAfterComplete() {
                Log.d(CHANNEL, "onVideoCloseAfterComplete:");
                // The flag makes repeated calls on this ad object return before reporting close
                // again.
                if (mIsCallClose) return;
                mIsCallClose = true;

                if (final_cell.listener instanceof OnADVideoListener) {
                    final_cell.listener.onAdDidClose(final_cell.type, final_cell.callFrom, final_cell.channel, final_cell.slotId);
                }
                FrameActivity.release();
            }

            @Override
            public void onVideoClose(int i) {
                Log.d(CHANNEL, "onVideoClose:");
                // Reports close to any non-null listener, unlike onVideoCloseAfterComplete, which
                // needs an OnADVideoListener.
                if (final_cell.listener != null) {
                    final_cell.listener.onAdDidClose(final_cell.type, final_cell.callFrom, final_cell.channel, final_cell.slotId);
                }
                FrameActivity.release();
            }

            @Override
            public void onVideoStart() {
                Log.d(CHANNEL, "onVideoStart:");
                if (final_cell.listener != null) {
                    final_cell.listener.onAdDidShow(final_cell.type, final_cell.callFrom, final_cell.channel, final_cell.slotId);
                }
            }

            @Override
            public void onAdFailed(String error) {
                Log.d(CHANNEL, "onAdFailed:" + error);
                if (final_cell.listener != null) {
                    final_cell.listener.onAdDidLoad(final_cell.type, final_cell.callFrom, final_cell.channel, final_cell.slotId, 101, error, null);

                }
                // Clearing the holder makes hasCache false for this slot.
                mRewardMap.remove(final_cell.slotId);
                Statistics.reportFailureFromChannelToAllin(CHANNEL, final_cell.slotId, 3, final_cell.callFrom, final_cell.listener == null ? "" : final_cell.listener.getSeq(),
                        final_cell.listener == null ? "" : final_cell.listener.getPosition(), final_cell.listener == null ? 0 : final_cell.listener.getStartTimestamp(),
                        final_cell.listener == null ? "" : final_cell.listener.getScene()
                );
            }

            @Override
            public void onFrequency() {
                Log.d(CHANNEL, "onFrequency:");
            }

            @Override
            public void onRequestLimit() {
                Log.d(CHANNEL, "onRequestLimit:");
            }
        });
        HolderRewardVideo holder = new HolderRewardVideo(final_cell, vivoVideoAd);
        // Stored before loadAd so onAdLoad can find the holder and mark it loaded.
        mRewardMap.put(final_cell.slotId, holder);
        vivoVideoAd.loadAd();
    }
}
