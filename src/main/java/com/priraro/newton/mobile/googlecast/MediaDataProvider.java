/*
 * Turns app episode and series models into Google Cast media objects. toMediaInfo builds one
 * MediaInfo holding metadata, images and custom JSON. The playlist and queue helpers pass each
 * episode through toMediaInfo, so every item they return has that same form.
 */
package com.priraro.newton.mobile.googlecast;

import android.net.Uri;

import com.priraro.newton.common.model.Episode;
import com.priraro.newton.common.model.Series;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaDataProvider {

    public static MediaInfo toMediaInfo(Episode episode) {

        // customData is created before any put, so if a put throws, the info still carries the
        // keys added up to that point.
        JSONObject customData = null;
        try {
            customData = new JSONObject();
            customData.put("episode_id", episode.getId());
            customData.put("serie_title", episode.getSeriesTitle());
            customData.put("serie_id", episode.getSeriesId());
            customData.put("local_content", episode.getLocalVideo());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, episode.getTitle());
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, episode.getSubtitle());
        // The background image URL is the only image source. CastManager.loadMedia and
        // updateControllers read image 0, so each MediaInfo needs at least one image.
        mediaMetadata.addImage(new WebImage(Uri.parse(episode.getBackgroundImage())));
        mediaMetadata.addImage(new WebImage(Uri.parse(episode.getBackgroundImage())));

        // The video URL becomes the content id, which CastManager.loadMedia parses back into the
        // URI it streams.
        return new MediaInfo.Builder(episode.getVideoUrl())
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("video/x-mpegurl")
                .setCustomData(customData)
                .setMetadata(mediaMetadata)
                .build();

    }

    public static List<MediaInfo> toPlaylist(Series series, boolean offlineContent) {
        List<MediaInfo> playlist = new ArrayList<>();

        List<Episode> feedEpisodes = series.getEpisodes();
        // Episodes are converted in the series' own order, so the playlist index matches the
        // episode position.
        for (Episode tmpEp : feedEpisodes) {
            playlist.add(MediaDataProvider.toMediaInfo(tmpEp));
        }

        return playlist;
    }

    public static MediaQueueItem toQueueItem(Episode episode) {
        // Each item is marked to autoplay when it becomes the current item of a queue.
        return new MediaQueueItem.Builder(toMediaInfo(episode)).setAutoplay(true).build();
    }

    public static List<MediaQueueItem> toQueue(List<Episode> episodesInSeries) {
        // A copy-on-write list lets callers iterate the returned queue while it is being changed
        // without a ConcurrentModificationException.
        List<MediaQueueItem> queue = new CopyOnWriteArrayList<>();
        for (int i = 0; i < episodesInSeries.size(); i++) {
            Episode feedEpisode = episodesInSeries.get(i);
            queue.add(toQueueItem(feedEpisode));
        }
        return queue;
    }
}
