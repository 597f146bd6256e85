package com.priraro.newton.common.api.rest.deserializer;

import com.priraro.newton.common.model.Assets;
import com.priraro.newton.common.model.Episode;
import com.priraro.newton.common.model.MediaObject;
import com.priraro.newton.common.model.Series;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks between Series and Episode on the "type" field; any value other than "Series", including
 * misspelt ones, is read as an Episode.
 */
public class MediaDeserializer implements JsonDeserializer<MediaObject> {

    /* Json tags. Not needed outside the immediate deserialization realm. */
    private static final String ID = "id";
    private static final String SERIES_ID = "series_id";
    private static final String EPISODES = "items";
    private static final String THUMBNAIL_BANNER = "landscape_thumbnail";
    private static final String THUMB_OBJ = "thumbnail";
    private static final String ADDITIONAL = "additional_assets";
    private static final String KEY = "key";
    private static final String FILE = "file";
    private static final String URL = "url";
    private static final String THUMBNAIL = "thumb";
    private static final String DETAIL_THUMB = "eco_detail_logo";
    private static final String ECO_SPONSOR = "eco_sponsor_logo";
    private static final String BACKGROUND = "eco_background";
    private static final String RELATED_VIDEOS = "related_videos";
    private static final String SERIES_VIDEOS = "published_episodes";
    private static final String ROOT_VIDEOS = "items";
    private static final String ANALYTICS = "analytics_tags";
    private static final String ANALYTICS_CREATE_DATE = "CreatedDate";
    private static final String ANALYTICS_PUBLICATION_DATE = "PublicationDate";
    private static final String WEB_SHARE = "web_share_url";

    @Override
    public MediaObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject readObject = json.getAsJsonObject();

        MediaObject resultObject;

        // Determine media type and call respective deserializer.
        if (readObject.get("type").getAsString().equals("Series")) {
            resultObject = deserializeSeries(readObject);
        } else {
            resultObject = deserializeEpisode(readObject);
        }

