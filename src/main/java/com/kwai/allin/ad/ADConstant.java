/*
 * Holds the shared constants of the ad layer. These are channel names and their numeric ids, ad
 * type codes, keys used in parameter and report maps, splash config keys, load and show step
 * codes, and the action names reported at each stage. parseChannel and mapToChannelId convert
 * between channel ids and names. They are inverses for the eleven channels that appear in both
 * switches, and every other input falls back to an empty string or 0.
 */
package com.kwai.allin.ad;

/**
 * desc: 广告参数映射表
 */
public class ADConstant {

    /**
     * Negative, so it never collides with the channel ids 2 to 12 defined below.
     */
    public static final int AD_APP_KEY = -2;

    /**
     * Channel names as matched by mapToChannelId and returned by parseChannel; matching is exact
     * and case-sensitive, so "Kwai" is not "kwai".
     */
    public static final String AD_CHANNEL_KWAI = "kwai";
    public static final String AD_CHANNEL_PANGOLIN = "bytedance";
    public static final String AD_CHANNEL_GDT = "gdt";
    public static final String AD_CHANNEL_SIGMOB = "sigmob";
    public static final String AD_CHANNEL_OPPO = "oppo";
    public static final String AD_CHANNEL_VIVO = "vivo";
    public static final String AD_CHANNEL_HUAWEI = "huawei";
    public static final String AD_CHANNEL_UC = "uc";
    public static final String AD_CHANNEL_XIAOMI = "xiaomi";

    /**
     * Ids run from 2 to 12 without gaps; 0 is never assigned, which lets mapToChannelId use 0 as
     * its "unknown name" result.
     */
    public static final int AD_CHANNEL_KWAI_ID = 2;
    public static final int AD_CHANNEL_PANGOLIN_ID = 3;
    public static final int AD_CHANNEL_GDT_ID = 4;
    public static final int AD_CHANNEL_SIGMOB_ID = 5;
    public static final int AD_CHANNEL_OPPO_ID = 6;
    public static final int AD_CHANNEL_VIVO_ID = 7;
    public static final int AD_CHANNEL_HUAWEI_ID = 8;
    public static final int AD_CHANNEL_UC_ID = 9;
    public static final int AD_CHANNEL_XIAOMI_ID = 10;
    /**
     * The 4399 and mintegral constants put ID before the channel (AD_CHANNEL_ID_4399), unlike the
     * AD_CHANNEL_X_ID pattern above, so searches by one pattern miss them.
     */
    public static final String AD_CHANNEL_4399 = "4399";
    public static final int AD_CHANNEL_ID_4399 = 11;
    public static final String AD_CHANNEL_MINTEGRAL = "mintegral";
    public static final int AD_CHANNEL_ID_MINTEGRAL = 12;
    /**
     * Has a name but no id, so mapToChannelId returns 0 for it and parseChannel can never produce
     * it; ADHandler.isIllegal lets this channel skip the slot id and channel-init checks.
     */
    public static final String AD_CHANNEL_GUARANTEED = "guaranteed";

    /**
     * Ad type codes; -1 sits outside the real range 0 to 6.
     */
    public static final int AD_DEFAULT_TYPE = -1;
    public static final int AD_TYPE_BANNER = 0;
    public static final int AD_TYPE_INTERACTION = 1;
    public static final int AD_TYPE_VIDEO = 2;
    public static final int AD_TYPE_REWARD_VIDEO = 3;
    public static final int AD_TYPE_SPLASH = 4;
    public static final int AD_TYPE_FEED = 5;//信息流广告
    public static final int AD_TYPE_DRAW = 6;
    /**
     * AD_TYPE_UNIT_ID shares 5 with AD_TYPE_FEED and AD_TYPE_PLACEMENT_ID shares 6 with
     * AD_TYPE_DRAW, so one switch cannot use both constants of a pair as case labels, and a stored
     * 5 or 6 cannot tell them apart.
     */
    public static final int AD_TYPE_UNIT_ID = 5;
    public static final int AD_TYPE_PLACEMENT_ID = 6;

