/*
 * Builds a Series from a JSON object: a plain Gson parse fills the simple fields, then
 * MediaDeserializer's static helpers add the episode list, image assets and analytics dates onto
 * that same object. Each nested episode goes through the episode deserializer, so it gets its own
 * assets and analytics.
 */
package com.priraro.newton.common.api.rest.deserializer;

import com.priraro.newton.common.model.Series;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SeriesDeserializer implements JsonDeserializer<Series> {

    private static final String TAG = SeriesDeserializer.class.getSimpleName();

    @Override
    public Series deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject readObject = json.getAsJsonObject();

        // 1. Read the plain json fields.
        Gson g = new Gson();
        // A new Gson with no adapters registered avoids calling back into this deserializer.
        Series readSeries = g.fromJson(readObject, Series.class);

        // 2. Read series videos.
        MediaDeserializer.deserializeEpisodes(readObject, readSeries);

        // 3. Read image assets.
        MediaDeserializer.deserializeImageAssets(readObject, readSeries);

        // 4. Read analytics data.
        MediaDeserializer.deserializeAnalytics(readObject, readSeries);

        return readSeries;
    }
}
