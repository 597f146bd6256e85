/*
 * Declares the analytics tracking calls the app makes, one method per kind of event, implemented
 * by FirebaseAnalytics. Several events come in paired overloads that take either separate content
 * fields or a MediaObject. In the field form, the implementation treats a null string or an id of
 * -1 as absent.
 */
package com.priraro.newton.common.analytics.firebase;

import com.priraro.newton.common.model.MediaObject;

public interface FirebaseEvent {
    void trackSplashScreen(String deviceFamily);

    void eventTrackSelectContent(String device, String contentType, int seriesId, String contentName, int contentId, String sessionId);

    void eventTrackSeriesScreen(String device, String contentType, int seriesId, String sessionId);

    void eventTrackEpisodeScreen(String device, String contentType, int seriesId, String contentName, int contentId, String sessionId);

    void eventTrackEpisodeScreen(String device, MediaObject mediaObject, String sessionId);

    void eventTrackChromecastConnected(String device, String sessionId);

    void eventTrackChromecastDisconnected(String device, String sessionId);

    void eventTrackPlay(String device, String contentType, int seriesId, String contentName, int contentId, String sessionId);

    void eventTrackStop(String device, String contentType, int seriesId, String contentName, int contentId, String sessionId);

    void eventTrackComplete(String device, String contentType, int seriesId, String contentName, int contentId, String sessionId);

    /**
     * segmentAction is used as the logged event name itself, not as a parameter.
     */
    void eventTrackSegment(String device, String contentType, int seriesId, String contentName, int contentId, String sessionId, String segmentAction);

    void eventTrackPlay(String device, MediaObject mediaObject, String sessionId);

    void eventTrackStop(String device, MediaObject mediaObject, String sessionId);

    void eventTrackComplete(String device, MediaObject mediaObject, String sessionId);

    void eventTrackSegment(String device, MediaObject mediaObject, String sessionId, String segmentAction);

    void eventTrackGlobalSearch(String device, String searchTerm);

    void eventTrackGlobalSearchResults(String searchTerm, int results);

    void eventTrackCastDeviceDetected(String cast);

    /**
     * The two flags together choose among four episode or series, on or off event names.
     */
    void eventTrackOfflineContent(boolean checked, boolean isEpisode);

    /**
     * isEpisode selects episode (true) or series (false).
     */
    void eventTrackShareMedia(boolean isEpisode, String title);

    /**
     * The implementation sends "Home" as the item name when title is null.
     */
    void eventTrackOpenDynamicLink(String title);

}
