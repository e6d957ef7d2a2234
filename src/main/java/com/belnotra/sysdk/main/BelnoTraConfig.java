/*
 * Holds the SDK settings (app id, client key, logging switch and screen type) and builds them
 * through a chained Builder. create() returns a new Builder. Each setter returns that same Builder
 * so calls can chain, and build() copies the Builder's current values into a new config.
 */
package com.belnotra.sysdk.main;

public class BelnoTraConfig {
    public String appId;
    public String clientKey;

    public boolean logEnable;

    public int screenType;

    /**
     * Values are copied once, so later setter calls on the Builder do not change a config that is
     * already built. The public fields here can still be reassigned directly.
     */
    private BelnoTraConfig(Builder builder) {
        appId = builder.appId;
        clientKey = builder.clientKey;
        logEnable = builder.logEnable;
        screenType = builder.screenType;
    }

    public static Builder create() {
        return new Builder();
    }

    public String getAppId() {
        return appId;
    }

    public String getClientKey() {
        return clientKey;
    }

    public int getScreenType() {
        return screenType;
    }

    public boolean isLogEnable() {
        return logEnable;
    }

    /**
     * 构建Builder对象
     */
    public static class Builder {
        public String appId;
        public String clientKey;
        public boolean logEnable;
        /**
         * Any field left unset keeps the Java default: null for the strings, false for logEnable
         * and 0 for screenType.
         */
        public int screenType;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setClientKey(String clientKey) {
            this.clientKey = clientKey;
            return this;
        }

        public Builder setLogEnable(boolean isDebug) {
            this.logEnable = isDebug;
            return this;
        }

        public Builder setScreenType(int screenType) {
            this.screenType = screenType;
            return this;
        }

        public BelnoTraConfig build() {
            return new BelnoTraConfig(this);
        }
    }
}
