/*
 * Supplies the OkHttp interceptors that ApiAdapter installs to make the feed cache usable offline.
 * The offline interceptor asks for cached data only when there is no connection. The online
 * interceptor rewrites responses whose Cache-Control would keep them out of the cache or force
 * revalidation. The logging interceptor is built with level NONE.
 */
package com.priraro.newton.common.api.rest;

import android.content.Context;

import com.priraro.newton.common.utils.LogUtils;
import com.priraro.newton.common.utils.NetworkUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public final class FeedInterceptor  {

    private static final String TAG = FeedInterceptor.class.getSimpleName();

    public static Interceptor getOnlineInterceptor(final Context context) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());

                String header = originalResponse.header("Cache-Control");
                LogUtils.LOGD(TAG, "ONLINE Header: " + header);

                // Only while connected, and only when the header is missing or contains one of the
                // listed directives, is it replaced by public; e.g. max-age=0 becomes public,
                // while max-age=600 passes through unchanged.
                if (NetworkUtils.isConnected(context) && (header == null || header.contains("no-store") || header.contains("must-revalidate") || header.contains("no-cache") || header.contains("max-age=0"))) {
                    LogUtils.LOGD(TAG, "Returning fresh response");
                    return originalResponse.newBuilder()
                            .header("Cache-Control", "public")
                            .build();
                }

                LogUtils.LOGD(TAG, "Returning old response");
                return originalResponse;
            }
        };
    }


    public static Interceptor getOfflineInterceptor(final Context context) {
        Interceptor offlineInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                // Offline, the request may only be served from cache and accepts entries up to
                // 60*60*24*28 = 2,419,200 seconds, which is 28 days, past their freshness; online
                // requests pass through unchanged.
                if (!NetworkUtils.isConnected(context)) {
                    request = request.newBuilder()
                            .header("Cache-Control", "public, only-if-cached, max-stale=" + 60*60*24*28)
                            .build();
                }
                String header = request.header("Cache-Control");
                LogUtils.LOGD(TAG, "OFFLINE Header: " + header);

                return chain.proceed(request);
            }
        };

        return offlineInterceptor;
    }

    public static HttpLoggingInterceptor getLogginInterceptor() {
        return new HttpLoggingInterceptor().setLevel(FeedInterceptor.getLevel("NONE"));
    }

    /**
     * Matching is exact and case-sensitive, so any other string, such as basic, maps to NONE.
     */
    public static HttpLoggingInterceptor.Level getLevel(String level) {
        if (level.equals("BASIC")) {
            return HttpLoggingInterceptor.Level.BASIC;
        } else if (level.equals("HEADERS")) {
            return HttpLoggingInterceptor.Level.HEADERS;
        } else if (level.equals("BODY")) {
            return HttpLoggingInterceptor.Level.BODY;
        }
        return HttpLoggingInterceptor.Level.NONE;
    }

}
