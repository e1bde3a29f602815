/*
 * Checks how the channel id table and the models built from server JSON answers read their input:
 * what a round trip of ids gives, which defaults survive missing, zero or malformed fields, and
 * which answers are treated as refused so that their data is dropped. Each test builds its model
 * straight from a JSONObject literal, so no session or network is involved.
 */
package com.kwai.allin.ad.config.model;

import com.kwai.allin.ad.ADConstant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 30 (part): the channel ids of ADConstant and the config models read from server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigModelsTest {

    @Test
    public void channelIdsAndNamesMapBothWays() {
        // Ids 2 through 12 must survive a round trip through their names, so a change to either
        // mapping within this range fails here.
        for (int id = 2; id <= 12; id++) {
            assertEquals(id, ADConstant.mapToChannelId(ADConstant.parseChannel(id)));
        }
        assertEquals("vivo", ADConstant.parseChannel(7));
        // Ids outside the table, here 13 and the app key constant, give an empty name rather than
        // null.
        assertEquals("", ADConstant.parseChannel(13));
        assertEquals("", ADConstant.parseChannel(ADConstant.AD_APP_KEY));
        // A capitalised form of the id-7 name maps to 0, and so does the guaranteed-channel
        // constant.
        assertEquals(0, ADConstant.mapToChannelId("Vivo"));
        assertEquals(0, ADConstant.mapToChannelId(ADConstant.AD_CHANNEL_GUARANTEED));
    }

    @Test
    public void channelConfigKeepsDefaultsForMissingOrZeroFields() throws Exception {
        // The answer mixes good and bad entries: a zero no-internet strategy, a string flag in the
        // cache-clear map, a bare number in the channel list and an entry with an empty app id.
        ADConfigV2 config = new ADConfigV2(new JSONObject("{\"result\":1,\"show_strategy\":2,\"no_internet_strategy\":0,"
                + "\"sdk_clear_exp_cache\":{\"7\":true,\"4\":\"yes\"},"
                + "\"channel_config\":[{\"ad_sdk\":7,\"app_id\":\"a7\"},5,{\"ad_sdk\":2,\"app_id\":\"\"}]}"));
        // show_strategy 2 is expected to give play order, while the zero no-internet strategy and
        // the absent local video limit leave their defaults.
        assertEquals(ADConfigV2.AD_SHOW_STRATEGY_PLAY_ORDER, config.getADShowStrategy());
        assertEquals(ADConfigV2.NO_INTERNET_STRATEGY_PLAY_LOCAL, config.getNoInternetStrategy());
        assertEquals(ADConfigV2.DEFAULT_LOCAL_VIDEO_LIMIT, config.getLocalVideoLimit());
        // Only a boolean true counts, so the string value under key 4 reads as false.
        assertTrue(config.isClearExpCacheAD(7));
        assertFalse(config.isClearExpCacheAD(4));
        // The bare number 5 is skipped, so two of the three entries become channel configs, and
        // the entry with the empty app id is still one of them.
        assertEquals(2, config.getChannelConfigV2s().size());
        assertEquals("a7", config.getChannelConfigV2().get("vivo").getAppId());
        assertTrue(config.hasSetAppID());

        // With result code 100110 the same kinds of fields are not applied: the show strategy
        // stays at play-first, the channel map is null and no app id counts as set.
        ADConfigV2 refused = new ADConfigV2(new JSONObject("{\"result\":100110,\"show_strategy\":2,"
                + "\"channel_config\":[{\"ad_sdk\":7,\"app_id\":\"a7\"}]}"));
        assertEquals(ADConfigV2.AD_SHOW_STRATEGY_ALWAYS_PLAY_FIRST, refused.getADShowStrategy());
        assertNull(refused.getChannelConfigV2());
        assertFalse(refused.hasSetAppID());
    }

    @Test
    public void driftKeepsTheSlotListsOfNumericTypes() throws Exception {
        // Keys of ad_drift are ad types: the non-numeric key x is dropped, the empty list under 0
        // leaves no entry, and within type 3 the string element is skipped while an entry without
        // ad_sdk is kept with channel id 0.
        ADDriftV2 drift = new ADDriftV2(new JSONObject("{\"result\":1,\"ad_drift\":{"
                + "\"x\":[{\"ad_sdk\":7,\"slot_id\":\"s0\"}],"
                + "\"3\":[{\"ad_sdk\":7,\"slot_id\":\"s1\"},\"bad\",{\"slot_id\":\"s2\"}],"
                + "\"0\":[]}}"));
        assertEquals(1, drift.getConfigs().size());
        List<ChannelSlotIdConfigV2> slots = drift.getConfigs().get(3);
        assertEquals(2, slots.size());
        assertEquals(7, slots.get(0).getChannelId());
        assertEquals("s1", slots.get(0).getSlotId());
        assertEquals(0, slots.get(1).getChannelId());
        assertEquals("s2", slots.get(1).getSlotId());
        assertFalse(drift.isServerSuccess());

        // A refused result code leaves the map empty rather than null, while getSlotIds on an
        // empty array gives null.
        assertTrue(new ADDriftV2(new JSONObject("{\"result\":100112,\"ad_drift\":{\"3\":[{\"slot_id\":\"s\"}]}}"))
                .getConfigs().isEmpty());
        assertNull(ChannelSlotIdConfigV2.getSlotIds(new JSONArray()));
    }

    @Test
    public void localAdsAreReadFromASuccessfulAnswerOnly() throws Exception {
        // The string element is skipped, but the empty object still yields an ad, with an empty
        // name and resource type 0, so two ads result.
        List<LocalADConfig> ads = LocalADConfig.getLocalADConfigs(new JSONObject("{\"result\":1,\"data\":["
                + "{\"app_id\":\"g1\",\"act_id\":\"a1\",\"res_type\":2,\"res_url\":\"http://x/v.mp4\"},\"bad\",{}]}"));
        assertEquals(2, ads.size());
        assertEquals("g1", ads.get(0).getAppId());
        assertEquals(2, ads.get(0).getResType());
        assertEquals("http://x/v.mp4", ads.get(0).getResUrl());
        assertEquals("", ads.get(1).getName());
        assertEquals(0, ads.get(1).getResType());

        // A successful answer without data gives an empty list and a refused one gives null, so
        // callers must tell the two apart.
        assertTrue(LocalADConfig.getLocalADConfigs(new JSONObject("{\"result\":1}")).isEmpty());
        assertNull(LocalADConfig.getLocalADConfigs(new JSONObject("{\"result\":100111,\"data\":[{}]}")));
    }
}
