/*
 * Defines a destination for log messages, and DEFAULT sends each message to OkHttp's Platform
 * logger.
 */
package com.belnotra.sysdk.http.log;

import okhttp3.internal.platform.Platform;

public interface Log {
    /** Log output to the appropriate log destination. */
    void log(int level, String tag, String message);

    Log DEFAULT = new Log() {
        @Override
        public void log(int level, String tag, String message) {
            // The tag is dropped, so only the level and message reach the platform, and no
            // throwable is passed.
            Platform.get().log(level, message, null);
        }
    };
}
