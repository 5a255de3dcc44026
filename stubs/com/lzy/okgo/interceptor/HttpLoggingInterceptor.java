// Stand-in for OkGo 3.0.4's logging interceptor (com.lzy.okgo.interceptor.HttpLoggingInterceptor): an
// OkHttp interceptor that writes requests and answers to the project's app.log.Logger.
package com.lzy.okgo.interceptor;

import java.io.IOException;

import app.log.Logger;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

public class HttpLoggingInterceptor implements Interceptor {
    private static final long MAX_BODY_LOG = 64 * 1024;

    public enum Level { NONE, BASIC, HEADERS, BODY }

    private final String tag;
    private volatile Level printLevel = Level.NONE;
    private volatile java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        this.tag = tag;
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    /** The log level the lines are written at. */
    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Level level = printLevel;
        if (level == Level.NONE) return chain.proceed(request);
        boolean logHeaders = level == Level.HEADERS || level == Level.BODY;
        boolean logBody = level == Level.BODY;

        log("--> " + request.method() + " " + request.url());
        if (logHeaders) log(request.headers().toString());
        // Any body but a multipart one is logged as text here, whereas OkGo logs a request body
        // only when its type is plain text.
        if (logBody && request.body() != null && !(request.body() instanceof MultipartBody)) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            log(buffer.readUtf8());
        }

        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = (System.nanoTime() - start) / 1_000_000;
        log("<-- " + response.code() + " " + response.message() + " " + response.request().url() + " (" + tookMs + "ms)");
        if (logHeaders) log(response.headers().toString());
        if (logBody && response.body() != null && isText(response.body().contentType())) {
            log(response.peekBody(MAX_BODY_LOG).string());
        }
        return response;
    }

    private static boolean isText(MediaType type) {
        return type != null && ("text".equals(type.type()) || type.subtype().contains("json") || type.subtype().contains("xml")
                || type.subtype().contains("x-www-form-urlencoded"));
    }

    /**
     * Lines go to app.log.Logger at the level colorLevel maps to, whereas OkGo's interceptor
     * writes them to a java.util.logging Logger named by the tag.
     */
    private void log(String message) {
        int level = colorLevel.intValue();
        if (level >= java.util.logging.Level.SEVERE.intValue()) {
            Logger.errorWithTag(tag, message);
        } else if (level >= java.util.logging.Level.WARNING.intValue()) {
            Logger.warnWithTag(tag, message);
        } else if (level >= java.util.logging.Level.INFO.intValue()) {
            Logger.infoWithTag(tag, message);
        } else if (level >= java.util.logging.Level.FINE.intValue()) {
            Logger.debugWithTag(tag, message);
        } else {
            Logger.verboseWithTag(tag, message);
        }
    }
}
