/*
 * Groups media items under a title and gives each shelf a sequential id from a counter shared by
 * every instance. A shelf marked as favorites takes a fixed title, and its display mode and item
 * checks are worked out from the item list and the thumbnail size.
 */
package com.priraro.newton.common.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Shelf {

    /**
     * Shared by all shelves and bumped once per construction, so the first shelf gets id 1 and the
     * second gets id 2.
     */
    private static int counter = 0;

    private String title;
    private int shelfId = ++counter;

    private String thumbnail_size;

    private List<MediaObject> items = new ArrayList<>();

    private boolean favoriteShelf;

    public int getShelfId() {
        return shelfId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Clearing the flag keeps whatever title was set before.
     */
    public void setFavoriteShelf(boolean isFavoriteShelf) {
        favoriteShelf = isFavoriteShelf;
        if (favoriteShelf) {
            title = "Favorites";
        }
    }

    public String getThumbnail_size() {
        return thumbnail_size;
    }

    public List<MediaObject> getItems() {
        return items;
    }

    public void setItems(List<MediaObject> items) {
        this.items = items;
    }

    public boolean showAsBanner() {
        // Only the exact text "full_width" shows a banner; a null or empty size gives false.
        return !TextUtils.isEmpty(thumbnail_size) && thumbnail_size.equals("full_width");
    }

    /**
     * An empty shelf counts as all series.
     */
    public boolean isAllSeries() {
        for (MediaObject tmp : items) {
            if (tmp.isEpisode()) return false;
        }
        return true;
    }

    /**
     * Items match by id and by being an episode or not, since a series and an episode may share an
     * id; the argument must not be null.
     */
    public boolean contains(MediaObject media) {
        for (MediaObject tmp : items) {
            if (tmp.getId() == media.getId() && tmp.isEpisode() == media.isEpisode()) return true;
        }
        return false;
    }

    public boolean isFavoritesShelf() {
        return favoriteShelf;
    }
}
