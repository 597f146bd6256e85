/*
 * A Realm-stored record that marks one media id as a favorite or not. The primary key allows one
 * row per media id.
 */
package com.priraro.newton.common.model.localprops;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Favorite extends RealmObject {

    @PrimaryKey
    private int mediaId;
    private boolean isFavorite;

    /**
     * Realm needs a public no-argument constructor to build rows it reads back.
     */
    public Favorite() {
    }

    public Favorite(int mediaId, boolean isFavorite) {
        setMediaId(mediaId);
        setFavorite(isFavorite);
    }

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }
}
