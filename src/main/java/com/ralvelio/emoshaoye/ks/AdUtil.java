/*
 * Registers the game's default ad slots with ADApi: one reward-video slot under the rewardPosition
 * key and one banner anchored to the bottom of the screen. setDefaultAd chooses a builder from the
 * static version field, comparing without regard to letter case. Each builder first sets the
 * default reward config and then adds the banner params. MainActivity calls setDefaultAd after
 * ADApi.init and before it registers rewardPosition.
 */
package com.ralvelio.emoshaoye.ks;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADConstant;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.Position;
import com.kwai.allin.ad.config.model.DefaultADSlotIds;
import com.kwai.allin.ad.config.model.DefaultADStrategy;

import java.util.ArrayList;
import java.util.List;

public class AdUtil {

    /**
     * Any value other than the one tested in setDefaultAd, in any letter case, sends setup to
     * setDyDefaultAd instead.
     */
    public static String version = "kuaishou";

    public static String bannerAdPosition = "banner";

    /**
     * This key is shared by the default slot list here, by registerPosition in
     * MainActivity.initAdParam and by every showAD call, so renaming it changes all three
     * together.
     */
    public static String rewardPosition = "rewardvideo";

    public static void setDefaultAd(){
        if(AdUtil.version.equalsIgnoreCase("kuaishou")){
            setKsDefaultAd();
        }else{
            setDyDefaultAd();
        }
    }

    private static void setDyDefaultAd() {
        List<Param> videoParams = new ArrayList<>();
        Param rewardVideoParam = new Param("YOUR_APP_ID", "", "bytedance");
        rewardVideoParam.setRewardVideoId("945419901");
        videoParams.add(rewardVideoParam);
        List<DefaultADSlotIds> listVideoParam = new ArrayList<>();
        // The 3 here is the same value MainActivity passes with this key to registerPosition.
        listVideoParam.add(new DefaultADSlotIds(AdUtil.rewardPosition, 3, videoParams));
        DefaultADStrategy strategy = new DefaultADStrategy();
        ADApi.getApi().setDefaultADConfig(strategy, listVideoParam);

        //注册banner
        ArrayList<Param> bannerParams = new ArrayList<>();
        Param bannerParam = new Param("YOUR_APP_ID", "", "bytedance");
        bannerParam.setBannerId("945428648");
        bannerParam.setBannerPosition(new Position(ADConstant.AD_BANNER_LOCATION_BOTTOM));
        bannerParams.add(bannerParam);
        ADApi.getApi().addParams(bannerParams);
    }

    //快手
    private static void setKsDefaultAd() {
        List<Param> videoParams = new ArrayList<>();
        Param rewardVideoParam = new Param("YOUR_APP_ID", "", "bytedance");
        rewardVideoParam.setRewardVideoId("945419901");
        videoParams.add(rewardVideoParam);
        List<DefaultADSlotIds> listVideoParam = new ArrayList<>();
        listVideoParam.add(new DefaultADSlotIds(AdUtil.rewardPosition, 3, videoParams));
        DefaultADStrategy strategy = new DefaultADStrategy();
        ADApi.getApi().setDefaultADConfig(strategy, listVideoParam);

        //注册banner
        ArrayList<Param> bannerParams = new ArrayList<>();
        Param bannerParam = new Param("YOUR_APP_ID", "", "bytedance");
        bannerParam.setBannerId("945428648");
        bannerParam.setBannerPosition(new Position(ADConstant.AD_BANNER_LOCATION_BOTTOM));
        bannerParams.add(bannerParam);
        ADApi.getApi().addParams(bannerParams);
    }
}
