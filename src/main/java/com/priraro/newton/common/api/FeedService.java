/*
 * Declares a Retrofit GET endpoint that fetches feed_v2.json and deserializes the response into a
 * Feed.
 */
package com.priraro.newton.common.api;

import com.priraro.newton.common.model.Feed;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface FeedService {
    /**
     * The relative path resolves against the Retrofit base URL; nothing is sent until the Call is
     * executed or enqueued.
     */
    @Headers("Content-Type: application/json")
    @GET("feed_v2.json")
    Call<Feed> fetchFeed();
}
