/*
 * Converts a response body into T for the app variant, succeeding only when status equals the app
 * success constant from Config. The body text is read once and parsed with org.json for status and
 * msg. It is then re-encoded so the TypeAdapter parses the whole envelope from its start. Text
 * that is not a JSON object becomes a CodeErrorException with code -1, and any other status is
 * thrown with its msg.
 */
package com.belnotra.sysdk.http.gson.app;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import android.text.TextUtils;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import com.belnotra.sysdk.common.Config;
import com.belnotra.sysdk.http.exception.CodeErrorException;

import retrofit2.Converter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用版用到的Gson转换返回类
 * @Title:AppGsonResponseBodyConverter
 */
public class AppGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    public final Gson gson;
    public final TypeAdapter<T> adapter;

    public AppGsonResponseBodyConverter(Gson gson,TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
        	// The body can only be consumed once, so this string is the single source for both
        	// parses below.
        	String respStr = value.string();
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(respStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject == null) {
                throw new CodeErrorException("-1", "数据出错，请稍候再试");
            }
            String message = jsonObject.optString("msg");
            MediaType contentType = value.contentType();
            // The charset from the Content-Type header is used when present, UTF-8 otherwise.
            Charset charset = contentType != null ? contentType.charset(Util.UTF_8) : Util.UTF_8;
            ByteArrayInputStream bais = new ByteArrayInputStream(respStr.getBytes(charset));
            // lenient setting taken from the Gson instance
            JsonReader jsonReader = gson.newJsonReader(new InputStreamReader(bais, charset));
            // A missing status reads as an empty string and is treated as a failure.
            String code = jsonObject.optString("status");
            if (TextUtils.equals(code, Config.APP_CODE_HTTP_RESPONSE_SUCCESS)) {
                return adapter.read(jsonReader);
            }
            value.close();
            throw new CodeErrorException(code, message);
        } finally {
            value.close();
        }
    }
}
