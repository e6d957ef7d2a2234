package com.belnotra.sysdk.http.gson;

import a.a.a.q;
import a.a.a.u.a_2;

import b.c0;
import b.e0;

import d.e;
import d.o;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * 使用Gson转换
 */
public class BaseConverterFactory extends e.a_2 {
	public static BaseConverterFactory create() {
		return create(new a.a.a.e());
	}

	/**
	 * Create an instance using {@code gson} for conversion. Encoding to JSON and
	 * decoding from JSON (when no charset is specified by a header) will use
	 * UTF-8.
	 */
	public static BaseConverterFactory create(a.a.a.e gson) {
		return new BaseConverterFactory(gson);
	}

	public final a.a.a.e gson;

	public BaseConverterFactory(a.a.a.e gson) {
		if (gson == null)
			throw new NullPointerException("gson == null");
		this.gson = gson;
	}

	@Override
	public e<e0, ?> responseBodyConverter(Type type, Annotation[] annotations, o retrofit) {
		q<?> adapter = gson.a(new a_2(type));
		return new GsonResponseBodyConverterEr<>(gson, adapter);
	}

	@Override
	public e<?, c0> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
			Annotation[] methodAnnotations, o retrofit) {
		q<?> adapter = gson.a(new a_2(type));
		return new GsonRequestBodyConverterEr<>(gson, adapter);
	}
}
