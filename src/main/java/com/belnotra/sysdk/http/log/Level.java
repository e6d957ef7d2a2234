/*
 * Lists logging detail levels, from NONE through BASIC and HEADERS to BODY.
 */
package com.belnotra.sysdk.http.log;

public enum Level {
    NONE,

    BASIC,

    HEADERS,

    BODY
}
