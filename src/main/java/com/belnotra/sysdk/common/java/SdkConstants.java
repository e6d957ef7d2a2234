/*
 * Holds SDK-wide values: fixed version strings plus mutable settings (URLs, screen type, client
 * key, app ID). Its helpers pass the Activity currently held by ContextProvider to the channel and
 * screen utilities.
 */
package com.belnotra.sysdk.common.java;

import com.belnotra.sysdk.common.constant.ScreenType;
import com.belnotra.sysdk.utils.ChannelUtils;
import com.belnotra.sysdk.utils.ScreenUtils;

/**
 * SDK常量
 */

public class SdkConstants {

    public static final String SDK_VERSION = "5.0";

    public static final String SYSTEM = "1";

    public static final String SDK_VERSION_CODE = "6";

    public static String PAY_CENTER_URL = "";

    public static String PAY_QUERY_URL = "";

    public static int SCREEN_TYPE = ScreenType.LANDSCAPE;
    public static String CLIENT_KEY;

    public static String APP_ID;

    public static String getChannelId() {
        return ChannelUtils.getChannel(ContextProvider.context);
    }

    /**
     * Returns the shorter screen side whatever the orientation, e.g. 1920x1080 gives 1080.
     */
    public static int getScreenWith() {
        return Math.min(ScreenUtils.getScreenWidth(ContextProvider.context),
                ScreenUtils.getScreenHeight(ContextProvider.context));
    }

    /**
     * Returns the longer side, so 1080x1920 gives 1920.
     */
    public static int getScreenHeight() {
        return Math.max(ScreenUtils.getScreenWidth(ContextProvider.context),
                ScreenUtils.getScreenHeight(ContextProvider.context));
    }

}
