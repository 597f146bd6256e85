/*
 * Robolectric tests of the detail pager reached by clicking a home tile. Each test goes through
 * open, which launches from the launcher, clicks a tile and settles, so it begins on the pager
 * with that tile's page selected. Assertions read the selected page through the adapter's selected
 * fragment and read the suggestion row below the pager. The text helper returns null for a hidden
 * view, so a hidden label is told apart from an empty one, and suggestions applies that rule to
 * each row child. Tests that swipe or tap call host.settle before reading, so the new page and row
 * are in place.
 */
package com.priraro.newton.mobile.ui.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.priraro.newton.Feed;
import com.priraro.newton.R;
import com.priraro.newton.Ui;
import com.priraro.newton.common.manager.DownloadManager;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.common.utils.Prefs;
import com.priraro.newton.common.utils.permissions.Perm;
import com.priraro.newton.mobile.ui.adapter.StatePagerRestAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail pager opened from a home tile: its page, swipes, suggestions, favourite, share, rotation. */
@RunWith(RobolectricTestRunner.class)
public class DetailPagerRestActivityTest {

    @Rule
    public final Feed feed = new Feed();

    private final Host host = new Host();

    @Before
    public void clearFeed() {
        // Clearing FeedManager makes open load the feed from the Feed rule instead of reusing one
        // kept from an earlier test.
        FeedManager.get().setFeedNull();
    }

    private DetailPagerRestActivity open(String tile) {
        // Every call starts from the launcher again, so tests that open the pager more than once,
        // such as the favourite loop, each go through home first.
        host.start(Host.launcherIntent(Intent.CATEGORY_LAUNCHER));
        Ui.click(host.top(), tile);
        host.settle();
        return host.top(DetailPagerRestActivity.class);
    }

    private static View page(DetailPagerRestActivity pager) {
        return ((StatePagerRestAdapter) pager.smartViewPager.getAdapter()).findSelectedFragment().getView();
    }

    private static String text(View view, int id) {
        // isShown is checked before the cast, so a hidden or gone label yields null rather than
        // its text. For example, the series page's download label gives null.
        return view.findViewById(id).isShown() ? ((TextView) view.findViewById(id)).getText().toString() : null;
    }

    /** Taps the row's tile at the position (the ripple hands its click listener to its child). */
    private static void tap(RecyclerView row, int position) {
        ((ViewGroup) row.getChildAt(position).findViewById(R.id.ripple_cardContainer)).getChildAt(0).performClick();
    }

    private static List<String> suggestions(DetailPagerRestActivity pager) {
        List<String> titles = new ArrayList<>();
        RecyclerView row = pager.recyclerView;
        // getChildCount covers only the children laid out now, so the list holds the visible
        // tiles, not the adapter's full item count.
        for (int i = 0; i < row.getChildCount(); i++) {
            titles.add(text(row.getChildAt(i), R.id.title));
        }
        return titles;
    }

    @Test
    public void tileOpensItsPage() {
        // A stored replay title and duration for this episode are what make the Resume button
        // appear on its page.
        Prefs.setString("replay_title", "Kelp Forests");
        Prefs.setLong("replay_duration", 60000L);
        DetailPagerRestActivity pager = open("Kelp Forests");
        View page = page(pager);
        assertEquals("Kelp Forests", text(page, R.id.title));
        assertEquals("Episode 2", text(page, R.id.subtitle));
        assertEquals("Underwater woods and what lives in them.", text(page, R.id.descrition));
        assertTrue(page.findViewById(R.id.playPauseButton).isShown());
        assertTrue(page.findViewById(R.id.resumeButton).isShown());
        assertEquals("Download", text(page, R.id.downloadSwitchText));
        assertTrue(((ImageView) page.findViewById(R.id.thumbnail)).getDrawable() instanceof BitmapDrawable);
        assertTrue(page.findViewById(R.id.sponsorLogoContainer).isShown());
        assertTrue(pager.backgroundImage.getDrawable() instanceof BitmapDrawable);
        assertEquals("More episodes", pager.suggestedVideosTitle.getText().toString());
        // The row lists the other episodes of the series and leaves out the one that is open.
        assertEquals(List.of("The Long Swell", "Night Fishing"), suggestions(pager));
    }

