/*
 * Retrofit endpoints for the feed API: the root feed, a series or an episode fetched by URL, and a
 * streamed media download.
 */
package com.priraro.newton.common.api.rest;

import com.priraro.newton.common.model.Episode;
import com.priraro.newton.common.model.Feed;
import com.priraro.newton.common.model.Series;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface FeedService {

    @Streaming
    @GET
    Call<ResponseBody> downloadMediaFile(@Url String url);

    @Headers({ "Content-Type: application/json" })
    @GET("/api/v1/root/json")
    Call<Feed> fetchFeed();

    @Headers({ "Content-Type: application/json" })
    @GET
    Call<Series> fetchSeries(@Url String apiSeriesUrl);

    @Headers({ "Content-Type: application/json" })
    @GET
    Call<Episode> fetchEpisode(@Url String apiEpisodeUrl);
}
