/*
 * Keeps one shared registry of ad SDK adapters and routes ad load requests to them. Class names
 * from CHANNEL_IMPL are turned into IAD instances by reflection and stored in CHANNEL under each
 * adapter's SDK channel; the first one stored becomes the default channel. While mWaitPrivacy is
 * set and privacy consent is missing, creating adapters is put off and registered positions are
 * parked in mPositionsMapTemp. Two PermissionRemindManager listeners later add the adapters,
 * re-run their init and push the parked positions into the setup config. A load by type, by scene
 * or by automatic choice resolves an adapter and slot id, then posts to the main-thread handler,
 * where checkError gates the adapter's loadAd or type-specific load and reports failures with code
 * 102.
 */
package com.kwai.allin.ad;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.kwai.allin.ad.auto.task.ConfigTask;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.JavaUtil;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.base.ThreadUtil;
import com.kwai.allin.ad.config.ADConfigManagerV2;
import com.kwai.allin.ad.config.ADExposeLimitManager;
import com.kwai.allin.ad.config.DefaultADConfigManager;
import com.kwai.allin.ad.config.model.DefaultADSlotIds;
import com.kwai.allin.ad.config.model.DefaultADStrategy;
import com.kwai.allin.ad.config.model.SetupConfig;
import com.kwai.allin.ad.newapi.ADApiV2;
import com.kwai.allin.ad.preload.ADPreloadManager;
import com.kwai.common.internal.event.KwaiEventHandler;
import com.kwai.common.internal.event.event.App2HomeEvent;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.permission.PermissionRemindManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告入口 *
 */
public class ADApi {

    private static final String TAG = ADApi.class.getSimpleName();

    /**
     * Adapter class names fed to addAdImpl by the static block and by reload. The order matters:
     * when DEFAULT_CHANNEL is empty, the first name that yields an IAD instance becomes the
     * default.
     */
    protected static final String[] CHANNEL_IMPL = {"com.kwai.allin.ad.api.Pangolin",
            "com.kwai.allin.ad.api.Sigmob",
            "com.kwai.allin.ad.api.KwaiAd",
            "com.kwai.allin.ad.api.GdtAd",
            "com.kwai.allin.ad.api.VIVO",
            "com.kwai.allin.ad.api.OPPOApi",
            "com.kwai.allin.ad.api.XIAOMIApi",
            "com.kwai.allin.ad.api.UCApi",
            "com.kwai.allin.ad.api.M4399Api",
            "com.kwai.allin.ad.api.HUAWEIApi",
            "com.kwai.allin.ad.guaranteed.api.GuaranteedApi",
            "com.kwai.allin.ad.mintegral.api.MintegralApi",
    };

    /**
     * The subset of CHANNEL_IMPL whose classes JavaUtil.getClasses found. It is filled only while
     * creating adapters is put off, and both privacy listeners replay it through addAdImpl.
     */
    private static ArrayList<String> AD_PLUGIN_IMPL = new ArrayList<>();

    /**
     * Per-type channel choice read by currentAdImpl. While it is null, every type falls through to
     * the default adapter.
     */
    private ConfigChannel config;

    /**
     * Channel order parsed lazily from the "KEY_AD_CHANNEL" preference by splitting on ':'. Once
     * non-null it is never reassigned, so later preference writes in getAutoApi do not change it
     * for the rest of the process.
     */
    private static String[] DEF_CHANNEL;
    /**
     * Built-in fallback order that getAutoApi scans when neither the server config nor the cached
     * preference gives an adapter.
     */
    private static String[] DEF_CHANNEL_LOCAL = {"kwai",
            "bytedance",
            "gdt",
            "sigmob",
            "oppo", "vivo", "huawei", "uc", "xiaomi",
            "4399",
            "guaranteed",
            "mintegral"
    };
    /**
     * Cached device id. An empty or null value makes getDeviceId query TelephonyManager again on
     * every call.
     */
    private static String IMEI = "";
    private static boolean DEBUG = false;
    /**
     * Key into CHANNEL for the default adapter. The first successful addAdImpl sets it, and
     * setDefault changes it only to a registered channel.
     */
    private static String DEFAULT_CHANNEL;
    private int mImeiRequestCount = 0;
    /**
     * Static flag, although setCanRequestPermission writes it through an instance, so every ADApi
     * shares it.
     */
    private static boolean CAN_REQUEST_PERMISSION = true;

    /**
     * Live static registry keyed by IAD.getSDKChannel(). Adding a second adapter with the same
     * channel replaces the first.
     */
    public static Map<String, IAD> CHANNEL = new HashMap<>();
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    //注册的参数列表
    public static Map<String, Param> params = new HashMap<>();
    /**
     * Fallback parameters that fixId and getChannelParams read only after params has no usable
     * value for the channel.
     */
    public static Map<String, Param> params_local = new HashMap<>();

    /**
     * Positions parked until a setup config exists or privacy consent is given. setupConfig adds
     * them to every config it receives and never clears them.
     */
    private Map<String, Integer> mPositionsMapTemp;

    /**
     * Set once, by the first config-result callback. Until then addAdImpl only records plugin
     * names and does not create adapters.
     */
    private static boolean mConfigResultCallback = false;  // 本地是第一次进入，则无回调咯
    /**
     * Declared before api, so it already holds true when the shared instance's constructor runs
     * during class initialization. setWaitPrivacy can only change it afterwards.
     */
    private static boolean mWaitPrivacy = true;
    /**
     * Built during class initialization, before the static block below runs. Its constructor
     * therefore sees an empty CHANNEL and registers the privacy listeners whenever consent is
     * missing.
     */
    protected static ADApi api = new ADApi();  //默认的API
    /**
     * Milliseconds the app must stay in the background before a foreground switch notifies
     * GameBackgroundSwitchListener.
     */
    private static final long BACKGROUND_SPLASH_AD_SHOW_INTERVAL = 2000; //后台开屏式广告多久内显示
    /**
     * Wall-clock time of the last background switch. It stays 0 until the first one and is never
     * reset, so each foreground switch measures from the latest background.
     */
    private long mBackGroundTime; //进入后台时间


