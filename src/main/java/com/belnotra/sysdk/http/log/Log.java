package com.belnotra.sysdk.http.log;

import b.h0.i.f;

public interface Log {
    /** Log output to the appropriate log destination. */
    void log(int level, String tag, String message);

    Log DEFAULT = new Log() {
        @Override
        public void log(int level, String tag, String message) {
            f.a.a(level, message, null);
        }
    };
}
