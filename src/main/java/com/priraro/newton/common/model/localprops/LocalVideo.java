/*
 * A Realm-stored record that maps a media id to a local file path. The primary key gives one row
 * per media id.
 */
package com.priraro.newton.common.model.localprops;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class LocalVideo extends RealmObject {

    @PrimaryKey
    private int mediaId;
    private String path;

    /**
     * Realm builds loaded rows through this no-argument constructor.
     */
    public LocalVideo(){
    }
    public LocalVideo(int mediaId, String path){
        setMediaId(mediaId);
        setPath(path);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getPath() {
        return path;
    }
}