    static {
        // Each call either creates the adapter or, while consent is pending, only fills
        // AD_PLUGIN_IMPL through filterADPlugins.
        for (String clazzName : CHANNEL_IMPL) {
            addAdImpl(clazzName);
        }
    }

    /**
     * When true, getSlotId keeps the slot id from the registered Param and ignores the caller's
     * ids map. This class only ever sets it to false.
     */
    static volatile boolean mHasLocalFile = false;
    /**
     * Registers the app/home event handler, which is ready because instance fields are set before
     * the constructor body runs. Only when gating is on and consent is absent does it install the
     * two listeners below, which capture this instance.
     */
    public ADApi() {
        mEventHandler.register();
        if (!mWaitPrivacy) {
            return;
        }
        // mWaitPrivacy = true
        if (!PermissionRemindManager.getInstance().getPrivacyAgreeState()) {
            // 可能有配置回调下来，有可能还没有回调上来
            // 没有同意的话，那么就应该使用本地已经有的广告路径（暂且不选择填充假的值）
            PermissionRemindManager.getInstance().setConfigResultCallBackListener(new PermissionRemindManager.ConfigResultListener() {
                @Override
                public void onCallBack() {
                    // Makes the config callback act once even if it fires again.
                    if (!mConfigResultCallback) {
                        // configTask 回调，但是要检查是否是第一次回调
                        mConfigResultCallback = true;
                        // Empty here when no deferred pass found a plugin class. reload then
                        // creates adapters only if CHANNEL is still empty, and now that
                        // mConfigResultCallback is true, addAdImpl defers only when the privacy
                        // dialog is required and not agreed.
                        if (AD_PLUGIN_IMPL.isEmpty()) { // 第一次回来 AD_PLUGIN_IMPL 空，本地直接找寻
                            reload();
                        } else { // 这个本地有广告SDK实现，那么就加上把
                            for (String item : AD_PLUGIN_IMPL) {
                                addAdImpl(item);
                            }
                        }
                        // An empty map, so the call either parks nothing or re-inits the adapters
                        // and flushes the parked positions through registerPosition and
                        // setupConfig.
                        waitPrivacyAgree(new HashMap<String, Integer>());
                    }
                }
            });
            // 用户点击同意隐私协议后的回调
            PermissionRemindManager.getInstance().setPrivacyAgreeListener(new PermissionRemindManager.PermissionAgreeClickListener() {
                // Once the consent state reads as agreed, addAdImpl skips the deferral branch and
                // creates the adapters directly.
                @Override
                public void onAgree() {
                    // 同意之后，直接把注册进来的，配置进来的广告位增加进去
                    if (AD_PLUGIN_IMPL.isEmpty()) { // 第一次也要同意
                        reload();
                    } else { // 这个本地有广告SDK实现，那么就加上把
                        for (String item : AD_PLUGIN_IMPL) {
                            addAdImpl(item);
                        }
                    }
                    // Re-runs onAppCreate and initWithActivity on every adapter in CHANNEL,
                    // including any that were created and initialized earlier.
                    ADApi.this.reInitAdPlugin();

                    // 开始拉取新注册过来的广告位
                    ThreadUtil.executeUIDelay(new Runnable() {
                        @Override
                        public void run() {
                            // The empty map adds nothing itself; the call exists so setupConfig
                            // merges the parked positions, 3000 ms after agreement.
                            ADApi.this.registerPosition(new HashMap<String, Integer>());
                        }
                    }, 3000);
                }
            });
        }
    }

    /**
     * Returns the shared instance made during class initialization. initDefault only acts when
     * getDefault() is non-null.
     */
    public static ADApi getApi() {
        if (api.getDefault() == null) {
            api.initDefault();
        }
        return api;
    }

    /**
     * An unknown channel is logged and the old default kept. initDefault runs whenever the
     * previous default was null or differs from the resulting one; for example, null then "x"
     * registered runs it for "x".
     */
    public void setDefault(String sdkChannel) {

        String preChannel = DEFAULT_CHANNEL;
        if (CHANNEL.containsKey(sdkChannel)) {
            DEFAULT_CHANNEL = sdkChannel;
        } else {
            Log.e("AD", "ad impl is not fount:" + sdkChannel);
        }

        if (preChannel == null || !preChannel.equals(DEFAULT_CHANNEL)) {
            initDefault();
        }
    }

    /**
     * 获得主线程的handler *
     */
    public static Handler getMainHandler() {
        return mHandler;
    }

    /**
     * Trace: gating on, consent absent and no config callback yet, so the names are recorded and
     * the method returns. After the callback it still defers when isPrivacyRemind() is true and
     * consent is false. In every other case it creates the adapter.
     */
    private static void addAdImpl(String clazzName) {
        // 需要等待隐私协议同意, 才去初始化各个adsdk
        if (mWaitPrivacy) {
            if (!PermissionRemindManager.getInstance().getPrivacyAgreeState()) {
                // 如果用户还没有同意隐私协议
                if (!mConfigResultCallback) {
                    // 1. 第一次进入，看看本地是否有id，if (有) 等配置结果回调再执行之后的加载广告
                    filterADPlugins();
                    Flog.d(TAG, "addAdImpl: wait config task call back");
                    return;
                } else {
                    boolean showPrivacyDialog = PermissionRemindManager.getInstance().isPrivacyRemind();
                    boolean privacyAgreeState = PermissionRemindManager.getInstance().getPrivacyAgreeState();
                    if (showPrivacyDialog && !privacyAgreeState) {
                        // 2. 配置下来，且第一次弹窗
                        filterADPlugins();
                        Flog.d(TAG, "addAdImpl: wait user agree privacy......");
                        return;
                    }
                }
            }
        }

        // 1. 配置回调回来了
        // 2. 第一次弹出了，用户也同意了，这里考虑正确性，还是先初始化为好
        IAD impl = JavaUtil.getInstance(clazzName, IAD.class);
        // A null result leaves CHANNEL and DEFAULT_CHANNEL untouched.
        if (impl != null) {
            CHANNEL.put(impl.getSDKChannel(), impl);
            // Only the first adapter added while no default is set becomes the default; later
            // adapters never override it here.
            if(TextUtils.isEmpty(DEFAULT_CHANNEL)){
                DEFAULT_CHANNEL = impl.getSDKChannel();
            }
        }
    }

