/*
 * Lazily created holder for the single FeedService used across the app; getFeedService returns
 * null until initialize has been called, and each later initialize replaces the service.
 */
package com.priraro.newton.common.api.rest;

import android.content.Context;

public class ApiServices {

    private static ApiServices INSTANCE = null;

    private FeedService feedService;

    public static ApiServices get() {
        if (INSTANCE == null) {
            INSTANCE = new ApiServices();
        }
        return INSTANCE;
    }

    public FeedService getFeedService() {
        return feedService;
    }

    private ApiServices() {
    }

    public void initialize(String baseUrl, Context context) {
        ApiAdapter adapter = new ApiAdapter(baseUrl, context);
        feedService = adapter.getFeedService();
    }

}
