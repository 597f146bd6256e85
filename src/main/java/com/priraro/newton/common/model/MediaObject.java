/*
 * Shared contract for media items that can be shown, shared, downloaded or marked favorite. It
 * extends Parcelable so items can be passed in Android bundles. Episode implements it and returns
 * "" for missing text and images.
 */
package com.priraro.newton.common.model;

import android.os.Parcelable;

import java.net.URI;
import java.util.List;

/**
 * This interface represents Series or Episode.
 */
public interface MediaObject extends Parcelable {
    int getId();

    String getTitle();
    
    String getSubtitle();

    String getDescription();

    Series getSeries();

    String getSeriesTitle();

    String getBannerImage();

    String getCardImage();

    boolean canDownload();

    boolean canShare();

    boolean isDownloading();

    boolean isDownloaded();

    boolean isFavorites();

    /**
     * Episode returns true unless its type marks it as a series placeholder.
     */
    boolean isEpisode();

    String getBackgroundImage();

    String getThumbImage();

    URI getBackgroundURI();

    String getSponsorLogoImage();

    void setImageAssets(Assets imageAssets);

    String getWebShareUrl();

    List<Episode> getEpisodes();

    void setEpisodes(List<Episode> list);

    void setAnalyticsData(String articleDate, String publicationDate);

    String getArticleDate();

    String getPublicationDate();

    /**
     * In Episode, a value of 0 means no series is linked, and getSeries then returns null.
     */
    int getSeriesId();

    String getJsonUrl();
}