    /**
     * Fills AD_PLUGIN_IMPL only while it is empty, so repeated deferred calls do not add
     * duplicates. Names keep their CHANNEL_IMPL order.
     */
    private static void filterADPlugins(){
        if (AD_PLUGIN_IMPL.isEmpty()) {
            for (String clazzName : CHANNEL_IMPL) {
                if (JavaUtil.getClasses(clazzName) != null) {
                    AD_PLUGIN_IMPL.add(clazzName);
                }
            }
        }
    }

    /**
     * 根据平台固定广告id
     *
     * @param id
     * @param ad
     * @param type
     * @return
     */
    public static String fixId(String id, IAD ad, int type) {
        //如果id是""则从缓存中获取
        if (TextUtils.isEmpty(id)) {
            // Two-stage lookup for an empty id. Example: an empty id with type AD_TYPE_BANNER and
            // params holding this channel's Param with banner id "b1" returns "b1". A type not
            // listed leaves the id as it was.
            Param param = params.get(ad.getSDKChannel());
            if (param != null) {
                if (ADConstant.AD_TYPE_REWARD_VIDEO == type) {
                    id = param.getRewardVideoId();
                } else if (ADConstant.AD_TYPE_VIDEO == type) {
                    id = param.getVideoId();
                } else if (ADConstant.AD_TYPE_INTERACTION == type) {
                    id = param.getInteractId();
                } else if (ADConstant.AD_TYPE_BANNER == type) {
                    id = param.getBannerId();
                } else if (ADConstant.AD_TYPE_SPLASH == type) {
                    id = param.getSplashId();
                } else if (ADConstant.AD_TYPE_FEED == type) {
                    id = param.getFeedId();
                }else if (ADConstant.AD_TYPE_DRAW == type) {
                    id = param.getDrawId();
                }
            }
        }

        // Reached when the registered Param is missing or has no value for this type; params_local
        // is consulted the same way.
        if (TextUtils.isEmpty(id)) {
            Param param = params_local.get(ad.getSDKChannel());
            if (param != null) {
                if (ADConstant.AD_TYPE_REWARD_VIDEO == type) {
                    id = param.getRewardVideoId();
                } else if (ADConstant.AD_TYPE_VIDEO == type) {
                    id = param.getVideoId();
                } else if (ADConstant.AD_TYPE_INTERACTION == type) {
                    id = param.getInteractId();
                } else if (ADConstant.AD_TYPE_BANNER == type) {
                    id = param.getBannerId();
                } else if (ADConstant.AD_TYPE_SPLASH == type) {
                    id = param.getSplashId();
                } else if (ADConstant.AD_TYPE_FEED == type) {
                    id = param.getFeedId();
                }else if (ADConstant.AD_TYPE_DRAW == type) {
                    id = param.getDrawId();
                }
            }
        }

        return id;
    }

    /**
     * Returns null when no default name is set, and also when the name has no entry in CHANNEL.
     */
    public IAD getDefault() {
        if (!TextUtils.isEmpty(DEFAULT_CHANNEL)) {
            return CHANNEL.get(DEFAULT_CHANNEL);
        } else {
            return null;
        }
    }
    /**
     * Created before the constructor body, which registers it.
     */
    private EventHandler mEventHandler = new EventHandler();
    private GameBackgroundSwitchListener mGameBackgroundSwitchListener;
    /**
     * Reacts to app background/foreground switches to decide whether a splash ad may be offered on
     * return.
     */
    private class EventHandler extends KwaiEventHandler implements App2HomeEvent {
        @Override
        public void background() {
            mBackGroundTime = System.currentTimeMillis();
        }

        @Override
        public void foreground() {
            //对 hot reload 是否开启进行控制
            if (!ADExposeLimitManager.getInstance().isHodReload()) {
                Log.e("ADApi", "splash ad hot reload close");
                return;
            }
            // When mBackGroundTime is 0 (no background switch seen yet), this interval check is
            // skipped.
            if (mBackGroundTime > 0
                    && (System.currentTimeMillis() - mBackGroundTime) < ADExposeLimitManager.getInstance().getIntervalByADType(ADConstant.AD_TYPE_SPLASH)) {
                Log.e("ADApi", "splash ad is in interval range");
                return;
            }
            //在进入前台的时候判断是否达到曝光上线
            if (ADExposeLimitManager.getInstance().isReachExposureLimit(ADConstant.AD_TYPE_SPLASH)) {
                Log.e("ADApi", "splash ad reach exposure limit");
                return;
            }
            long currentTime = System.currentTimeMillis();
            // Example: background at 10000 and foreground at 11500 gives 1500, which is not above
            // 2000, so nothing is signalled. The currentTime > mBackGroundTime test drops cases
            // where the clock moved backwards.
            if (mBackGroundTime != 0 && currentTime > mBackGroundTime &&
                    (currentTime - mBackGroundTime) > BACKGROUND_SPLASH_AD_SHOW_INTERVAL) {
                if (mGameBackgroundSwitchListener != null) {
                    // Picks the callback by whether any splash ad has been cached successfully.
                    if (ADPreloadManager.getCacheSuccessVideoSize(ADConstant.AD_TYPE_SPLASH) != 0) {
                        mGameBackgroundSwitchListener.canPlayAD();
                    } else {
                        mGameBackgroundSwitchListener.noCachedAD();
                    }
                } else {
                    Log.e("ADApi", "GameBackgroundSwitchListener is null");
                }
            }
        }
    }


