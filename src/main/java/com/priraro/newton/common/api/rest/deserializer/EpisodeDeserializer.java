/*
 * Builds an Episode from a JSON object in two passes: a plain Gson parse fills the simple fields,
 * then MediaDeserializer's static helpers attach the episode list, image assets and analytics
 * dates to that same object. The helpers need both the raw JsonObject and the half-built Episode,
 * so the plain parse has to run first. Nested episodes are parsed back through this deserializer.
 */
package com.priraro.newton.common.api.rest.deserializer;

import com.priraro.newton.common.model.Episode;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class EpisodeDeserializer implements JsonDeserializer<Episode> {

    private static final String TAG = EpisodeDeserializer.class.getSimpleName();

    @Override
    public Episode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject readObject = json.getAsJsonObject();

        // 1. Read the plain json fields.
        Gson g = new Gson();
        // A new Gson with no adapters registered is used, so this call does not loop back into
        // this deserialize method.
        Episode readEpisode = g.fromJson(json, Episode.class);

        // 2. Read related videos.
        MediaDeserializer.deserializeEpisodes(readObject, readEpisode);

        // 3. Read image assets.
        MediaDeserializer.deserializeImageAssets(readObject, readEpisode);

        // 4. Read analytics data.
        MediaDeserializer.deserializeAnalytics(readObject, readEpisode);

        return readEpisode;
    }
}