    /**
     * One map key per ad type, from banner to feed; AD_DEFAULT_TYPE has no key.
     */
    public static final String AD_KEY_BANNER = "banner";
    public static final String AD_KEY_INTERACT = "interact";
    public static final String AD_KEY_VIDEO = "video";
    public static final String AD_KEY_REWARD = "reward";
    public static final String AD_KEY_SPLASH = "splash";
    public static final String AD_KEY_DRAW = "draw";
    public static final String AD_KEY_FEED = "feed";

    public static final String AD_KEY_EXTRA = "extra";
    public static final String AD_KEY_POSITION = "position";
    public static final String AD_KEY_LINK = "ad_link";
    public static final String AD_KEY_DURATION = "duration";
    /**
     * AD_KEY_SCENE and AD_KEY_AD_SCENE are both "scene", so writing either into one map overwrites
     * the other.
     */
    public static final String AD_KEY_SCENE = "scene";
    public static final String AD_KEY_GAME_SENCE = "ad_game_scene";
    public static final String AD_KEY_SKIP = "skip_video";

    /**
     * Keys for report maps; ADHandler.show writes "ad_product", "ad_slot", "ad_source", "ad_type"
     * and "seq" as literals, so changing these constant values does not change what show reports.
     */
    public static final String AD_KEY_USER_ID = "uid";
    public static final String AD_KEY_APP_ID = "app_id";
    public static final String AD_PID = "ad_pid";
    public static final String AD_KEY_NAME = "name";
    public static final String AD_KEY_DESC = "desc";
    public static final String AD_KEY_AD_TOTAL_VIDEO_CACHE = "ad_total_video_cache";
    public static final String AD_PRE_LOAD_VIDEO_SUCCESS_CACHE_SIZE = "ad_cache_success_size";
    public static final String AD_VIDEO_PLAY_DURATION = "ad_play_duration";
    public static final String AD_PRE_LOAD_VIDEO_CACHE_SIZE = "ad_pre_load_video_cache";
    public static final String AD_KEY_AD_PRODUCT = "ad_product";
    public static final String AD_KEY_PRE_CHANNEL = "pre_ad_product";
    public static final String AD_KEY_AD_SRC = "ad_source";
    public static final String AD_KEY_AD_TYPE = "ad_type";
    public static final String AD_KEY_AD_SCENE = "scene";
    public static final String AD_KEY_AD_SLOT = "ad_slot";
    public static final String AD_SEQ = "seq";
    public static final String AD_KEY_AD_ERROR_CODE = "error_code";
    public static final String AD_KEY_AD_ERROR_MSG = "error_msg";
    public static final String AD_CHANNEL_SDK_VERSION = "sdk_version";
    public static final String AD_KEY_REQUEST_DRAW_NUM = "request_draw_num";
    public static final String AD_KEY_REFRESH_TIME = "refresh_time";
    /**
     * Same value as AD_KEY_POSITION, so both name the same map entry.
     */
    public static final String AD_KEY_ALLIN_POSITION = "position";
    /**
     * Camel case, unlike the snake_case keys above; lookups must use this exact spelling.
     */
    public static final String AD_KEY_EXPECT_WIDTH = "expectWidth";
    public static final String AD_KEY_EXPECT_HEIGHT = "expectHeight";

    /**
     * ADHandler.show reports its from value as a decimal string under "ad_source", so a preload
     * source appears there as "3".
     */
    public static final int AD_SOURCE_NORMAL = 0;
    public static final int AD_SOURCE_AUTO = 1;
    public static final int AD_SOURCE_SCENCE = 2;
    public static final int AD_SOURCE_PRELOAD = 3;

    public static final int AD_BANNER_LOCATION_TOP = 49;
    public static final int AD_BANNER_LOCATION_BOTTOM = 81;
    public static final int AD_BANNER_LOCATION_MIDDLE = 17;

