/*
 * Forwards log lines to java.util.logging under a logger named by the tag, mapping OkHttp's INFO
 * level to INFO and every other level to WARNING.
 */
package com.belnotra.sysdk.http.log;

import java.util.logging.Logger;

import okhttp3.internal.platform.Platform;

public class HttpLogger {
    public HttpLogger() {
        throw new UnsupportedOperationException();
    }

    public static void log(int level, String tag, String message) {
        Logger logger = Logger.getLogger(tag);
        logger.log(level == Platform.INFO ? java.util.logging.Level.INFO : java.util.logging.Level.WARNING, message);
    }
}
