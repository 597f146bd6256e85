package com.priraro.newton.common.manager;

import android.os.Looper;

import com.priraro.newton.Feed;
import com.priraro.newton.R;
import com.priraro.newton.common.api.rest.ApiServices;
import com.priraro.newton.common.model.Episode;
import com.priraro.newton.common.model.MediaObject;
import com.priraro.newton.common.model.Series;
import com.priraro.newton.common.model.Shelf;
import com.priraro.newton.common.realm.RealmDatabaseImpl;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The feed load through the app's own client (ApiServices, Gson deserializers, OkHttp) against the feed server. */
@RunWith(RobolectricTestRunner.class)
public class FeedManagerTest {

    @Rule
    public final Feed feed = new Feed();

    @Before
    public void load() {
        // The feed is cleared, so each test starts from a fresh load.
        FeedManager.get().setFeedNull();
        AtomicReference<Boolean> result = new AtomicReference<>();
        FeedManager.get().fetchFeed(result::set);
        // The answer comes on a callback. True means the feed loaded.
        Feed.idleUntil(() -> result.get() != null);
        assertTrue(result.get());
    }

    @Test
    public void feedComesOutAsTheCatalogHasIt() {
        List<Shelf> shelves = FeedManager.get().getShelves();
        assertEquals("Small Machines", shelves.get(0).getTitle());
        assertTrue(shelves.get(0).showAsBanner());
        assertEquals("Tide Lines", shelves.get(1).getTitle());
        assertFalse(shelves.get(1).showAsBanner());

        Series series = FeedManager.get().getSeriesById(10);
        assertEquals("Tide Lines", series.getTitle());
        assertEquals(3, series.getEpisodes().size());
        assertTrue(series.getCardImage().endsWith("/images/series/10/card.png"));

        Episode episode = FeedManager.get().getEpisodeById(10, 101);
        assertEquals("The Long Swell", episode.getTitle());
        assertEquals(10, episode.getSeriesId());
        assertTrue(episode.getBackgroundImage().endsWith("/images/episode/101/background.png"));
        assertTrue(episode.canDownload());
        // Fields are read in UTC, so the date (2017-03-06) does not shift with the machine's time
        // zone.
        Calendar created = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        created.setTime(episode.getCreationDate());
        assertEquals(2017, created.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, created.get(Calendar.MONTH));
        assertEquals(6, created.get(Calendar.DAY_OF_MONTH));
        // Noon is read on the 24-hour clock, for episodes and series alike.
        created.setTime(FeedManager.get().getEpisodeById(20, 203).getCreationDate());
        // This expects 12, not 0: the hour is read as a 24-hour value.
        assertEquals(12, created.get(Calendar.HOUR_OF_DAY));
        created.setTime(FeedManager.get().getSeriesById(20).getCreationDate());
        assertEquals(12, created.get(Calendar.HOUR_OF_DAY));
    }

    /** A fetch started before the last one answered replaces it; no timeout fires after the answer. */
    @Test
    public void secondFetchLeavesNoTimeoutBehind() {
        List<Boolean> first = new ArrayList<>();
        List<Boolean> second = new ArrayList<>();
        FeedManager.get().fetchFeed(first::add);
        // The second fetch is started before the first has answered.
        FeedManager.get().fetchFeed(second::add);
        Feed.idleUntil(() -> !second.isEmpty());
        // The clock runs 11 seconds past the answer, so a timeout left pending would have fired
        // and reported false.
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList(true), second);
        // The replaced fetch may never answer, but it must never report a failure.
        assertFalse(first.contains(false));
    }

    @Test
    public void favouritesShelfHoldsEveryFavouriteOnce() {
        RealmDatabaseImpl.get().setFavoriteMedia(FeedManager.get().getSeriesById(10), true);
        RealmDatabaseImpl.get().setFavoriteMedia(FeedManager.get().getSeriesById(20), true);
        List<Shelf> shelves = FeedManager.get().getShelves();
        List<Integer> ids = new ArrayList<>();
        // The favourites shelf is the last shelf.
        for (MediaObject media : shelves.get(shelves.size() - 1).getItems()) {
            ids.add(media.getId());
        }
        // Favourites are unset before asserting, so a failing assertion leaves none behind for
        // other tests.
        RealmDatabaseImpl.get().setFavoriteMedia(FeedManager.get().getSeriesById(10), false);
        RealmDatabaseImpl.get().setFavoriteMedia(FeedManager.get().getSeriesById(20), false);
        Collections.sort(ids);
        // Both series (each on two shelves) and all their episodes.
        assertEquals(Arrays.asList(10, 20, 101, 102, 103, 201, 202, 203), ids);
    }

    @Test
    public void itemIsFetchedByItsOwnUrl() {
        Episode feedCopy = FeedManager.get().getEpisodeById(20, 202);
        AtomicReference<MediaObject> fetched = new AtomicReference<>();
        FeedManager.get().fetchMediaObjectAsync(feedCopy, fetched::set);
        Feed.idleUntil(() -> fetched.get() != null);
        assertEquals("Bicycles", fetched.get().getTitle());
        // The fetched item is a new instance, not the copy held by the feed.
        assertTrue(fetched.get() != feedCopy);
    }

    @Test
    public void unknownIdTakesTheFailurePath() throws IOException {
        assertNotNull(FeedManager.get().fetchEpisodeById(101));
        try {
            FeedManager.get().fetchEpisodeById(999);
            fail("a 404 must throw");
        } catch (IOException expected) {
            // the caller keeps its own copy
        }
        // When the fetch fails, fetchSelectedMedia hands back the very object it was given.
        MediaObject unknown = new Episode(999, 10, null, "Unknown", null, null, null, null, null, null, false, null);
        assertSame(unknown, FeedManager.get().fetchSelectedMedia(unknown));
    }

    @Test
    public void idIsWrittenInAsciiDigitsWhateverTheLocale() throws IOException {
        Locale before = Locale.getDefault();
        // The Persian locale formats digits with non-ASCII digits. The request path must still
        // carry "101".
        Locale.setDefault(new Locale("fa"));
        try {
            assertEquals("The Long Swell", FeedManager.get().fetchEpisodeById(101).getTitle());
        } finally {
            Locale.setDefault(before);
        }
    }

    /** A JSON null among an item's additional assets is skipped; the other assets are read. */
    @Test
    public void nullAdditionalAssetIsSkipped() throws IOException {
        URL real = new URL(Host.app().getString(R.string.feed_base_url) + "api/v1/episode/101/json");
        byte[] body = new String(real.openStream().readAllBytes(), StandardCharsets.UTF_8)
                .replace("\"additional_assets\":[", "\"additional_assets\":[null,").getBytes(StandardCharsets.UTF_8);
        // Binding to port 0 lets the OS pick a free port, on loopback only.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", x -> {
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        try {
            Episode episode = ApiServices.get().getFeedService()
                    .fetchEpisode("http://localhost:" + server.getAddress().getPort() + "/").execute().body();
            assertTrue(episode.getBackgroundImage().endsWith("/images/episode/101/background.png"));
        } finally {
            // The server is stopped at once, even if the assertion fails.
            server.stop(0);
        }
    }
}
