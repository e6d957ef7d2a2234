package com.belnotra.sysdk.http.gson.app;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * 应用版用到的Gson转换
 */
public class AppConverterFactory extends Converter.Factory {
	/**
	 * Uses a Gson with default settings. Pass a configured one to create(Gson) for custom
	 * adapters.
	 */
	public static AppConverterFactory create() {
		return create(new Gson());
	}

	/**
	 * Create an instance using {@code gson} for conversion. Encoding to JSON and
	 * decoding from JSON (when no charset is specified by a header) will use
	 * UTF-8.
	 */
	public static AppConverterFactory create(Gson gson) {
		return new AppConverterFactory(gson);
	}

	public final Gson gson;

	/**
	 * Rejecting null here makes a missing Gson fail when the factory is built, not on the first
	 * call.
	 */
	public AppConverterFactory(Gson gson) {
		if (gson == null)
			throw new NullPointerException("gson == null");
		this.gson = gson;
	}

	@Override
	public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
		// Accepts every type whatever its annotations, so Retrofit never falls through to a
		// converter factory registered after this one.
		TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
		return new AppGsonResponseBodyConverter<>(gson, adapter);
	}

	@Override
	public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
			Annotation[] methodAnnotations, Retrofit retrofit) {
		TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
		return new AppGsonRequestBodyConverter<>(gson, adapter);
	}
}