    /**
     * Keys under which splash configuration is stored; AD_CONFIG_SPLASH_SHOW_LOGO ends in
     * upper-case "SHOW_LOGO", and lookups must match that case.
     */
    public static final String AD_CONFIG_SPLASH_CHANNEL = "config_splash_channel";
    public static final String AD_CONFIG_SPLASH_APP_ID = "config_splash_app_id";
    public static final String AD_CONFIG_SPLASH_SHOW = "config_splash_show";
    public static final String AD_CONFIG_SPLASH_LIMIT = "config_splash_show_limit";
    public static final String AD_CONFIG_SPLASH_INTERVAL = "config_splash_show_interval";
    public static final String AD_CONFIG_SPLASH_SHOW_LOGO = "config_splash_show_SHOW_LOGO";
    public static final String AD_CONFIG_SPLASH_PARAMS = "config_splash_params";
    public static final String AD_CONFIG_SPLASH_ORIENTATION = "config_splash_orientation";
    public static final String AD_CONFIG_USE_TEXTUREVIEW = "config_use_textureview";

    /**
     * Keys for the app name and description in the base configuration parameters.
     */
    public static final String AD_CONFIG_APP_NAME = "config_base_params_name";
    public static final String AD_CONFIG_APP_DESC = "config_base_params_desc";

    /**
     * Step codes numbered in the order the names describe, from nothing done, to load started and
     * finished, to show called, shown and completed.
     */
    public static final int AD_STEP_NONE = 0;
    public static final int AD_STEP_LOAD_START = 1;
    public static final int AD_STEP_LOAD_FINISH = 2;
    public static final int AD_STEP_SHOW_BE_CALL = 3;
    public static final int AD_STEP_SHOW = 4;
    public static final int AD_STEP_SHOW_COMPLETE = 5;

    /**
     * ===============广告进度、回调上报===============
     */

    public static final String AD_ACTION_REPORT_START_PRELOAD = "allin_sdk_ad_start_preload";
    //调用allin 开始请求广告
    public static final String AD_ACTION_REPORT_LOAD_START = "allin_sdk_ad_load_start";
    //广告请求失败
    public static final String AD_ACTION_REPORT_LOAD_FAILURE = "allin_sdk_ad_load_failure";
    //渠道sdk 请求广告失败回调allin
    public static final String AD_ACTION_AD_LOAD_FAILURE_FROM_CHANNEL_TO_ALLIN = "allin_sdk_ad_load_failure_from_channel_to_allin";
    //allin 客户端接入渠道sdk 开始时间
    public static final String AD_ACTION_REPORT_LOAD_START_FROM_ALLIN_TO_CHANNEL = "allin_sdk_ad_load_start_from_allin_to_channel";
    //请求广告结果
    public static final String AD_ACTION_REPORT_LOAD_RESULT = "allin_sdk_ad_load_result";
    //广告结果返回游戏前回调
    public static final String AD_ACTION_REPORT_RESULT_FROM_ALLIN_TO_GAME = "allin_sdk_ad_result_from_allin_to_game";
    //广告结果返回allin 前回调
    public static final String AD_ACTION_REPORT_RESULT_FROM_CHANNEL_TO_ALLIN = "allin_sdk_ad_result_from_channel_to_allin";
    //游戏调用allin 开始请求广告
    public static final String AD_ACTION_REPORT_LOAD_START_FROM_GAME_TO_ALLIN = "allin_sdk_ad_load_start_from_game_to_allin";
    //调用展示
    public static final String AD_ACTION_REPORT_SHOW_BE_CALL = "allin_sdk_ad_call_to_show";
    //展示广告
    public static final String AD_ACTION_REPORT_SHOW = "allin_sdk_ad_show";
    //记录游戏调用展示时间
    public static final String AD_ACTION_REPORT_RECORD_GAME_TO_SHOW_DURATION = "allin_sdk_record_game_to_show_duration";
    //展示广告成功
    public static final String AD_ACTION_REPORT_SHOW_COMPLETE = "allin_sdk_ad_show_complete";
    //展示失败
    public static final String AD_ACTION_REPORT_SHOW_FAIL = "allin_sdk_ad_show_failure";
    //点击广告
    public static final String AD_ACTION_REPORT_CLICK = "allin_sdk_ad_click";
    //关闭广告
    public static final String AD_ACTION_REPORT_CLOSE = "allin_sdk_ad_close";
    //前后台回调
    public static final String AD_ACTION_REPORT_BACKGROUND = "allin_sdk_ad_show_background";//后台
    /**
     * The constant name is spelled FROEGROUND; it pairs with AD_ACTION_REPORT_BACKGROUND, and
     * ADHandler's lifecycle listener reports both with the same map it built for the show call.
     */
    public static final String AD_ACTION_REPORT_FROEGROUND = "allin_sdk_ad_show_foreground";//前台
    //激励回调 只限激励视频广告
    public static final String AD_ACTION_REPORT_REWARD = "allin_sdk_ad_reward";
    //跳过广告回调 只限激励视频广告
    public static final String AD_ACTION_REPORT_SHOW_SKIP = "allin_sdk_ad_show_skip";
    //展示广告失败
    public static final String AD_ACTION_REPORT_SHOW_ERROR_V2 = "allin_sdk_ad_show_failure_v2";
    //切换渠道
    public static final String AD_ACTION_SWITCH_CHANNEL_WHEN_ERROR = "allin_sdk_switch_ad_channel_when_error";
    // 当前使用的游戏的默认配置
    public static final String AD_ACTION_AD_USE_GAME_DEFAULT_CONFIG = "allin_sdk_use_game_default_config";
    // 加载超时记错
    public static final String AD_ACTION_REPORT_TIMEOUT_RECORD = "allin_sdk_time_out_record";
    //网速记录
    public static final String AD_ACTION_REPORT_RECORD_NET_SPEED_INFO = "allin_sdk_net_speed";


