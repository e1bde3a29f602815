package com.kwai.common.internal.config;

import com.kwai.common.GlobalData;

/**
 * The SDK's app settings, read from the SDK properties each time they are asked for.
 */
public class CommonConfig {

    private static final String KEY_APP_ID = "app_id";

    private static final CommonConfig INSTANCE = new CommonConfig();

    private CommonConfig() {
    }

    public static CommonConfig getInstance() {
        return INSTANCE;
    }

    /** The game's app id at the SDK server; "" when the properties name none. */
    public String getAppId() {
        return GlobalData.getProperties().getProperty(KEY_APP_ID, "");
    }
}