        return resultObject;
    }


    /**
     * Read episode content using a Gson instance with the episode deserializer registered.
     *
     * @param readObject The json object of the episode.
     */
    static Episode deserializeEpisode(JsonObject readObject) {
        // A fresh Gson per call; nested episodes in deserializeEpisodes come through here, so each
        // one is fully parsed, assets and analytics included.
        Gson g = new GsonBuilder().registerTypeAdapter(Episode.class, new EpisodeDeserializer()).create();
        return g.fromJson(readObject, Episode.class);
    }


    /**
     * Read series content using a Gson instance with the series deserializer registered.
     *
     * @param readObject The json object of the series.
     */
    static Series deserializeSeries(JsonObject readObject) {
        Gson g = new GsonBuilder().registerTypeAdapter(Series.class, new SeriesDeserializer()).create();
        return g.fromJson(readObject, Series.class);
    }


    /**
     * Parse json for all image assets. Works for both Series and Episodes.
     *
     * @param readObject The json object.
     * @param readMedia The application media object to be populated.
     */
    static void deserializeImageAssets(JsonObject readObject, MediaObject readMedia) {
        Assets imageAssets = new Assets();

        // Both landscape_thumbnail and thumbnail must be present as objects, or this throws; only
        // their "url" may be missing or null.
        JsonElement thumbElement = readObject.get(THUMBNAIL_BANNER).getAsJsonObject().get(URL);

        if (thumbElement == null || thumbElement.isJsonNull()) {
            // Card image falls back to the plain thumbnail when the landscape url is absent or
            // JSON null.
            thumbElement = readObject.get(THUMB_OBJ).getAsJsonObject().get(URL);
        }

        // The banner always comes from the plain thumbnail, so with no landscape url the card and
        // banner hold the same url.
        JsonElement bannerElement = readObject.get(THUMB_OBJ).getAsJsonObject().get(URL);

        // Missing urls become empty strings rather than null.
        imageAssets.setCardImage(thumbElement != null && !thumbElement.isJsonNull() ? thumbElement.getAsString() : "");
        imageAssets.setBannerImage(bannerElement != null && !bannerElement.isJsonNull() ? bannerElement.getAsString() : "");

        // Now for the other optional assets.
        if (readObject.has(ADDITIONAL)) {
            // Pull JsonArray containing additional_assets.
            JsonArray additionalAssetsElement = readObject.get(ADDITIONAL).getAsJsonArray();

            // Pull JsonObject for each entry and check its key. Assign appropriate value.
            for (JsonElement tmpJsonEl : additionalAssetsElement) {

                // A JSON null entry is skipped.
                JsonObject tmpJsonObj = tmpJsonEl.isJsonNull() ? null : tmpJsonEl.getAsJsonObject();

                if (tmpJsonObj != null) {
                    // Unknown keys are skipped; a repeated key leaves the last entry's url in
                    // place.
                    if (tmpJsonObj.get(KEY).getAsString().equals(DETAIL_THUMB)) {
                        imageAssets.setThumbImage(tmpJsonObj.get(FILE).getAsJsonObject().get(URL).getAsString());
                    } else if (tmpJsonObj.get(KEY).getAsString().equals(ECO_SPONSOR)) {
                        imageAssets.setSponsorImage(tmpJsonObj.get(FILE).getAsJsonObject().get(URL).getAsString());
                    } else if (tmpJsonObj.get(KEY).getAsString().equals(BACKGROUND)) {
                        imageAssets.setBackgroundImage(tmpJsonObj.get(FILE).getAsJsonObject().get(URL).getAsString());
                    }
                }
            }
        }

        readMedia.setImageAssets(imageAssets);
    }


    /**
     * Parse for the episodes in both the series and episode json object.
     * Works for both series and episode.
     *
     * @param readObject The root object containing all relevant json parameters.
     * @param readMedia The partially populated object for which the episodes List is to be parsed and assigned to.
     */
    static void deserializeEpisodes(JsonObject readObject, MediaObject readMedia) {
        // Only the first key present is used, even when several exist, in the order
        // related_videos, published_episodes, items.
        JsonArray itemEpisodes;

        // Filter out whether the list to be parsed exists under: RELATED_VIDEOS, SERIES_VIDEOS or under the ROOT_VIDEOS TAG.
        if (readObject.has(RELATED_VIDEOS)) {
            itemEpisodes = readObject.getAsJsonArray(RELATED_VIDEOS);
        } else if (readObject.has(SERIES_VIDEOS)) {
            itemEpisodes = readObject.getAsJsonArray(SERIES_VIDEOS);
        } else {
            // getAsJsonArray returns null when "items" is absent, which the null check below turns
            // into an empty list.
            itemEpisodes = readObject.getAsJsonArray(ROOT_VIDEOS);
        }

        // Populate the list.
        List<Episode> resultList = new ArrayList<>();

        if (itemEpisodes != null) {
            for (JsonElement tmpEl : itemEpisodes) {
                resultList.add(MediaDeserializer.deserializeEpisode(tmpEl.getAsJsonObject()));
            }
        }

        // Always sets a list, empty when no array was found, never null.
        readMedia.setEpisodes(resultList);
    }


    /**
     * Parse analytics object. Works for both Series and Episode.
     *
     * @param readObject The json object containing the analytics tags.
     * @param readMedia The media object the analytics dates are assigned to.
     */
    static void deserializeAnalytics(JsonObject readObject, MediaObject readMedia) {

        // analytics_tags must be present as an object, or this throws.
        JsonObject analytics = readObject.get(ANALYTICS).getAsJsonObject();

        // A missing tag stays null, while a present tag that cannot be read as a string becomes an
        // empty string, so callers can tell the two apart.
        String createdDate = null;
        String publicationDate = null;

        if (analytics.has(ANALYTICS_CREATE_DATE)) {
            createdDate = "";

            try {
                createdDate = analytics.get(ANALYTICS_CREATE_DATE).getAsString();
            } catch (Exception e) {
                // Ignored; the date stays empty.
            }
        }

        if (analytics.has(ANALYTICS_PUBLICATION_DATE)) {
            publicationDate = "";

            try {
                publicationDate = analytics.get(ANALYTICS_PUBLICATION_DATE).getAsString();
            } catch (Exception e) {
                // Ignored; the date stays empty.
            }
        }


        readMedia.setAnalyticsData(createdDate, publicationDate);
    }
}
