/*
 * Launches the TV app so that its splash fills the search index. It then reads DetailActivity's
 * searchable configuration and fetches suggestions through hidden framework methods called by
 * reflection, as the system's search does. The tests check which titles match a text. They also
 * check that a chosen suggestion, turned into an intent the way the system builds one, opens its
 * details on the running device and on a new device whose feed was cleared.
 */
package com.priraro.newton.tv.ui.data;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.priraro.newton.Feed;
import com.priraro.newton.Ui;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.tv.ui.activity.DetailActivity;
import com.priraro.newton.tv.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;
import static org.robolectric.util.ReflectionHelpers.callStaticMethod;

/** The system's global search, as it reads the app's searchable configuration, over the index the TV splash builds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class VideoProviderTest {

    @Rule
    public final Feed feed = new Feed();

    private final Host host = new Host();
    private SearchableInfo searchable;

    @Before
    public void launch() throws Exception {
        // The feed is cleared so that this launch loads it and builds the index the queries read.
        FeedManager.get().setFeedNull();
        host.start(Host.launcherIntent(Intent.CATEGORY_LEANBACK_LAUNCHER));
        ActivityInfo activity = host.app().getPackageManager().getActivityInfo(
                new ComponentName(host.app(), DetailActivity.class), PackageManager.GET_META_DATA);
        searchable = callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                from(Context.class, host.app()), from(ActivityInfo.class, activity), from(int.class, 0));
    }

    /** The suggestions the system search gets for the typed text. */
    private Cursor suggest(String query) {
        // getSuggestions queries the provider that the searchable configuration names, passing the
        // typed text.
        return callInstanceMethod(host.app().getSystemService(SearchManager.class), "getSuggestions",
                from(SearchableInfo.class, searchable), from(String.class, query));
    }

    /**
     * Collects the first text column of each row in the cursor's order, then closes the cursor.
     */
    private List<String> titles(String query) {
        List<String> titles = new ArrayList<>();
        try (Cursor c = suggest(query)) {
            while (c.moveToNext()) {
                titles.add(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            }
        }
        return titles;
    }

    @Test
    public void suggestionsAreTheMatchingEpisodesAndTheEpisodesOfMatchingSeries() {
        // Uppercase text still finds the episode, and a word that no title contains still matches
        // one. A series name returns its three episodes, in exactly this order.
        assertEquals(List.of("Kelp Forests"), titles("KELP"));
        assertEquals(List.of("Bicycles"), titles("sprockets"));
        assertEquals(List.of("Water Mills", "Bicycles", "Clockwork"), titles("small machines"));
        assertTrue(titles("zeppelin").isEmpty());
    }

    @Test
    public void chosenSuggestionOpensItsDetailsAlsoWhenTheAppWasNotRunning() {
        Intent intent;
        try (Cursor c = suggest("kelp")) {
            c.moveToFirst();
            // The data URI is the configured suggest data, then a slash, then the row's id. The
            // component is the searchable activity, with NEW_TASK added as for a start from
            // outside the app.
            intent = new Intent(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_ACTION)),
                    Uri.parse(searchable.getSuggestIntentData() + "/"
                            + c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID))))
                    .setComponent(searchable.getSearchActivity()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        host.start(intent);
        assertTrue(Ui.texts(host.top(DetailActivity.class)).containsAll(List.of("Kelp Forests", "The Long Swell")));

        // Clearing the feed and building a new Host starts DetailActivity cold; Back must then
        // reach the home rather than leave the app.
        FeedManager.get().setFeedNull();
        Host cold = new Host();
        cold.start(intent);
        assertTrue(Ui.texts(cold.top(DetailActivity.class)).contains("Kelp Forests"));
        cold.back();
        assertTrue(cold.top() instanceof MainActivity);
    }
}
