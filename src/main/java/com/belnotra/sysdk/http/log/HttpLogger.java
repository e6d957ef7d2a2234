package com.belnotra.sysdk.http.log;

import java.util.logging.Logger;

public class HttpLogger {
    public HttpLogger() {
        throw new UnsupportedOperationException();
    }

    public static void log(int level, String tag, String message) {
        Logger logger = Logger.getLogger(tag);
        logger.log(level == 4 ? java.util.logging.Level.INFO : java.util.logging.Level.WARNING, message);
    }
}
