/*
 * Declares writes for a media favorite flag and an episode's local video path.
 */
package com.priraro.newton.common.realm;

import com.priraro.newton.common.model.Episode;
import com.priraro.newton.common.model.MediaObject;

public interface RealmDatabase {

    void setFavoriteMedia(MediaObject mediaObject, boolean value);
    void setLocalVideo(Episode episode, String path);

}
