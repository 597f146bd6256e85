/*
 * Describes the selection of a media item, optionally with a shelf id, a list of other media, or
 * an analytics flag. Every other constructor chains to the one-argument form, so the event list is
 * never null; values not passed keep their defaults of 0, false or empty.
 */
package com.priraro.newton.common.event;

import com.priraro.newton.common.model.MediaObject;

import java.util.ArrayList;

/**
 * Event for the selection of a series or episode.
 */
public class MediaSelectEvent {

    private static final String TAG = MediaSelectEvent.class.getSimpleName();

    /**
     * Protected so AnalyticsMediaSelectEvent can read the media directly.
     */
    protected MediaObject mediaObject;
    private int shelfId;
    private boolean isAnalyticsEvent;

    private ArrayList<MediaObject> eventList;

    public MediaSelectEvent(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
        eventList = new ArrayList<>();
    }

    public MediaSelectEvent(MediaObject mediaObject, int shelfId){
        this(mediaObject);
        this.shelfId = shelfId;
    }

    public MediaSelectEvent(MediaObject mediaObject, ArrayList<MediaObject> eventList) {
        this(mediaObject);
        // Copies the caller's items into this event's own list, so later changes to the caller's
        // list do not show up here; a null list throws.
        this.eventList.addAll(eventList);
    }

    public MediaSelectEvent(MediaObject mediaObject, boolean isAnalyticsEvent) {
        this(mediaObject);
        this.isAnalyticsEvent = isAnalyticsEvent;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    public boolean isEpisode() {
        return mediaObject.isEpisode();
    }

    public int getMediaId() {
        // An episode is identified by getId and a series by getSeriesId.
        return mediaObject.isEpisode() ? mediaObject.getId() : mediaObject.getSeriesId();
    }

    public boolean isAnalyticsEvent() {
        return isAnalyticsEvent;
    }

    public int getShelfId() {
        return shelfId;
    }

    public ArrayList<MediaObject> getEventList(){
        return eventList;
    }
}