    /**
     * 外部注册 *
     */
    public void addParams(List<Param> paramList) {
        // Null or empty lists are ignored. For an unregistered channel it tries to create the
        // adapter from the Param's class; if addAdImpl defers, initParam is skipped, but the Param
        // is still stored for fixId and getSlotId.
        if (paramList != null && paramList.size() > 0) {
            for (Param param : paramList) {
                if (!CHANNEL.containsKey(param.getChannel())) {
                    if (param.getClazzName() != null) {
                        addAdImpl(param.getClazzName().getName());
                    } else {
                        Log.e("AD", "impl is error:" + param.getChannel());
                    }
                }
                // A later Param for the same channel replaces the earlier one.
                params.put(param.getChannel(), param);
                IAD ad = CHANNEL.get(param.getChannel());
                if (ad != null) {
                    ad.initParam(param);
                }
                Log.d("AD", param.toString());
            }
        }
    }

    /**
     * 获得当前的广告实现 *
     */
    public IAD currentAdImpl(int type) {
        // Per-type choice from config, with the default adapter as fallback. Splash is not mapped
        // here, so AD_TYPE_SPLASH always resolves to the default; a null result means no default
        // is registered either.
        IAD adImpl = null;
        if (config != null) {
            if (ADConstant.AD_TYPE_REWARD_VIDEO == type) {
                adImpl = CHANNEL.get(config.rewardVideo);
            } else if (ADConstant.AD_TYPE_VIDEO == type) {
                adImpl = CHANNEL.get(config.getVideo());
            } else if (ADConstant.AD_TYPE_BANNER == type) {
                adImpl = CHANNEL.get(config.getBanner());
            } else if (ADConstant.AD_TYPE_INTERACTION == type) {
                adImpl = CHANNEL.get(config.getInteraction());
            } else if (ADConstant.AD_TYPE_FEED == type) {
                adImpl = CHANNEL.get(config.getFeed());
            } else if (ADConstant.AD_TYPE_DRAW == type) {
                adImpl = CHANNEL.get(config.getDraw());
            }
        }

        if (adImpl == null) {
            adImpl = CHANNEL.get(DEFAULT_CHANNEL);
        }

        return adImpl;

    }

    /**
     * 获得所有的广告实现 *
     */
    public Map<String, IAD> getAllChannelImpl() {
        // Returns the live static map, not a copy.
        return CHANNEL;
    }

    /**
     * 是否使用TextureView？
     */
    public boolean isUseTextureView() {
        final String USE_TEXTURE_VIEW = AppUtil.getSP(getContext(), "config_use_textureview");
        // Only the stored string "true", in any letter case, enables it; any other stored value
        // counts as false.
        final boolean isUseTextureView = "true".equalsIgnoreCase(USE_TEXTURE_VIEW);
        Log.d("ADApi", "is useTextureView: " + isUseTextureView);
        return isUseTextureView;
    }


    /**
     * 存储是否使用TextureView选项
     *
     * @param use
     */
    public void useTextureView(boolean use) {
        AppUtil.saveSP(getContext(), "config_use_textureview", String.valueOf(use));
        Log.d("ADApi", "save useTextureView: " + use);
    }

    /**
     * 获得上下文 *
     */
    public Context getContext() {
        return LifeUtil.getInstance().getAppContext();
    }

    /**
     * 获得调试状态 *
     */
    public boolean getDebug() {
        return DEBUG;
    }

    /**
     * 开启关闭广告log *
     */
    public void setDebug(boolean DEBUG) {
        this.DEBUG = DEBUG;
    }

    /**
     * 获得定向参数 *
     */
    public Map<String, Param> getParams() {
        return params;
    }

    /**
     * 获得单个渠道参数 *
     */
    public Param getChannelParams(String channel) {
        // Registered parameters win over params_local. Returns null when neither map has the
        // channel.
        Param param = params.get(channel);
        if (param == null) {
            param = params_local.get(channel);
        }
        return param;
    }


    /**
     * 获得Activity句柄 *
     */
    public Activity getMainActivity() {
        return LifeUtil.getInstance().getMainActivity();
    }


    /**
     * 获得渠道 *
     */
    public String getChannel() {
        // Returns an empty string instead of null when there is no default adapter.
        return getDefault() == null ? "" : getDefault().getSDKChannel();
    }

    /**
     * 获得渠道版本 *
     */
    public String getChannelVersion() {
        return getDefault() == null ? "" : getDefault().getSDKVersion();
    }

    /**
     * 获得版本 *
     */
    public static String getVersion() {
        return "1.16.3";
    }


    /**
     * 设置日志类 *
     */
    public void setLogger(Log.Logger logger) {
        Log.setLogger(logger);
    }

    /**
     * 设置上报类 *
     */
    public void setReport(Log.Report report) {
        Log.setReport(report);
    }

