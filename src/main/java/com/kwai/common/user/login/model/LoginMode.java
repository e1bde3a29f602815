/*
 * Maps each login mode to a numeric value and a channel string used to match a mode against a
 * channel name. Several modes share a channel: Visitor, Kwai and KwaiWeb all use "ks". Lookups by
 * channel therefore return the first mode in declaration order. isSameChannel compares modes by
 * channel string, not by enum identity.
 */
package com.kwai.common.user.login.model;

import android.text.TextUtils;

import java.util.List;

public enum LoginMode {
    Visitor(0, "ks"),
    Kwai(201, "ks"),
    KwaiWeb(202, "ks"),
    XiaoMi(301, "xiaomi"),
    QiHoo360(401, "360"),
    Baidu(501, "baidu"),
    YYBAO(601, "ysdk"),
    HUAWEI(701, "huawei"),
    OPPO(801, "oppo"),
    VIVO(901, "vivo"),
    LENOVO(1001, "lenovo"),
    Amigo(1101, "amigo"),
    MeiZu(1201, "meizu"),
    Coopad(1301, "coolpad"),
    Nubia(1401, "nubia"),
    Samsung(1501, "samsung"),
    M4399(1601, "4399"),
    UC(1701, "uc"),
    AnZhi(1801, "anzhi"),
    Dangle(1901, "dangle"),
    Bili(2001, "bili"),
    Douyu(2101, "douyu"),
    Guopan(2201, "guopan"),
    PengYouWan(2301, "pengyouwan"),
    PPS(2401, "pps"),
    Ifeng(2501, "ifeng"),
    TouTiao(2601, "toutiao"),
    YueWen(2701, "yuewen"),
    Letv(2801, "letv");

    int value;
    String channel;

    LoginMode(int value, String channel) {
        this.value = value;
        this.channel = channel;
    }

    /**
     * Scans modes in declaration order and returns the first match: "ks" gives Visitor, not Kwai,
     * and an unknown, null or empty name gives null.
     */
    public static LoginMode channelOf(String channel) {
        LoginMode[] channels = values();
        if (channels != null && channels.length > 0) {
            for (LoginMode mode : channels) {
                if (mode.isChannel(channel)) {
                    return mode;
                }
            }
        }
        return null;
    }

    /**
     * A null list or one with fewer than two entries counts as the same channel; otherwise each
     * entry is compared with the first by channel string, so [Kwai, KwaiWeb] is true and [Kwai,
     * XiaoMi] is false.
     */
    public static boolean isSameChannel(List<LoginMode> channels) {
        boolean sameChannel = true;
        if (null != channels && channels.size() > 1) {
            String firstChannel = channels.get(0).channel;
            for (int i = 1; i < channels.size(); i++) {
                if (!firstChannel.equals(channels.get(i).channel)) {
                    sameChannel = false;
                    break;
                }
            }
            return sameChannel;
        }
        return sameChannel;
    }

    public String getChannel() {
        return channel;
    }

    public int getValue() {
        return value;
    }

    public boolean isChannel(String channel) {
        // The match is an exact, case-sensitive string comparison, and a null or empty argument
        // never matches.
        return !TextUtils.isEmpty(channel) && channel.equals(this.channel);
    }
}
