/*
 * Logs each HTTP exchange in the OkHttp chain at a detail chosen by a Builder: the request line
 * before the call proceeds, then the status line with elapsed time after it returns. HEADERS adds
 * headers on both sides, and BODY also adds the request body and up to 1 MiB of the response body.
 * The interceptor keeps its Builder and reads every setting from it on each call.
 */
package com.belnotra.sysdk.http.log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.platform.Platform;
import okio.Buffer;

/**
 * 请求日志拦截器，按Level打印请求和响应
 */
public class LoggingInterceptor implements Interceptor {

    /**
     * Cap for the peeked response body: 1024 * 1024 = 1,048,576 bytes.
     */
    private static final long MAX_BODY_LENGTH = 1024 * 1024L;

    private final Builder builder;

    private LoggingInterceptor(Builder builder) {
        this.builder = builder;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // isLoggable defaults to false, so nothing is logged until loggable(true) is set, and the
        // request then passes through untouched.
        if (!builder.isLoggable || builder.level == Level.NONE) {
            return chain.proceed(request);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("--> ").append(request.method()).append(' ').append(request.url());
        if (builder.level == Level.HEADERS || builder.level == Level.BODY) {
            sb.append('\n').append(request.headers());
        }
        RequestBody requestBody = request.body();
        if (builder.level == Level.BODY && requestBody != null) {
            Buffer buffer = new Buffer();
            // Copies the request body into an in-memory buffer so it can be read back as UTF-8
            // text for the log.
            requestBody.writeTo(buffer);
            sb.append('\n').append(buffer.readUtf8());
        }
        Log.DEFAULT.log(builder.type, builder.requestTag, sb.toString());

        // The timing wraps only chain.proceed, so it covers the network call and any interceptors
        // after this one.
        long start = System.currentTimeMillis();
        Response response = chain.proceed(request);
        sb = new StringBuilder();
        sb.append("<-- ").append(response.code()).append(' ').append(response.message()).append(' ')
                .append(response.request().url()).append(" (").append(System.currentTimeMillis() - start).append("ms)");
        if (builder.level == Level.HEADERS || builder.level == Level.BODY) {
            sb.append('\n').append(response.headers());
        }
        if (builder.level == Level.BODY && response.body() != null) {
            // peekBody copies the bytes without consuming the body, so the caller can still read
            // the full response.
            sb.append('\n').append(response.peekBody(MAX_BODY_LENGTH).string());
        }
        Log.DEFAULT.log(builder.type, builder.responseTag, sb.toString());
        return response;
    }

    public static class Builder {
        private boolean isLoggable;
        private Level level = Level.BASIC;
        private int type = Platform.INFO;
        private String requestTag = "Request";
        private String responseTag = "Response";

        public Builder loggable(boolean isLoggable) {
            this.isLoggable = isLoggable;
            return this;
        }

        public Builder setLevel(Level level) {
            this.level = level;
            return this;
        }

        /**
         * 日志级别，如android.util.Log.INFO
         */
        public Builder log(int type) {
            this.type = type;
            return this;
        }

        public Builder request(String tag) {
            this.requestTag = tag;
            return this;
        }

        public Builder response(String tag) {
            this.responseTag = tag;
            return this;
        }

        public LoggingInterceptor build() {
            return new LoggingInterceptor(this);
        }
    }
}
