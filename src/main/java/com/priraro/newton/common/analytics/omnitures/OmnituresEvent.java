/*
 * Declares the tracking calls for screen views, playback milestones and Chromecast connection
 * changes. Every call takes a device label and a session ID.
 */
package com.priraro.newton.common.analytics.omnitures;

import com.priraro.newton.common.model.MediaObject;

public interface OmnituresEvent {

	void eventTrackHomepageScreen(String device, String sessionID);

	void eventTrackSeriesScreen(String device, MediaObject series, String sessionID);

	void eventTrackEpisodeScreen(String device, MediaObject episode, String sessionID);

	/**
	 * episodeId and seriesId are passed as ints; OmnitureAnalytics autoboxes them into the event
	 * data.
	 */
	void eventTrackPlay(String device, String linkPageName, String title, int episodeId, String seriesTitle, int seriesId, String player, String sessionID);

    void eventTrackStop(String device, String linkPageName, String title, int episodeId, String seriesTitle, int seriesId, String player, String sessionID);

    void eventTrackComplete(String device, String linkPageName, String title, int episodeId, String seriesTitle, int seriesId, String player, String sessionID);

	/**
	 * In OmnitureAnalytics, segmentTime becomes both the action name and the source of the event
	 * code.
	 */
	void eventTrackSegment(String device, String linkPageName, String title, int episodeId, String seriesTitle, int seriesId, String player, String sessionID,
						   String segmentTime);

	/**
	 * The MediaObject overloads take title, id, series title and series id from the object and
	 * delegate to the field-level versions.
	 */
	void eventTrackPlay(String device, String linkPageName, MediaObject mediaObject, String player, String sessionID);

	void eventTrackStop(String device, String linkPageName, MediaObject mediaObject, String player, String sessionID);

	void eventTrackComplete(String device, String linkPageName, MediaObject mediaObject, String player, String sessionID);

	void eventTrackSegment(String device, String linkPageName, MediaObject mediaObject, String player, String sessionID, String segmentTime);

	/**
	 * linkPageName is embedded in the page name and both link paths.
	 */
	void eventTrackChromecastConnected(String device, String linkPageName, String sessionID);

	void eventTrackChromecastDisconnected(String device, String linkPageName, String sessionID);

}
