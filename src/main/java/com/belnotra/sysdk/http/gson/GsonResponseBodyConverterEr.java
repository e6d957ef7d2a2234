package com.belnotra.sysdk.http.gson;

import a.a.a.q;

import android.text.TextUtils;

import b.e0;
import b.h0.c_2;
import b.u;

import com.belnotra.sysdk.http.exception.CodeErrorException;
import com.belnotra.sysdk.utils.LogUtils;

import d.e;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用Gson转换返回体
 */
public class GsonResponseBodyConverterEr<T> implements e<e0, T> {
    public final a.a.a.e gson;
    public final q<T> adapter;

    public GsonResponseBodyConverterEr(a.a.a.e gson,q<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(e0 value) throws IOException {
        try {
            String respStr = value.l();
            LogUtils.i("ResponseBody:" + respStr);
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
            u contentType = value.i();
            Charset charset = contentType != null ? contentType.a(c_2.i_2) : c_2.i_2;
            ByteArrayInputStream bais = new ByteArrayInputStream(respStr.getBytes());
            a.a.a.v.a_2 jsonReader = new a.a.a.v.a_2(new InputStreamReader(bais, charset));
            // lenient setting taken from the Gson instance
            jsonReader.b = gson.i;
            String code = jsonObject.optString("status");
            if (TextUtils.equals(code, "1")) {
                return adapter.a(jsonReader);
            }
            value.close();
            throw new CodeErrorException(code, message);
        } finally {
            value.close();
        }
    }
}
