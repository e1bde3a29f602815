/*
 * Exercises the config manager with no server reachable, and the exposure-limit manager against
 * the app's shared preferences. The first test points the ad host system property at an address
 * nothing answers on, so server requests fail and the defaults given to setDefaultADConfig are
 * what the manager returns; the property is cleared at the end. The second test seeds the
 * preference file with an earlier day's count to show that such counts are not carried into today.
 */
package com.kwai.allin.ad.config;

import android.content.Context;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.config.model.ADConfigV2;
import com.kwai.allin.ad.config.model.ADDriftV2;
import com.kwai.allin.ad.config.model.ChannelSlotIdConfigV2;
import com.kwai.allin.ad.config.model.DefaultADSlotIds;
import com.kwai.allin.ad.config.model.DefaultADStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The game's default config standing in for missing server answers, and the exposure limit per day
 * and interval.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {

    private static Param param(String appId, String channel, String rewardId) {
        Param param = new Param(appId, channel);
        param.setRewardVideoId(rewardId);
        return param;
    }

    @Test
    public void gameDefaultsStandInForMissingServerAnswers() {
        System.setProperty("ks.ad.host", "http://127.0.0.1:1");
        DefaultADStrategy strategy = new DefaultADStrategy();
        strategy.adShowStrategy = ADConfigV2.AD_SHOW_STRATEGY_PLAY_ORDER;
        strategy.localVideoLimit = 3;
        // There are three entries: a named position with two params, an entry with an empty
        // position name, and a position with no params.
        ADApi.getApi().setDefaultADConfig(strategy, Arrays.asList(
                new DefaultADSlotIds("pos", 3, Arrays.asList(param("v1", "vivo", "r1"), param("", "kwai", "r2"))),
                new DefaultADSlotIds("", 3, Collections.singletonList(param("x1", "gdt", "r3"))),
                new DefaultADSlotIds("empty", 3, Collections.<Param>emptyList())));

        ADConfigV2 config = ADConfigManagerV2.getInstance().getChannelConfig();
        assertEquals(ADConfigV2.AD_SHOW_STRATEGY_PLAY_ORDER, config.getADShowStrategy());
        assertEquals(3, config.getLocalVideoLimit());
        // Only one channel key ends up in the map: neither the param with an empty app id nor the
        // one under the empty position name adds a channel.
        assertEquals(Collections.singleton("vivo"), config.getChannelConfigV2().keySet());
        assertEquals("v1", config.getChannelConfigV2().get("vivo").getAppId());

        ADDriftV2 drift = ADConfigManagerV2.getInstance().getADDriftV2("pos", 0);
        assertFalse(drift.isServerSuccess());
        List<ChannelSlotIdConfigV2> slots = drift.getConfigs().get(3);
        assertEquals(2, slots.size());
        // The slots keep the order in which the params were given, each carrying its channel's
        // numeric id.
        assertEquals(7, slots.get(0).getChannelId());
        assertEquals("r1", slots.get(0).getSlotId());
        assertEquals(2, slots.get(1).getChannelId());
        assertEquals("r2", slots.get(1).getSlotId());
        // A position whose defaults hold no params gets no drift at all: the result is null, not
        // an empty config.
        assertNull(ADConfigManagerV2.getInstance().getADDriftV2("empty", 0));
        System.clearProperty("ks.ad.host");
    }

    @Test
    public void exposuresCountPerDayAndSpaceByTheInterval() {
        Context context = RuntimeEnvironment.getApplication();
        // what an earlier day left behind
        context.getSharedPreferences("ks_ad_exposed_sp", Context.MODE_PRIVATE).edit()
                .putString("save_date", "2000-01-01").putInt("3", 5).commit();
        ADExposeLimitManager limits = ADExposeLimitManager.getInstance();
        // Position type 3 may be shown twice a day, at least 60000 ms apart.
        limits.setAdConfigExposeLimit(3, 2);
        limits.setAdConfigInterval(3, 60000);
        assertFalse(limits.isReachExposureLimit(3));
        assertFalse(limits.isInIntervalRange(3));

        // The first exposure starts the interval but stays under the limit; the second one reaches
        // the limit.
        limits.addAdExposedNum(3);
        assertFalse(limits.isReachExposureLimit(3));
        assertTrue(limits.isInIntervalRange(3));
        limits.addAdExposedNum(3);
        assertTrue(limits.isReachExposureLimit(3));
        // Limits are kept per type, and type 1 has none set.
        assertFalse(limits.isReachExposureLimit(1));
        // The stored count restarted for today, so two exposures leave 2, and save_date moved to
        // today's date.
        assertEquals(2, context.getSharedPreferences("ks_ad_exposed_sp", Context.MODE_PRIVATE).getInt("3", 0));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                context.getSharedPreferences("ks_ad_exposed_sp", Context.MODE_PRIVATE).getString("save_date", ""));

        // 0 is no limit and no interval
        limits.setAdConfigExposeLimit(3, 0);
        limits.setAdConfigInterval(3, 0);
        assertFalse(limits.isReachExposureLimit(3));
        assertFalse(limits.isInIntervalRange(3));
    }
}
