/*
 * Builds the Retrofit instance behind FeedService. Gson is given custom deserializers for media
 * objects, series and episodes. HTTP goes through an OkHttp client with a disk cache and the
 * interceptors from FeedInterceptor. ApiServices constructs this once per initialize call and
 * keeps only the service it returns.
 */
package com.priraro.newton.common.api.rest;

import android.content.Context;
import android.util.Log;

import com.priraro.newton.common.api.rest.deserializer.EpisodeDeserializer;
import com.priraro.newton.common.api.rest.deserializer.MediaDeserializer;
import com.priraro.newton.common.api.rest.deserializer.SeriesDeserializer;
import com.priraro.newton.common.model.Episode;
import com.priraro.newton.common.model.MediaObject;
import com.priraro.newton.common.model.Series;
import com.google.gson.GsonBuilder;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

final class ApiAdapter {

    private static final String TAG = ApiAdapter.class.getSimpleName();

    private Retrofit retrofit;

    ApiAdapter(String baseUrl, Context context) {
        OkHttpClient client = createCacheClient(context);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(MediaObject.class, new MediaDeserializer());
        gsonBuilder.registerTypeAdapter(Series.class, new SeriesDeserializer());
        gsonBuilder.registerTypeAdapter(Episode.class, new EpisodeDeserializer());

        // baseUrl resolves every relative endpoint in FeedService, and Retrofit rejects a base URL
        // whose path does not end in a slash.
        this.retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(
                        GsonConverterFactory.create(gsonBuilder.create())
                )
                .client(client)
                .build();
    }

    FeedService getFeedService() {
        // Each call creates a new proxy bound to the same Retrofit instance and client.
        return retrofit.create(FeedService.class);
    }

    private OkHttpClient createCacheClient(Context context) {
        Log.d(TAG, "createCacheClient: " + context.getCacheDir().getAbsolutePath());

        // Responses are cached in a feed subfolder of the app cache dir, capped at 30 * 1024 *
        // 1024 = 31,457,280 bytes, past which OkHttp evicts the least recently used entries.
        File httpCacheDirecotory = new File(context.getCacheDir() , "feed");
        int cacheSize = 30 * 1024 * 1024; // 30 MiB
        Cache cache = new Cache(httpCacheDirecotory, cacheSize);

        // Application interceptors run in the order added: the offline one may rewrite the
        // outgoing request, then the online one sees the response first on its way back.
        OkHttpClient.Builder okClientBuilder = new OkHttpClient.Builder()
                .addInterceptor(FeedInterceptor.getOfflineInterceptor(context))
                .addInterceptor(FeedInterceptor.getOnlineInterceptor(context))
                .addInterceptor(FeedInterceptor.getLogginInterceptor())
                .cache(cache);

        return okClientBuilder.build();
    }
}
