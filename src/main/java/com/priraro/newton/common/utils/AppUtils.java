package com.priraro.newton.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.priraro.newton.App;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.common.model.Episode;
import com.priraro.newton.common.model.MediaObject;
import com.priraro.newton.common.model.Series;

import java.util.List;

public class AppUtils {

    /**
     * An episode can play when it has a video URL or a downloaded file; a series (or a series
     * placeholder) when any episode of the series in the feed can.
     */
    public static boolean validateMediaSource(MediaObject media) {
        if (media == null) {
            return false;
        }
        if (media.isEpisode()) {
            // The cast relies on isEpisode being true only for Episode objects.
            Episode episode = (Episode) media;
            return !TextUtils.isEmpty(episode.getVideoUrl()) || episode.isDownloaded();
        }
        Series series = FeedManager.get().getSeriesById(media.getSeriesId());
        // The feed's copy of the series wins. The media's own episodes are used only when the feed
        // has no series with that id.
        List<Episode> episodes = series != null ? series.getEpisodes() : media.getEpisodes();
        if (episodes != null) {
            for (Episode episode : episodes) {
                // Only episodes are checked, so the recursion is one level deep and always ends.
                if (episode.isEpisode() && validateMediaSource(episode)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether a service of this app with the given class is running.
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) App.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Deprecated. On newer Android versions it lists only this app's own services.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // Matched by class name only.
                if (serviceClass.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A chooser for sharing the media's web page as plain text.
     */
    public static Intent getShareIntent(String url, String chooserTitle, String subject, MediaObject media) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        // media must not be null.
        share.putExtra(Intent.EXTRA_TITLE, media.getTitle());
        share.putExtra(Intent.EXTRA_TEXT, url);
        return Intent.createChooser(share, chooserTitle);
    }

    public static boolean hasLauncherContent(Intent intent) {
        return Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Push notifications open the splash screen with "serie_id" / "episode_id" extras.
     */
    public static boolean hasNotificationContent(Intent intent) {
        return intent.hasExtra("serie_id") || intent.hasExtra("episode_id");
    }

    public static boolean hasDeeplinkContent(Intent intent) {
        // Either an explicit "deep_link" extra or any data URI counts.
        return intent.hasExtra("deep_link") || intent.getData() != null;
    }
}
