package com.belnotra.sysdk.http.gson.app;

import a.a.a.q;
import a.a.a.v.c_2;

import b.a0;
import b.c0;
import b.u;

import c.f;

import d.e;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * 应用版用到的Gson请求转换类
 */
public class AppGsonRequestBodyConverterEr<T> implements e<T, c0> {
	public static final u MEDIA_TYPE = u.a("application/json; charset=UTF-8");
	public static final Charset UTF_8 = Charset.forName("UTF-8");

	public final a.a.a.e gson;
	public final q<T> adapter;

	public AppGsonRequestBodyConverterEr(a.a.a.e gson, q<T> adapter) {
		this.gson = gson;
		this.adapter = adapter;
	}

	@Override
	public c0 convert(T value) throws IOException {
		f buffer = new f();
		OutputStreamWriter writer = new OutputStreamWriter(new c.e(buffer), UTF_8);
		c_2 jsonWriter = gson.a(writer);
		adapter.a(jsonWriter, value);
		jsonWriter.close();
		return new a0(MEDIA_TYPE, buffer.n());
	}
}