    //保底广告相关
    public static final String AD_ACTION_GUARANTEED_AD_VIDEO_GET_INFO = "allin_sdk_guaranteed_ad_video_get_info";
    /**
     * Events for the guaranteed channel's video and apk flow, from fetching info to download,
     * show, apk click and app launch, each with success and failure variants where they apply.
     */
    public static final String AD_ACTION_GUARANTEED_AD_VIDEO_GET_INFO_FAILED = "allin_sdk_guaranteed_ad_video_get_info_failed";
    public static final String AD_ACTION_GUARANTEED_AD_VIDEO_DOWNLOAD = "allin_sdk_guaranteed_ad_video_download";
    public static final String AD_ACTION_GUARANTEED_AD_VIDEO_DOWNLOAD_SUCCESS = "allin_sdk_guaranteed_ad_video_download_success";
    public static final String AD_ACTION_GUARANTEED_AD_VIDEO_DOWNLOAD_FAILED = "allin_sdk_guaranteed_ad_video_download_failed";
    public static final String AD_ACTION_GUARANTEED_AD_VIDEO_SHOW = "allin_sdk_guaranteed_ad_video_show";
    public static final String AD_ACTION_GUARANTEED_AD_APK_DOWNLOAD_SUCCESS = "allin_sdk_guaranteed_ad_apk_download_success";
    public static final String AD_ACTION_GUARANTEED_AD_APK_DOWNLOAD_FAILED = "allin_sdk_guaranteed_ad_apk_download_failed";
    public static final String AD_ACTION_GUARANTEED_AD_APK_DOWNLOAD_CLICK = "allin_sdk_guaranteed_ad_apk_download_click";
    public static final String AD_ACTION_GUARANTEED_AD_APP_LAUNCH = "allin_sdk_guaranteed_ad_app_launch";
    public static final String AD_ACTION_GUARANTEED_AD_PLAY_FREQUENTLY = "allin_sdk_guaranteed_ad_play_frequently";
    /**
     * Despite the ALLIN_SDK prefix, the value follows the same "allin_sdk_ad_" pattern as the
     * other action names.
     */
    public static final String AD_ACTION_ALLIN_SDK_AD_REWARD_COMPLETE = "allin_sdk_ad_reward_complete";
    /**
     * The constant name is spelled CARSH; callers must use that spelling.
     */
    public static final String AD_ACTION_SDK_CARSH_EXCEPTION = "allin_sdk_crash_exception";

    /**
     * 关键点按钮显示
     */
    public static final String AD_ACTION_ALLIN_SDK_AD_BUTTON_SHOW = "allin_sdk_ad_button_show";
    /**
     * 点击到展示广告的耗时
     */
    public static final String AD_ACTION_REPORT_CLICK_TO_SHOW_AD = "allin_sdk_click_to_show_ad";
    /**
     * 开始加载到加载结果的耗时
     */
    public static final String AD_ACTION_REPORT_RECORD_GAME_TO_LOAD_RESULT_DURATION = "allin_sdk_record_game_to_load_result_duration";