    @Test
    public void downloadBeforeTheServiceConnectsLeavesTheSwitchOff() {
        // The binding to the download service does not connect.
        shadowOf(host.app()).declareComponentUnbindable(new ComponentName(host.app(), DownloadManager.class));
        // The storage permission is granted up front, so the click goes down the download path
        // instead of asking for permission.
        shadowOf(host.app()).grantPermissions(Perm.EXTERNAL_STORAGE);
        Prefs.get().setShowCellularDataDialog(false);
        DetailPagerRestActivity pager = open("Kelp Forests");
        Checkable downloadSwitch = (Checkable) page(pager).findViewById(R.id.downloadSwitch);
        ((View) downloadSwitch).performClick();
        // With the service never bound, the click must leave the switch unchecked and its label
        // unchanged.
        assertFalse(downloadSwitch.isChecked());
        assertEquals("Download", text(page(pager), R.id.downloadSwitchText));
    }

    private static void assertConnectionAsked() {
        // This takes the latest dialog Robolectric recorded. Dismissing it keeps it from standing
        // in for a later check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(Host.app().getString(R.string.dialog_connectivity_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
    }

    @Test
    public void offlineDownloadOrPlayOfAQueuedEpisodeAsksForAConnection() {
        shadowOf(host.app()).grantPermissions(Perm.EXTERNAL_STORAGE);
        Prefs.get().setShowCellularDataDialog(false);
        DetailPagerRestActivity pager = open("Kelp Forests");
        // This first switch click happens while still online, so the episode is queued for
        // download before the network is removed.
        page(pager).findViewById(R.id.downloadSwitch).performClick();
        shadowOf((ConnectivityManager) pager.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Play is pressed for the queued episode once the active network is null.
        page(pager).findViewById(R.id.playPauseButton).performClick();
        assertConnectionAsked();
        // No activity may start: the dialog replaces playback.
        assertNull(shadowOf(host.app()).getNextStartedActivityForResult());

        // Item 2 is Night Fishing (id 103). Its download attempt offline must ask for a connection
        // and leave it not downloading.
        pager.smartViewPager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        page(pager).findViewById(R.id.downloadSwitch).performClick();
        assertConnectionAsked();
        assertFalse(FeedManager.get().getEpisodeById(103).isDownloading());
    }

    @Test
    public void swipeFollowsThePage() throws Exception {
        DetailPagerRestActivity pager = open("Kelp Forests");
        // A smooth scroll needs host.settle before the new page and suggestions can be read.
        pager.smartViewPager.setCurrentItem(2, true);
        host.settle();
        View page = page(pager);
        assertEquals("Night Fishing", text(page, R.id.title));
        assertEquals(List.of("The Long Swell", "Kelp Forests"), suggestions(pager));
        Transformation fade = new Transformation();
        // The first getTransformation call at time 0 fixes the animation's start. The call at
        // 60000 ms lands past its end, so the alpha is the final value, a full fade-in to 1.
        pager.backgroundImage.getAnimation().getTransformation(0, fade);
        pager.backgroundImage.getAnimation().getTransformation(60000, fade);
        assertEquals(1f, fade.getAlpha(), 0f);

        // With the feed stopped, the series page at item 3 must still show its title and the
        // series heading.
        feed.stop();
        pager.smartViewPager.setCurrentItem(3, true);
        host.settle();
        assertEquals("Tide Lines", text(page(pager), R.id.title));
        assertEquals("Episodes in this series", pager.suggestedVideosTitle.getText().toString());

        pager.smartViewPager.setCurrentItem(1, true);
        host.settle();
        assertEquals(List.of("The Long Swell", "Night Fishing"), suggestions(pager));
        // The row's second and last tile must have zero left and right margins.
        View last = pager.recyclerView.getChildAt(1).findViewById(R.id.ripple_cardContainer);
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) last.getLayoutParams();
        assertEquals(List.of(0, 0), List.of(margins.leftMargin, margins.rightMargin));
    }