    /**
     * 获得设备号 *
     */
    public String getDeviceId() {
        // Returns the cached value without touching TelephonyManager.
        if (!TextUtils.isEmpty(IMEI)) {
            return IMEI;
        }
        try {
            // Any exception, such as a refused phone-state permission, is logged and leaves IMEI
            // unchanged, so a later call tries again.
            TelephonyManager tm = (TelephonyManager) getApi().getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                IMEI = tm.getDeviceId();
            }
        } catch (Exception e) {
            Log.d("error", "_" + e);
        }
        return IMEI;
    }

    /**
     * Returns false once an id exists or after 5 attempts. mImeiRequestCount only counts attempts that actually
     * called requestPermissions. It returns true even when no request was made, for example below
     * API 23 or when requests are disabled.
     */
    public boolean requestImei() {
        if (!TextUtils.isEmpty(getDeviceId()) || mImeiRequestCount >= 5) {
            return false;
        }

        // requestPermissions exists from API 23. The counter goes up before the call, so a request
        // that throws, for example when the main activity is null, still uses one of the five
        // tries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && TextUtils.isEmpty(IMEI)) {
            if (getApi().canRequestPermission()) {
                try {
                    mImeiRequestCount += 1;
                    getApi().getMainActivity().requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1100001);
                } catch (Exception e) {
                }
            }
        }
        return true;
    }

    /**
     * 重新加载实现 *
     */
    public void reload() {
        // Does nothing once CHANNEL holds any adapter. Each addAdImpl call may still defer and
        // only record plugin names.
        Log.d("AD", "reload  channel size: " + CHANNEL.size());
        if (CHANNEL.isEmpty()) {
            for (String clazzName : CHANNEL_IMPL) {
                addAdImpl(clazzName);
            }
        }
    }

    /**
     * 是否可以请求权限 *
     */
    public boolean canRequestPermission() {
        return CAN_REQUEST_PERMISSION;
    }

    /**
     * 设置是否可以询问权限 *
     */
    public void setCanRequestPermission(boolean CAN_REQUEST_PERMISSION) {
        this.CAN_REQUEST_PERMISSION = CAN_REQUEST_PERMISSION;
    }

    public synchronized void setConfig(ConfigChannel config) {
        this.config = config;
    }

    /**
     * 初始化 *
     */
    public void init(Activity context) {
        // LifeUtil is initialized first, so getContext and getMainActivity answer for the checks
        // in load requests.
        LifeUtil.getInstance().init(context);
        // the next start's splash (VIVO.loadSplash, SplashContainActivity) shows in the game's orientation
        AppUtil.saveSP(context, ADConstant.AD_CONFIG_SPLASH_ORIENTATION, String.valueOf(fixedOrientation(context)));
        for (Map.Entry<String, IAD> entry : CHANNEL.entrySet()) {
            IAD value = entry.getValue();
            value.initWithActivity(context);
        }
        // Preloading starts only when a default adapter exists, even though every registered
        // adapter was initialized above.
        if (getDefault() != null) {
            ADPreloadManager.onMainActivityOnCreate();
        }
    }

    /**
     * The orientation the game fixes for its activity, as a Configuration value; -1 when it fixes none.
     */
    private static int fixedOrientation(Activity activity) {
        switch (activity.getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                return Configuration.ORIENTATION_LANDSCAPE;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                return Configuration.ORIENTATION_PORTRAIT;
            // Unspecified, sensor, behind and other orientations map to -1.
            default:
                return -1;
        }
    }

    /**
     * Unlike init(Activity), this saves no splash orientation and skips adapter init entirely when
     * no default adapter exists.
     */
    public void init(Activity context, String sdkChannel) {
        LifeUtil.getInstance().init(context);
        if (getDefault() != null) {
            for (Map.Entry<String, IAD> entry : CHANNEL.entrySet()) {
                IAD value = entry.getValue();
                value.initWithActivity(context);
            }
            ADPreloadManager.onMainActivityOnCreate();
        }

    }

    /**
     * reload runs first so adapters exist (unless deferred) before each receives onAppCreate. With
     * gating still active, CHANNEL can be empty and the loop does nothing.
     */
    public void onAppCreate(Context context) {
        //加载所有的广告Impl类
        reload();
        LifeUtil.getInstance().init(context);
        for (Map.Entry<String, IAD> entry : CHANNEL.entrySet()) {
            IAD impl = entry.getValue();
            impl.onAppCreate(context);
        }
    }

    /**
     * Runs the splash check for the default adapter's parameters, registered or local; with no
     * default it does nothing.
     */
    protected void initDefault() {
        IAD ad = getDefault();
        if (ad != null) {
            Param baseParam = getChannelParams(ad.getSDKChannel());
            ConfigTask.checkSplash(baseParam, true);
        }
    }

    /**
     * 设置开屏的自动显示 *
     */
    public void setSplashAutoShow(boolean isAuto) {
        // Stored as the string "true" or "false".
        AppUtil.saveSP(getContext(), "config_splash_show", String.valueOf(isAuto));
    }


    /**
     * 根据类型自动获得广告实现并加载 *
     *
     * @param ids
     * @param type
     * @param params
     */
    public static void loadADAutoByType(int type, final Map<String, String> ids, final Map<String, Object> params, final OnADSceneListener listener) {
        // Flow: getAutoApi picks an adapter; AdConfigManager turns getSlotId's id into the final
        // slot id; an empty result reports 102 at once. Otherwise the main thread fills the id via
        // fixId, validates with checkError, and falls back to the type-specific loader when loadAd
        // returns false. Only four types have such loaders.
        IAD api = getAutoApi(ids, type);
        if (api != null) {
            final String id = AdConfigManager.getInstance().getAdDriftSlotId(api.getSDKChannel(), type, getSlotId(api, type, ids));
            Log.d("load", "call by auto:" + api.getSDKChannel() + "default id:" + ids.get(api.getSDKChannel()) + " finalId:" + id);
            // Failing here avoids posting work that would be refused by checkError anyway.
            if (TextUtils.isEmpty(id)) {
                Log.d("auto", "slotId is null");
                if (listener != null) {
                    listener.onAdDidLoad(type, 1, "", "", 102, "slotId is null", null);
                }
                return;
            }
            reportLoad(1, type, id, api.getSDKChannel());
            final IAD finalApi = api;
            // Loading always happens on the main looper, whatever thread called this method.
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    String finalId = fixId(id, finalApi, type);
                    if (!checkError(finalApi, 1, type, finalId, listener)) {
                        final ADCell cell = ADControl.createCell(finalId, type, 2, finalApi.getSDKChannel(), listener);
                        cell.setParams(params);
                        if (!finalApi.loadAd(finalId, type, cell)) {
                            if (ADConstant.AD_TYPE_REWARD_VIDEO == type) {
                                finalApi.loadRewardVideo(1, finalId, params, listener);
                            } else if (ADConstant.AD_TYPE_VIDEO == type) {
                                finalApi.loadVideo(1, finalId, params, listener);
                            } else if (ADConstant.AD_TYPE_BANNER == type) {
                                finalApi.loadBanner(1, finalId, params, listener);
                            } else if (ADConstant.AD_TYPE_INTERACTION == type) {
                                finalApi.loadInterstitial(1, finalId, params, listener);
                            } else {
                                Log.d("auto", "type is null:" + type);
                                if (listener != null) {
                                    listener.onAdDidLoad(type, 1, "", "", 102, "type is null", null);
                                }
                            }
                        }
                    }
                }
            });
        } else {
            // With no listener, a missing adapter is neither logged nor reported.
            if (listener != null) {
                Log.d("auto", "impl is null:type" + type);
                listener.onAdDidLoad(type, 1, "", "", 102, "ad impl is null", null);
            }
        }
    }

    /**
     * Returns true when the load must stop. Checks run in order: listener, context, main activity,
     * adapter initialized, slot id valid. A missing listener stops the load silently, while every
     * other failure is reported with code 102.
     */
    private static boolean checkError(final IAD imp, int location, final int type, final String slotId, OnADSceneListener listener) {
        if (listener == null) {
            Log.d("load", "call load fail with listener is null " + slotId);
            return true;
        }
        if (getApi().getContext() == null) {
            listener.onAdDidLoad(type, location, "", slotId, 102, "you should init first", null);
            Log.d("load", "call load fail with context is null" + slotId);
            return true;
        } else if (getApi().getMainActivity() == null) {
            Log.d("load", "call load fail with activity is null " + slotId);
            listener.onAdDidLoad(type, location, "", slotId, 102, "you should init first", null);
            return true;
        } else if (imp == null || !imp.isInit()) {
            Log.d("load", "call load fail with ad Illegal " + slotId);
            listener.onAdDidLoad(type, location, "", slotId, 102, "you should init first", null);
            return true;
        } else if (imp.checkSlotIdIllegal(slotId, type)) {
            Log.d("load", "call load fail with slotId Illegal " + slotId);
            listener.onAdDidLoad(type, location, "", slotId, 102, "slotId is null", null);
            return true;
        }
        return false;
    }

    /**
     * Search order: the server's defChannel, then its defaultList, then the cached channel list,
     * then DEF_CHANNEL_LOCAL. A candidate counts only when hasAdDriftSlotId is true, except that
     * the cached and local scans fall back to the first registered channel. A null ids map returns
     * null.
     */
    private static IAD getAutoApi(final Map<String, String> ids, int type) {
        if (ids == null) {
            return null;
        }
        IAD api = null;
        ConfigChannel channel = AdConfigManager.getInstance().getServerConfig();
        if (channel != null) {
            // A match here does not return at once; the channel list is still saved, and the
            // non-null api then skips the fallback scans.
            if (CHANNEL.get(channel.defChannel) != null && hasAdDriftSlotId(CHANNEL.get(channel.defChannel), type, ids)) {
                api = CHANNEL.get(channel.defChannel);
            }

            //如果服务器下的defChannel获得的CHANNEL实现类不可用，则从服务器下发的默认渠道列表中加载
            if (api == null && channel.defaultList != null && channel.defaultList.size() > 0) {
                for (String sdkChannel : channel.defaultList) {
                    IAD ad = CHANNEL.get(sdkChannel);
                    if (hasAdDriftSlotId(ad, type, ids)) {
                        api = ad;
                    }
                    if (api != null) {
                        break;
                    }
                }
                if (api != null)
                    return api;
            }

            // Caches the server's channel order for later runs. Example: defChannel "a" with
            // defaultList [b, c] saves "a:b:c"; an empty defChannel saves "b:c". Nothing is saved
            // when both are empty.
            Context context = getApi().getContext();
            if (context != null) {
                String allChannel = channel.defChannel;
                if (channel.defaultList != null && channel.defaultList.size() > 0) {
                    String realChannel = TextUtils.join(":", channel.defaultList);
                    if (!TextUtils.isEmpty(allChannel)) {
                        allChannel = allChannel + ":" + realChannel;
                    } else {
                        allChannel = realChannel;
                    }
                }
                if (!TextUtils.isEmpty(allChannel)) {
                    AppUtil.saveSP(context, "KEY_AD_CHANNEL", allChannel);
                }
            }
        }

        if (api == null) {
            //从缓存的渠道配置中取
            if (DEF_CHANNEL == null) {
                // Double-checked lazy parse, so only one thread reads the preference.
                synchronized (ADApi.class) {
                    if (DEF_CHANNEL == null) {
                        Context context = getApi().getContext();
                        if (context != null) {
                            String realChannel = AppUtil.getSP(context, "KEY_AD_CHANNEL");
                            if (!TextUtils.isEmpty(realChannel)) {
                                DEF_CHANNEL = realChannel.split(":");
                            }
                        }
                    }
                    // With no cached list, the local table is scanned inside the lock: the first
                    // registered channel is kept as fallback, and the first with a drift slot id
                    // wins.
                    if (DEF_CHANNEL == null || DEF_CHANNEL.length <= 0) {
                        //本地默认渠道表
                        api = null;
                        for (String c : DEF_CHANNEL_LOCAL) {
                            if (CHANNEL.containsKey(c)) {
                                IAD apiM = CHANNEL.get(c);
                                if (api == null) {
                                    api = apiM;
                                }
                                if (hasAdDriftSlotId(apiM, type, ids)) {
                                    api = apiM;
                                    break;
                                }
                            }
                        }
                        if (api != null) {
                            return api;
                        }
                    }
                }
            }
            // Any fallback from the locked block was returned already, so the cached-list scan
            // starts afresh.
            api = null;
            //从缓存的渠道配置中取
            if (DEF_CHANNEL != null) {
                // Same rule as the local scan: keep the first registered channel, and prefer the
                // first with a drift slot id.
                for (String c : DEF_CHANNEL) {
                    if (CHANNEL.containsKey(c)) {
                        IAD apiM = CHANNEL.get(c);
                        if (api == null) {
                            api = apiM;
                        }
                        if (hasAdDriftSlotId(apiM, type, ids)) {
                            api = apiM;
                            break;
                        }
                    }
                }
            }
            if (api != null) {
                return api;
            }
            //本地默认渠道表
            api = null;
            // Last resort. Returns null only when no channel from DEF_CHANNEL_LOCAL is registered.
            for (String c : DEF_CHANNEL_LOCAL) {
                if (CHANNEL.containsKey(c)) {
                    IAD apiM = CHANNEL.get(c);
                    if (api == null) {
                        api = apiM;
                    }
                    if (hasAdDriftSlotId(apiM, type, ids)) {
                        api = apiM;
                        break;
                    }
                }
            }
            if (api != null) {
                return api;
            }
        }
        return api;
    }

    /**
     * Returns false for a channel that is not registered.
     */
    static boolean isChannelInit(String channel) {
        IAD ad = CHANNEL.get(channel);
        if (ad != null) {
            return ad.isInit();
        }
        return false;
    }

    /**
     * True only when AdConfigManager gives a non-empty final slot id for this adapter and type.
     */
    private static boolean hasAdDriftSlotId(IAD ad, int type, Map<String, String> ids) {
        if (ad == null) {
            return false;
        }
        return !TextUtils.isEmpty(AdConfigManager.getInstance().getAdDriftSlotId(ad.getSDKChannel(), type, getSlotId(ad, type, ids)));
    }

    /**
     * Starts from the registered Param's id for the type; splash has no mapping, so it stays null.
     * The caller's map then overrides it whenever it contains the channel key, even with an empty
     * value. Example: Param banner "p1" and ids {channel: "x"} give "x"; with mHasLocalFile true
     * they give "p1". ids must not be null.
     */
    private static String getSlotId(IAD api, int type, final Map<String, String> ids) {
        if (api == null) {
            return "";
        }
        String id = null;
        Param param = params.get(api.getSDKChannel());
        if (param != null) {
            switch (type) {
                case ADConstant.AD_TYPE_BANNER:
                    id = param.getBannerId();
                    break;
                case ADConstant.AD_TYPE_VIDEO:
                    id = param.getVideoId();
                    break;
                case ADConstant.AD_TYPE_INTERACTION:
                    id = param.getInteractId();
                    break;
                case ADConstant.AD_TYPE_REWARD_VIDEO:
                    id = param.getRewardVideoId();
                    break;
                case ADConstant.AD_TYPE_SPLASH:
                    break;
                case ADConstant.AD_TYPE_FEED:
                    id = param.getFeedId();
                    break;
                case ADConstant.AD_TYPE_DRAW:
                    id = param.getDrawId();
                    break;
            }
        }
        if (!mHasLocalFile && ids.containsKey(api.getSDKChannel())) {
            id = ids.get(api.getSDKChannel());
        }
        return id;
    }

    /**
     * 根据tag 来加载广告代码位置
     *
     * @param scene
     * @param param
     */
    public void loadAdByScene(String scene, final Map<String, Object> param, final OnADSceneListener listener) {
        Log.d("load", "call by scene:" + scene);
        if (mSceneListener != null) {
            final SceneListener.Info info = mSceneListener.getInfo(scene);
            if (info != null) {
                final IAD ad = CHANNEL.get(info.channel);
                if (ad != null) {
                    reportLoad(2, info.adType, info.slotId, ad.getSDKChannel());
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Writes the resolved id back into the Info object returned by
                            // getInfo.
                            info.slotId = fixId(info.slotId, ad, info.adType);
                            if (!checkError(ad, 2, info.adType, info.slotId, listener)) {
                                //需要背包一层
                                final ADCell cell = ADControl.createCell(info.slotId, info.adType, 2, ad.getSDKChannel(), listener);
                                cell.setParams(param);
                                if (!ad.loadAd(info.slotId, info.adType, cell)) {
                                    if (info.adType == ADConstant.AD_TYPE_BANNER) {
                                        ad.loadBanner(2, info.slotId, param, listener);
                                    } else if (ADConstant.AD_TYPE_VIDEO == info.adType) {
                                        ad.loadVideo(2, info.slotId, param, listener);
                                    } else if (ADConstant.AD_TYPE_REWARD_VIDEO == info.adType) {
                                        ad.loadRewardVideo(2, info.slotId, param, listener);
                                    } else if (ADConstant.AD_TYPE_INTERACTION == info.adType) {
                                        ad.loadInterstitial(2, info.slotId, param, listener);
                                    } else {
                                        if (listener != null) {
                                            listener.onAdDidLoad(-1, 2, "", info.slotId, 102, "can not fount ad type", null);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
                return;
            }
        }
        if (listener != null)
            listener.onAdDidLoad(-1, 2, "", "", 102, "can not fount ad scene", null);
    }

    /**
     * @param slotId
     * @param type
     * @param param
     * @param listener
     */
    public void loadAdByType(final String slotId, final int type, final Map<String, Object> param, final OnADSceneListener listener) {
        // Unlike the other loaders, fixId runs on the calling thread before posting, and the log
        // receives the caller's original slot id.
        final IAD ad = currentAdImpl(type);
        if (ad != null) {
            final String finalId = fixId(slotId, ad, type);
            Log.d("load", "call by type:" + type + " / defaultId:" + slotId + " finalId:" + finalId);
            reportLoad(0, type, slotId, ad.getSDKChannel());
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (!checkError(ad, 0, type, finalId, listener)) {
                        final ADCell cell = ADControl.createCell(finalId, type, 0, ad.getSDKChannel(), listener);
                        cell.setParams(param);
                        if (!ad.loadAd(finalId, type, cell)) {
                            if (type == ADConstant.AD_TYPE_BANNER) {
                                ad.loadBanner(0, finalId, param, listener);
                            } else if (ADConstant.AD_TYPE_VIDEO == type) {
                                ad.loadVideo(0, finalId, param, listener);
                            } else if (ADConstant.AD_TYPE_REWARD_VIDEO == type) {
                                ad.loadRewardVideo(0, finalId, param, listener);
                            } else if (ADConstant.AD_TYPE_INTERACTION == type) {
                                ad.loadInterstitial(0, finalId, param, listener);
                            } else {
                                if (listener != null) {
                                    listener.onAdDidLoad(type, 0, "", finalId, 102, "can not fount ad type", null);
                                }
                            }
                        }
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onAdDidLoad(type, 0, "", "", 102, "can not fount ad plugin", null);
            }
        }
    }

    /**
     * Only logs; location is 0 for type, 1 for auto and 2 for scene loads.
     */
    private static void reportLoad(int location, int type, String slotId, String sdkChannel) {
        Log.d("load", "call load =>" + type + "/" + location + "/" + slotId + "/" + sdkChannel);
    }

    /**
     * While null, every loadAdByScene call ends with "can not fount ad scene".
     */
    private SceneListener mSceneListener;

    public void setSceneListener(SceneListener listener) {
        this.mSceneListener = listener;
    }

    /**
     * Called from foreground switches: canPlayAD when a splash ad is cached, noCachedAD otherwise.
     */
    public interface GameBackgroundSwitchListener{
        void canPlayAD();
        void noCachedAD();
    }

    private OnHttpProxy mHttpProxy;

    /**
     * Stores the proxy before asking AdConfigManager to update its config.
     */
    public void setHttpProxy(OnHttpProxy proxy) {
        this.mHttpProxy = proxy;
        AdConfigManager.getInstance().updateConfig();
    }

    public OnHttpProxy getHttpProxy() {
        return mHttpProxy;
    }

    /**
     * Merges the parked positions into the given config before handing it to ADConfigManagerV2.
     * The caller's config object is modified.
     */
    public void setupConfig(SetupConfig config) {
        if (mPositionsMapTemp != null) {
            config.addPositions(mPositionsMapTemp);
        }
        ADConfigManagerV2.getInstance().onSetup(config);
    }

    public void setDefaultADConfig(DefaultADStrategy strategy, List<DefaultADSlotIds> slotIds) {
        DefaultADConfigManager.getInstance().setDefaultADStrategy(strategy);
        DefaultADConfigManager.getInstance().addDefaultADSlots(slotIds);
    }

    public void setLocalADPath(List<String> localADPath) {
        DefaultADConfigManager.getInstance().setLocalADName(localADPath);
    }

    /**
     * The first call keeps the caller's map object itself; later maps are merged into it, and a
     * repeated key takes the later type.
     */
    private void handUpPosition(Map<String, Integer> positions) {
        if (mPositionsMapTemp == null) {
            mPositionsMapTemp = positions;
            return;
        }
        mPositionsMapTemp.putAll(positions);
    }

    public void onNetWorkChange() {
        ADApiV2.getInstance().onNetWorkChange();
    }

    public void onForeground() {
        ADApiV2.getInstance().onForeground();
    }

    public void showAD(String adType, String scene, OnADSceneListener listener) {
        ADApiV2.getInstance().showAD(adType, scene, listener);
    }

    public void showAD(String adType, OnADSceneListener listener) {
        ADApiV2.getInstance().showAD(adType, listener);
    }

    /**
     * Decision: no gating, or consent given, registers at once. Pending consent parks the position
     * before the first config callback, and goes through waitPrivacyAgree after it. Example: key
     * "k" with type 2 and no consent or callback yet ends in mPositionsMapTemp.
     */
    public void registerPosition(String key, int type) {
        HashMap<String, Integer> positions = new HashMap<>();
        positions.put(key, type);
        Flog.d("ADApi", "registerPosition: configResultCallback: " + mConfigResultCallback + " mWaitPrivacy: " + mWaitPrivacy);
        if (!mWaitPrivacy) {
            registerPosition(positions);
            return;
        }
        // mWaitPrivacy = true
        if (!PermissionRemindManager.getInstance().getPrivacyAgreeState()) {
            // 如果用户还没有同意隐私协议
            if (mConfigResultCallback) {
                waitPrivacyAgree(positions);
            } else {
                this.handUpPosition(positions);
            }
        } else {
            registerPosition(positions);
        }
    }

    /**
     * 如果 是 mWaitPrivacy，这里的只有检查到了目前是有同意隐私协议才可以进行之后的逻辑
     */
    private void waitPrivacyAgree(Map<String, Integer> positions) {
        boolean showPrivacyDialog = PermissionRemindManager.getInstance().isPrivacyRemind();
        boolean privacyAgreeState = PermissionRemindManager.getInstance().getPrivacyAgreeState();
        Flog.d("ADApi", "waitPrivacyAgree:  showPrivacyDialog: " + showPrivacyDialog + " privacyAgreeState: " + privacyAgreeState);
        // Parks only when the dialog is required and not agreed. Otherwise, even with consent
        // still false but no dialog required, the adapters are re-initialized and the positions
        // registered.
        if (showPrivacyDialog && !privacyAgreeState) {
            // 用户没同意隐私协议
            this.handUpPosition(positions);
        } else {
            reInitAdPlugin();
            registerPosition(positions);
        }
    }

    /**
     * onAppCreate runs on every adapter before any initWithActivity. Either pass is skipped while
     * its context is null.
     */
    private void reInitAdPlugin() {
        Context context = LifeUtil.getInstance().getAppContext();
        if (context != null) {
            for (Map.Entry<String, IAD> entry : CHANNEL.entrySet()) {
                IAD impl = entry.getValue();
                impl.onAppCreate(context);
            }
        }

        Activity activity = LifeUtil.getInstance().getMainActivity();
        if (activity != null) {
            for (Map.Entry<String, IAD> entry : CHANNEL.entrySet()) {
                IAD value = entry.getValue();
                value.initWithActivity(activity);
            }
        }
    }

    /**
     * With no setup config yet, the positions are parked; the next setupConfig call picks them up.
     */
    private void registerPosition(Map<String, Integer> positions) {
        SetupConfig config = ADConfigManagerV2.getInstance().getSetupConfig();
        if (config != null) {
            config.addPositions(positions);
            setupConfig(config);
        } else {
            handUpPosition(positions);
        }
    }

    /**
     * Affects later addAdImpl, registerPosition and constructor calls. The shared instance's
     * constructor has already run during class initialization.
     */
    public static void setWaitPrivacy(boolean waitPrivacy) {
        mWaitPrivacy = waitPrivacy;
    }

    /**
     * Takes seconds and stores milliseconds; for example, 5 becomes 5000. The default is 10000 ms.
     */
    public void setTimeout(long timeoutSecond) {
        this.mTimeout = 1000 * timeoutSecond;
    }

    private long mTimeout = 10 * 1000;

    public long getTimeout() {
        return mTimeout;
    }

    public void setGameBackgroundSwitchListener(GameBackgroundSwitchListener listener){
        mGameBackgroundSwitchListener = listener;
    }
}
