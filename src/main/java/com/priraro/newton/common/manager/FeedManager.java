/*
 * Keeps one in-memory copy of the remote feed and answers lookups over it. fetchFeed enqueues a
 * Retrofit call guarded by a Handler timeout. A usable body is stored in feed and passed through
 * validateFeed, which regroups shelf items into Series with their episodes attached and queues
 * shelf images for caching. The lookup methods read feed, shelves and series, so they need a
 * successful fetch first, and the fields are null again after setFeedNull. Separate methods fetch
 * a single episode or series by URL or by id, either async through a callback or blocking through
 * execute.
 */
package com.priraro.newton.common.manager;

import android.os.Handler;

import com.priraro.newton.common.api.download.ImageDownloadService;
import com.priraro.newton.common.api.rest.ApiServices;
import com.priraro.newton.common.api.rest.FeedCallback;
import com.priraro.newton.common.model.Episode;
import com.priraro.newton.common.model.Feed;
import com.priraro.newton.common.model.MediaObject;
import com.priraro.newton.common.model.Series;
import com.priraro.newton.common.model.SeriesUtil;
import com.priraro.newton.common.model.Shelf;
import com.priraro.newton.common.realm.RealmDatabaseImpl;
import com.priraro.newton.common.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedManager {

    private static final String TAG = FeedManager.class.getSimpleName();
    /**
     * Delay in milliseconds handed to postDelayed, so a fetch with no answer fails after 10 s.
     */
    private static final int TIME_OUT = 10000;  //10 seconds

    /**
     * Created lazily by get(); because the Handler field is built in the constructor, it binds to
     * the Looper of whichever thread first calls get().
     */
    private static FeedManager INSTANCE = null;
    /**
     * Cached by getShelves and searched by getShelfById; stays null until getShelves has run once.
     */
    private List<Shelf> shelves;
    private Feed feed;
    private List<Series> series;
    private Handler timeoutHandler = new Handler();
    /**
     * Most recently posted timeout, kept so the next fetchFeed can remove it before posting its
     * own.
     */
    private Runnable timeoutTask;
    /**
     * Call currently in flight, the one cancel() acts on.
     */
    private Call<Feed> feedCall;
    /**
     * Favorites shelf appended by the last getShelves, remembered so it is taken out before a
     * freshly built one is added.
     */
    private Shelf favoriteShelf;

    /**
     * Paths with a %d slot for the id, e.g. series 42 gives "/api/v1/series/42/json".
     */
    public static final String SERIES_API = "/api/v1/series/%d/json";
    public static final String EPISODE_API = "/api/v1/episode/%d/json";

    private FeedManager() {

    }

    public static FeedManager get() {
        if (INSTANCE == null) {
            INSTANCE = new FeedManager();
        }
        return INSTANCE;
    }

    /**
     * Needs a non-null feed. Edits the list returned by feed.getShelves() in place, then appends a
     * new favorites shelf only when RealmDatabaseImpl returns one.
     */
    public List<Shelf> getShelves() {
        shelves = feed.getShelves();
        if(favoriteShelf != null) {
            shelves.remove(favoriteShelf);
        }
        favoriteShelf = RealmDatabaseImpl.addFavoritesShelf(shelves);
        if(favoriteShelf != null) {
            shelves.add(favoriteShelf);
        }
        return shelves;
    }

    /**
     * Linear search of the shelves cached by the last getShelves; null if getShelves has not run
     * or no id matches.
     */
    public Shelf getShelfById(int shelf) {
        if(shelves != null) {
            for(Shelf tmpShelf : shelves) {
                if(tmpShelf.getShelfId() == shelf) {
                    return tmpShelf;
                }
            }
        }
        return null;
    }

    public List<Series> getSeries() {
        return series;
    }

    /**
     * Compares against the absolute id, so -7 and 7 both find series 7. If several series share
     * the id, the one with the larger getSeriesSize(false) wins, ties keep the earlier one.
     * Requires series to be set by a successful fetchFeed; returns null on no match.
     */
    public Series getSeriesById(int id) {
        Series selected = null;
        for (Series tmpSeries : series) {
            if (tmpSeries.getSeriesId() == Math.abs(id)) {
                if (selected == null) {
                    selected = tmpSeries;
                } else if (selected.getSeriesSize(false) < tmpSeries.getSeriesSize(false)) {
                    selected = tmpSeries;
                }
            }
        }
        return selected;
    }

    /**
     * The series must exist, since its episode list is read without a check; returns the first
     * episode with a matching id or null.
     */
    public Episode getEpisodeById(int seriesId, int episodeId) {
        Episode selected = null;
        Series selectedSeries = getSeriesById(seriesId);
        for (Episode tmpEpisode : selectedSeries.getEpisodes()) {
            if (tmpEpisode.getId() == episodeId) {
                selected = tmpEpisode;
                break;
            }
        }
        return selected;
    }

    /**
     * Searches the raw feed shelves rather than the validated series, returning the first episode
     * item with the id or null.
     */
    public MediaObject getEpisodeById(int episode) {
        for(Shelf tmpShelf: feed.getShelves()) {
            for(MediaObject tmpObj : tmpShelf.getItems()) {
                if(tmpObj.isEpisode() && tmpObj.getId()== episode) {
                    return tmpObj;
                }
            }
        }
        return null;
    }

    public interface DataCallback {
        void notify(boolean success);
    }

    /**
     * Fetches feed from network
     *
     * @param callback Callback to be notified
     */
    public void fetchFeed(final DataCallback callback) {
        LogUtils.LOGD(TAG, "Fetching feed..");

        // A second fetch started before the first finishes replaces it: the earlier timeout and
        // call are dropped, so only the latest caller hears a result, and each answer removes only
        // its own fetch's timeout.
        if (timeoutTask != null) {
            timeoutHandler.removeCallbacks(timeoutTask);
        }
        cancel();
        // The same Runnable is kept in the field and in a local; the response handlers capture the
        // local, so a later fetch replacing the field does not change which timeout they remove.
        final Runnable fetchTimeout = timeoutTask = new Runnable() {
            @Override
            public void run() {
                // The late response is dropped, so the caller hears only this failure.
                cancel();
                if (callback != null) {
                    callback.notify(false);
                }
            }
        };

        // The timeout runs on the Handler's thread after TIME_OUT ms unless a response removes it
        // first.
        timeoutHandler.postDelayed(timeoutTask, TIME_OUT);
        feedCall = ApiServices.get()
                .getFeedService()
                .fetchFeed();
        feedCall.enqueue(new Callback<Feed>() {

                    @Override
                    public void onResponse(Call<Feed> call,
                                           Response<Feed> response) {
                        timeoutHandler.removeCallbacks(fetchTimeout);
                        // Any non-2xx status is reported as failure, and the previous feed is left
                        // as it was.
                        if (!response.isSuccessful()) {
                            callback.notify(false);
                        } else {
                            // feed is overwritten before the null check, so a null body leaves
                            // feed null and isFeedEmpty() true.
                            feed = response.body();
                            if (feed == null) {
                                callback.notify(false);
                            } else {
                                // series is rebuilt from the new feed before notifying, so the
                                // listener already sees matching feed and series.
                                series = validateFeed(feed);
                                callback.notify(true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Feed> call, Throwable t) {
                        timeoutHandler.removeCallbacks(fetchTimeout);
                        // A cancelled fetch reports nothing.
                        if (!call.isCanceled()) {
                            callback.notify(false);
                        }
                    }
                });
    }

    /**
     * Pools the episodes of every regular shelf, then sorts again by "date_new" so the first
     * element is the newest across shelves; null when the feed has shelves but no episodes.
     */
    public Episode getLatestEpisode() {
        if (isFeedEmpty()) {
            return null;
        }
        List<Episode> episodes = new ArrayList<>();
        for(Shelf tmpShelf: feed.getShelves()) {
            if(!tmpShelf.isFavoritesShelf() && !tmpShelf.isAllSeries()) {
                episodes.addAll(SeriesUtil.sortEpisodesAdvancedByRule(SeriesUtil.excludeSeries(tmpShelf.getItems()),
                        Integer.MAX_VALUE,
                        false,
                        "date_new"));
            }
        }
        episodes = SeriesUtil.sortEpisodesAdvancedByRule(episodes,
                    Integer.MAX_VALUE,
                    false,
                    "date_new");
        return episodes.isEmpty() ? null : episodes.get(0);
    }

    /**
     * Verify media composition for Series
     *
     * @param feed Feed to inspect
     * @return Series found in the feed, with their episodes attached
     */
    private List<Series> validateFeed(Feed feed) {
        // Two kinds of shelf are handled: all-series shelves supply Series objects, and other
        // shelves supply episodes plus at most one owning series. Episodes from a shelf with no
        // series item wait in uncharted and are claimed only by an all-series shelf that comes
        // later in order. Episodes never claimed are left out of the result.
        List<Series> feedSeries = new ArrayList<>();
        List<Shelf> shelves = feed.getShelves();
        List<Episode> uncharted = new ArrayList<>();
        for (Shelf tmpShelf : shelves) {
            if (tmpShelf.isAllSeries()) {
                for (MediaObject tmpObj : tmpShelf.getItems()) {
                    boolean exists = false;
                    for (Series tmpSeries : feedSeries) {
                        // Skips ids already present, including a series taken from a regular
                        // shelf; a skipped entry also claims no uncharted episodes.
                        if (tmpObj.getId() == tmpSeries.getId()) {
                            exists = true;
                            break;
                        }
                    }

                    if (!exists) {
                        // Every item on an all-series shelf is cast to Series, so any other type
                        // throws ClassCastException.
                        Series tmpSeries = (Series) tmpObj;
                        List<Episode> ownedEpisodes = new ArrayList<>();
                        // Collect previously unassigned episodes belonging to this series
                        Iterator<Episode> iterator = uncharted.iterator();
                        while (iterator.hasNext()) {
                            Episode tmp = iterator.next();
                            if (tmp.getSeriesId() == tmpSeries.getId()) {
                                tmp.setSeriesTitle(tmpSeries.getTitle());
                                ownedEpisodes.add(tmp);
                                // Removing the claimed episode means each uncharted episode joins
                                // at most one series.
                                iterator.remove();
                            }
                        }
                        tmpSeries.setEpisodes(ownedEpisodes);
                        feedSeries.add(tmpSeries);
                    }
                }
            } else {
                // Only regular shelves have their images queued here; items on all-series shelves
                // are not.
                enqueImageCaching(tmpShelf.getItems());
                List<Episode> tmpEpisodes = new ArrayList<>();
                Series mainSeries = null;
                for (MediaObject tmpObj : tmpShelf.getItems()) {
                    if (!tmpObj.isEpisode()) {
                        // If a shelf holds more than one non-episode item, the last one becomes
                        // the main series.
                        mainSeries = (Series) tmpObj;
                    } else {
                        Episode tmpEpisode = (Episode) tmpObj;
                        // Episodes on regular shelves take the shelf title as their series title,
                        // not the series' own title.
                        tmpEpisode.setSeriesTitle(tmpShelf.getTitle());
                        tmpEpisodes.add(tmpEpisode);
                    }
                }

                if (mainSeries != null) {
                    mainSeries.setEpisodes(tmpEpisodes);
                    feedSeries.add(mainSeries);
                } else {
                    // E.g. a shelf of episodes with series id 5 and no series item parks them here
                    // until an all-series shelf lists series 5.
                    uncharted.addAll(tmpEpisodes);
                }
            }
        }

        return feedSeries;
    }

    /**
     * When ImageDownloadService.get() returns null, the items go to pendingQueue instead of being
     * dropped.
     */
    public void enqueImageCaching(List<MediaObject> items) {
        if (ImageDownloadService.get() != null) {
            ImageDownloadService.get().enqueueMediaAssets(items);
        } else {
            ImageDownloadService.pendingQueue(items);
        }
    }

    /**
     * Cancelling makes Retrofit call onFailure with isCanceled() true, which fetchFeed ignores;
     * the posted timeout is not removed here.
     */
    public void cancel() {
        if (feedCall != null) {
            feedCall.cancel();
        }
    }

    /**
     * True before the first successful fetch, after a null body, and after setFeedNull.
     */
    public boolean isFeedEmpty() {
        return feed == null;
    }

    /**
     * Clears only feed and series; shelves and favoriteShelf keep their last values.
     */
    public void setFeedNull() {
        feed = null;
        series = null;
    }

    /**
     * Always answers exactly once: on an error status or a failure, the callback gets back the
     * episode it was given.
     */
    public void fetchEpisodeAsync(Episode episode, final FeedCallback<Episode> callback) {
        ApiServices.get().getFeedService().fetchEpisode(episode.getJsonUrl())
                .enqueue(new Callback<Episode>() {
                    @Override
                    public void onResponse(Call<Episode> call, Response<Episode> response) {
                        if (response.isSuccessful()) {
                            callback.sendMedia(response.body());
                        } else {
                            callback.sendMedia(episode);
                        }
                    }

                    @Override
                    public void onFailure(Call<Episode> call, Throwable t) {
                        callback.sendMedia(episode);
                    }
                });
    }

    /**
     * Same fallback as the episode variant: errors hand back the series passed in.
     */
    public void fetchSeriesAsync(Series series, final FeedCallback<Series> callback) {
        ApiServices.get().getFeedService().fetchSeries(series.getJsonUrl())
                .enqueue(new Callback<Series>() {
                    @Override
                    public void onResponse(Call<Series> call, Response<Series> response) {
                        if (response.isSuccessful()) {
                            callback.sendMedia(response.body());
                        } else {
                            callback.sendMedia(series);
                        }
                    }

                    @Override
                    public void onFailure(Call<Series> call, Throwable t) {
                        callback.sendMedia(series);
                    }
                });
    }

    /**
     * Dispatches on isEpisode(); anything not an episode is cast to Series.
     */
    public void fetchMediaObjectAsync(final MediaObject mediaObject, final FeedCallback<MediaObject> callback) {
        if (mediaObject.isEpisode()) {
            fetchEpisodeAsync((Episode) mediaObject, new FeedCallback<Episode>() {
                @Override
                public void sendMedia(Episode media) {
                    callback.sendMedia(media);
                }
            });
        } else {
            fetchSeriesAsync((Series) mediaObject, new FeedCallback<Series>() {
                @Override
                public void sendMedia(Series media) {
                    callback.sendMedia(media);
                }
            });
        }
    }

    /**
     * Exact class equality decides the branch, so only Episode.class goes to the episode fetch and
     * every other class is fetched as a series.
     */
    public void fetchMediaObjectAsync(final int id, Class clazz, final FeedCallback<MediaObject> callback) {
        if(clazz.equals(Episode.class)) {
            fetchEpisodeAsync(id, new FeedCallback<Episode>() {
                @Override
                public void sendMedia(Episode media) {
                    callback.sendMedia(media);
                }
            });
        } else {
            fetchSeriesAsync(id, new FeedCallback<Series>() {
                @Override
                public void sendMedia(Series media) {
                    callback.sendMedia(media);
                }
            });
        }
    }

    /**
     * Unlike the object-based variant, errors and failures never invoke the callback, so callers
     * must not wait on it. The id is written in ASCII digits whatever the device locale.
     */
    public  void fetchEpisodeAsync(int episode, final FeedCallback<Episode> callback) {
        final String jsonUrl = String.format(Locale.US, EPISODE_API, episode);
        ApiServices.get().getFeedService().fetchEpisode(jsonUrl)
                .enqueue(new Callback<Episode>() {
                    @Override
                    public void onResponse(Call<Episode> call, Response<Episode> response) {
                        if (response.isSuccessful()) {
                            callback.sendMedia(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<Episode> call, Throwable t) {

                    }
                });
    }

    /**
     * Like the id-based episode fetch, error statuses and failures never call the callback.
     */
    public void fetchSeriesAsync(int series, final FeedCallback<Series> callback) {
        final String jsonUrl = String.format(Locale.US, SERIES_API, series);
        ApiServices.get().getFeedService().fetchSeries(jsonUrl)
                .enqueue(new Callback<Series>() {
                    @Override
                    public void onResponse(Call<Series> call, Response<Series> response) {
                        if (response.isSuccessful()) {
                            callback.sendMedia(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<Series> call, Throwable t) {

                    }
                });
    }

    /**
     * execute() blocks the calling thread until the response arrives. A non-2xx status becomes an
     * IOException naming the path, and I/O errors from execute propagate as well.
     */
    public Episode fetchEpisodeById(int episode) throws IOException {
        String episodeJson = String.format(Locale.US, EPISODE_API, episode);
        Call<Episode> episodeCall = ApiServices.get().getFeedService().fetchEpisode(episodeJson);
        Response<Episode> response = episodeCall.execute();
        if(!response.isSuccessful()) {
            throw new IOException("Unable to fetch "+ episodeJson);
        }
        return response.body();
    }

    public Series fetchSeriesById(int series) throws IOException {
        String seriesJson = String.format(Locale.US, SERIES_API, series);
        Call<Series> seriesCall = ApiServices.get().getFeedService().fetchSeries(seriesJson);
        Response<Series> response = seriesCall.execute();
        if(!response.isSuccessful()) {
            throw new IOException("Unable to fetch "+ seriesJson);
        }
        return response.body();
    }

    /**
     * On IOException the object passed in is returned unchanged; on success it is replaced by the
     * fetched body.
     */
    public MediaObject fetchSelectedMedia(MediaObject object) {
        try {
            if(object.isEpisode()) {
                object = fetchEpisodeById(object.getId());
            } else {
                object = fetchSeriesById(object.getId());
            }
        } catch (IOException e) {
            //no-op
        }
        return object;
    }
}
