/*
 * Carries the media object tied to a page change, set at construction and returned by getMedia.
 */
package com.priraro.newton.common.event;

import com.priraro.newton.common.model.MediaObject;

public class PageChangeEvent {

    private static final String TAG = PageChangeEvent.class.getSimpleName();

    private MediaObject pageMedia;

    public PageChangeEvent(MediaObject pageMedia){
        this.pageMedia = pageMedia;
    }

    public MediaObject getMedia(){
        return pageMedia;
    }
}