    @Test
    public void leavingRightAfterASwipeReturnsHome() {
        DetailPagerRestActivity pager = open("Kelp Forests");
        // No settle runs before back, so the activity leaves while the smooth scroll is still
        // pending.
        pager.smartViewPager.setCurrentItem(2, true);
        host.back();
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void suggestionScrollsThePagerOrOpensANewOne() {
        DetailPagerRestActivity pager = open("Kelp Forests");
        // Tapping a suggestion from the same series scrolls this pager to it (item 2) instead of
        // starting another activity.
        tap(pager.recyclerView, 1);
        host.settle();
        assertEquals(2, pager.smartViewPager.getCurrentItem());
        assertTrue(host.top() == pager);

        host.back();
        View tile = last(host.top().getWindow().getDecorView(), "Small Machines");
        // The click listener sits on an ancestor of the title text, so the loop climbs until it
        // reaches one.
        while (!tile.hasOnClickListeners()) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        host.settle();
        DetailPagerRestActivity series = host.top(DetailPagerRestActivity.class);
        // A series page has no download label, so text gives null.
        assertEquals(null, text(page(series), R.id.downloadSwitchText));
        // The adapter holds three items even though suggestions reads only the laid-out children.
        assertEquals(3, series.recyclerView.getAdapter().getItemCount());
        assertEquals("Clockwork", suggestions(series).get(0));
        tap(series.recyclerView, 0);
        host.settle();
        DetailPagerRestActivity list = host.top(DetailPagerRestActivity.class);
        // A suggestion from the series page pushes a new pager. host.stack holds the activities
        // with the series pager second from the top, read through get().
        assertTrue(list != series && host.stack.get(host.stack.size() - 2).get() == series);
        assertEquals("Clockwork", text(page(list), R.id.title));
        assertEquals(3, list.smartViewPager.getAdapter().getCount());
    }

    /** The last shown TextView under the view with this text (the lowest shelf's tile). */
    private static View last(View view, String text) {
        // The view itself is a candidate only if it is a shown TextView whose text equals the
        // given text.
        View found = view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText()) ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View inner = last(((ViewGroup) view).getChildAt(i), text);
            // A match found deeper or in a later child replaces an earlier one, so the depth-first
            // search returns the last match in child order.
            found = inner != null ? inner : found;
        }
        return found;
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void favouriteShowsOnTheHomeShelfUntilUnmarked() {
        // The same steps run twice, first marking and then unmarking, because the favourite state
        // carries from the first round to the second.
        for (boolean marked : new boolean[]{true, false}) {
            DetailPagerRestActivity pager = open("Kelp Forests");
            shadowOf(pager).clickMenuItem(R.id.media_favorite_menu_item);
            // One second of looper time lets the confirmation message appear before the screen's
            // texts are read.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            assertTrue(Ui.texts(pager).contains("Kelp Forests " + (marked ? "added to" : "removed from") + " favorites"));
            MenuItem item = shadowOf(pager).getOptionsMenu().findItem(R.id.media_favorite_menu_item);
            // getCreatedFromResId shows which drawable resource the menu icon was built from.
            assertEquals(marked ? R.drawable.icon_favorite : R.drawable.icon_favorite_border, shadowOf(item.getIcon()).getCreatedFromResId());
            host.back();
            List<String> home = Ui.texts(host.top());
            assertEquals(marked, home.contains("Favorites"));
            // The home screen's second-to-last text is the marked episode while it is a favourite,
            // and Small Machines otherwise.
            assertEquals(marked ? "Kelp Forests" : "Small Machines", home.get(home.size() - 2));
        }
    }

    @Test
    public void shareOffersTheItemsLink() {
        DetailPagerRestActivity pager = open("Kelp Forests");
        shadowOf(pager).clickMenuItem(R.id.media_share_menu_item);
        // The share is sent through a chooser, so the ACTION_SEND intent is read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(host.app()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share this episode", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Watch this episode", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Kelp Forests", share.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("https://example.com/tide-lines/2", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rotationKeepsThePageAndScrollsUp() {
        DetailPagerRestActivity pager = open("Kelp Forests");
        pager.scrollView.scrollTo(0, 200);
        assertEquals(200, pager.scrollView.getScrollY());
        // This adds the landscape qualifier, and configurationChange on the top activity's
        // controller delivers it.
        RuntimeEnvironment.setQualifiers("+land");
        host.stack.get(host.stack.size() - 1).configurationChange();
        host.settle();
        // The same pager instance survives the change, and its scroll view returns to the top.
        assertTrue(host.top() == pager);
        assertEquals(0, pager.scrollView.getScrollY());
        assertEquals("Kelp Forests", text(page(pager), R.id.title));
    }

    @Test
    public void goneFeedIsLoadedAgain() {
        open("Kelp Forests");
        FeedManager.get().setFeedNull();
        // A pause and resume with FeedManager empty sends the app back through the splash. The
        // splash reloads the feed and ends with home alone on the stack.
        host.stack.get(host.stack.size() - 1).pause().resume();
        host.settle();
        assertTrue(host.reached.get(host.reached.size() - 2) instanceof SplashScreenActivityMobile);
        assertTrue(host.top() instanceof MainActivity && host.stack.size() == 1);
        assertTrue(Ui.texts(host.top()).contains("Kelp Forests"));
    }
}
