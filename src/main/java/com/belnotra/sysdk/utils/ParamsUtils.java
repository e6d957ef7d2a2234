/*
 * Signs request parameters by joining entries as key=value with &, appending the client key and
 * taking the MD5.
 */
package com.belnotra.sysdk.utils;

import com.belnotra.sysdk.common.java.SdkConstants;

import java.util.Map;

/**
 * 请求参数签名：k1=v1&k2=v2...拼接CLIENT_KEY后取MD5
 */
public class ParamsUtils {

    public static String getSign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // Entries follow the map's iteration order, so the signature depends on that order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        sb.append(SdkConstants.CLIENT_KEY);
        return MD5Util.md5(sb.toString());
    }
}