    /**
     * Maps a numeric channel id to its name with one case per id, so parseChannel(4) gives "gdt";
     * any id without a case, including 0 and -2, gives "".
     */
    public static String parseChannel(int type) {
        // Starts as an empty string rather than null, so callers of an unmatched id can still call
        // string methods on the result.
        String channel = "";
        switch (type) {
            case AD_CHANNEL_KWAI_ID:
                channel = ADConstant.AD_CHANNEL_KWAI;
                break;
            case AD_CHANNEL_PANGOLIN_ID:
                channel = ADConstant.AD_CHANNEL_PANGOLIN;
                break;
            case AD_CHANNEL_GDT_ID:
                channel = ADConstant.AD_CHANNEL_GDT;
                break;
            case AD_CHANNEL_SIGMOB_ID:
                channel = ADConstant.AD_CHANNEL_SIGMOB;
                break;
            case AD_CHANNEL_OPPO_ID:
                channel = ADConstant.AD_CHANNEL_OPPO;
                break;
            case AD_CHANNEL_VIVO_ID:
                channel = ADConstant.AD_CHANNEL_VIVO;
                break;
            case AD_CHANNEL_HUAWEI_ID:
                channel = ADConstant.AD_CHANNEL_HUAWEI;
                break;
            case AD_CHANNEL_UC_ID:
                channel = ADConstant.AD_CHANNEL_UC;
                break;
            case AD_CHANNEL_XIAOMI_ID:
                channel = ADConstant.AD_CHANNEL_XIAOMI;
                break;
            case AD_CHANNEL_ID_4399:
                channel = ADConstant.AD_CHANNEL_4399;
                break;
            case AD_CHANNEL_ID_MINTEGRAL:
                channel = ADConstant.AD_CHANNEL_MINTEGRAL;
                break;
            default:
                break;
        }
        return channel;
    }

    /**
     * Reverse of parseChannel; for example, "vivo" gives 7, while "Vivo" or "guaranteed" gives 0.
     * A string switch calls hashCode on its argument, so a null channel throws
     * NullPointerException.
     */
    public static int mapToChannelId(String channel) {
        int channelId = 0;
        switch (channel) {
            case ADConstant.AD_CHANNEL_KWAI:
                channelId = ADConstant.AD_CHANNEL_KWAI_ID;
                break;
            case ADConstant.AD_CHANNEL_PANGOLIN:
                channelId = ADConstant.AD_CHANNEL_PANGOLIN_ID;
                break;
            case ADConstant.AD_CHANNEL_GDT:
                channelId = ADConstant.AD_CHANNEL_GDT_ID;
                break;
            case ADConstant.AD_CHANNEL_SIGMOB:
                channelId = ADConstant.AD_CHANNEL_SIGMOB_ID;
                break;
            case ADConstant.AD_CHANNEL_OPPO:
                channelId = ADConstant.AD_CHANNEL_OPPO_ID;
                break;
            case ADConstant.AD_CHANNEL_VIVO:
                channelId = ADConstant.AD_CHANNEL_VIVO_ID;
                break;
            case ADConstant.AD_CHANNEL_HUAWEI:
                channelId = ADConstant.AD_CHANNEL_HUAWEI_ID;
                break;
            case ADConstant.AD_CHANNEL_UC:
                channelId = ADConstant.AD_CHANNEL_UC_ID;
                break;
            case ADConstant.AD_CHANNEL_XIAOMI:
                channelId = ADConstant.AD_CHANNEL_XIAOMI_ID;
                break;
            case ADConstant.AD_CHANNEL_4399:
                channelId = ADConstant.AD_CHANNEL_ID_4399;
                break;
            case ADConstant.AD_CHANNEL_MINTEGRAL:
                channelId = ADConstant.AD_CHANNEL_ID_MINTEGRAL;
                break;
            // No match leaves channelId at its initial 0.
            default:
        }
        return channelId;
    }


}
