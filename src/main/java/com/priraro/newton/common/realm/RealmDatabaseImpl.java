/*
 * Keeps per-episode favorite flags and local video paths in the local Realm, and favorite
 * timestamps in Prefs keyed by media title. Each write opens the local Realm, runs one transaction
 * and closes it. Favoriting a series writes a flag for each non-placeholder episode and stamps the
 * series title. addFavoritesShelf rebuilds a shelf of favorited items from the other shelves,
 * newest timestamp first. One instance is created lazily and returned by get().
 */
package com.priraro.newton.common.realm;

import com.priraro.newton.App;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.common.model.Episode;
import com.priraro.newton.common.model.MediaObject;
import com.priraro.newton.common.model.Series;
import com.priraro.newton.common.model.Shelf;
import com.priraro.newton.common.model.localprops.Favorite;
import com.priraro.newton.common.model.localprops.LocalVideo;
import com.priraro.newton.common.utils.Prefs;

import io.realm.Realm;

import java.util.List;

public final class RealmDatabaseImpl implements RealmDatabase {

    /**
     * Created on the first get() call and reused afterwards.
     */
    private static RealmDatabase INSTANCE;
    private boolean hasFavoriteSeries;
    private static final String TAG = RealmDatabaseImpl.class.getSimpleName();

    public static RealmDatabase get() {
        if (INSTANCE == null) {
            INSTANCE = new RealmDatabaseImpl();
        }
        return INSTANCE;
    }

    private RealmDatabaseImpl() {
    }

    /**
     * Mutates the caller's list by removing the first favorites shelf, then collects favorited
     * items from the rest, sorted by timestamp. Returns null when nothing is favorited, so callers
     * must check before adding the shelf back.
     */
    public static Shelf addFavoritesShelf(List<Shelf> tocShelves) {
        int shelfIndex = indexOfFavoritesShelf(tocShelves);
        if (shelfIndex != -1) {
            tocShelves.remove(shelfIndex);
        }
        Shelf favoriteShelf = new Shelf();
        favoriteShelf.setFavoriteShelf(true);
        for (Shelf tmpShelf : tocShelves) {
            for (MediaObject tmpMedia : tmpShelf.getItems()) {
                // Media on several shelves is added once.
                if (tmpMedia.isFavorites() && !favoriteShelf.contains(tmpMedia)) {
                    favoriteShelf.getItems().add(tmpMedia);
                }
            }
        }

        sortByTimeStamp(favoriteShelf);

        if (favoriteShelf.getItems().size() == 0) {
            favoriteShelf = null;
        }
        return favoriteShelf;
    }

    /**
     * Returns the index of the first shelf flagged as favorites, or -1 if none.
     */
    private static int indexOfFavoritesShelf(List<Shelf> shelves) {
        for (Shelf tmpShelf : shelves) {
            if (tmpShelf.isFavoritesShelf()) {
                return shelves.indexOf(tmpShelf);
            }
        }
        return -1;
    }

    private static void addEpisodeFavorites(Shelf favoriteShelf, List<MediaObject> episodes) {
        for (MediaObject realmEpisode : episodes) {
            if (realmEpisode.isFavorites() && !favoriteShelf.contains(realmEpisode)) {
                favoriteShelf.getItems().add(realmEpisode);
            }
        }
    }

    /**
     * Exchange sort in place, newest timestamp first. Items with no stored timestamp read 0 and
     * sink to the end. Example: A=100, B=300, C unset gives B, A, C.
     */
    private static void sortByTimeStamp(Shelf shelf) {
        if (shelf != null) {
            List<MediaObject> episodeList = shelf.getItems();

            for(int i = 0; i < episodeList.size()-1; i++) {
                for(int k = i + 1; k < episodeList.size(); k++) {
                    MediaObject left = episodeList.get(i);
                    MediaObject right = episodeList.get(k);
                    // Keys are titles, so two items with the same title share one timestamp.
                    long leftTs = Prefs.getLong(left.getTitle(), 0L);
                    long rightTs = Prefs.getLong(right.getTitle(), 0L);
                    if (leftTs < rightTs) {
                        MediaObject temp = left;
                        episodeList.set(i, right);
                        episodeList.set(k, temp);
                    }
                }
            }
            shelf.setItems(episodeList);
        }
    }

    @Override
    public void setFavoriteMedia(MediaObject mediaObject, boolean value) {
        // Only episodes are flagged one by one; anything else is resolved to its series through
        // getSeriesId.
        if (mediaObject.isEpisode()) {
            Episode episode = (Episode) mediaObject;
            setFavoriteEpisode(episode, value);
        } else {
            Series series = FeedManager.get().getSeriesById(mediaObject.getSeriesId());
            setFavoriteSeries(series, value);
        }
    }

    private void setFavoriteEpisode(Episode episode, boolean value) {
        Realm localRealm = RealmDatabaseImpl.localRealm();

        Favorite favorite = new Favorite(episode.getId(), value);

        localRealm.beginTransaction();
        // copyToRealmOrUpdate replaces a stored object with the same primary key, so repeat calls
        // update rather than duplicate.
        localRealm.copyToRealmOrUpdate(favorite);
        localRealm.commitTransaction();
        localRealm.close();

        timeStampMedia(episode, value);
    }

    private void setFavoriteSeries(Series series, boolean value) {
        Realm localRealm = RealmDatabaseImpl.localRealm();

        List<Episode> episodes = series.getEpisodes();

        localRealm.beginTransaction();
        for (Episode tmpEpisode : episodes) {
            // Placeholder episodes get no Favorite record.
            if (!tmpEpisode.isSeriesPlaceholder()) {
                Favorite favorite = new Favorite(tmpEpisode.getId(), value);
                localRealm.copyToRealmOrUpdate(favorite);
            }
        }
        localRealm.commitTransaction();
        localRealm.close();

        // Only the series title is stamped, not its episodes' titles.
        timeStampMedia(series, value);
    }

    @Override
    public void setLocalVideo(Episode episode, String path) {
        Realm localRealm = RealmDatabaseImpl.localRealm();

        LocalVideo video = new LocalVideo(episode.getId(), path);

        localRealm.beginTransaction();
        localRealm.copyToRealmOrUpdate(video);
        localRealm.commitTransaction();
        localRealm.close();

    }

    /**
     * A true value stores the current time under the title; false removes the key, so the item
     * sorts as 0. A null item is ignored.
     */
    public static void timeStampMedia(MediaObject mediaObject, boolean value) {
        if (mediaObject != null) {
            if (value) {
                Prefs.setLong(mediaObject.getTitle(), System.currentTimeMillis());
            } else {
                Prefs.remove(mediaObject.getTitle());
            }
        }
    }

    /**
     * Each call opens a new Realm instance that the caller must close.
     */
    public static Realm feedRealm() {
        return Realm.getInstance(App.getFeedRealmConfiguration());
    }

    public static Realm localRealm() { return Realm.getInstance(App.getLocalRealmConfiguration());
    }
}
