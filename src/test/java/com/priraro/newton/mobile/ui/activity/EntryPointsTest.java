/*
 * Robolectric tests of entry points other than a home tile: links passed to the splash as intent
 * data, the latest-video shortcut, and the introduction pager. Each test clears FeedManager so the
 * splash loads the feed before routing. opened checks that home is at the bottom of host.stack and
 * returns the media extra of the last activity reached. When no pager was reached, its cast throws
 * and the test fails.
 */
package com.priraro.newton.mobile.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.priraro.newton.Feed;
import com.priraro.newton.R;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.common.model.MediaObject;
import com.priraro.newton.common.utils.TypefaceFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Invitation deep links, the latest-video shortcut and the introduction pages. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {

    @Rule
    public final Feed feed = new Feed();

    private final Host host = new Host();

    @Before
    public void clearFeed() {
        FeedManager.get().setFeedNull();
    }

    private MediaObject opened() {
        assertTrue(host.stack.get(0).get() instanceof MainActivity);
        DetailPagerRestActivity pager = (DetailPagerRestActivity) host.reached.get(host.reached.size() - 1);
        return pager.getIntent().getParcelableExtra("arg_selected_media");
    }

    private Intent splash() {
        return new Intent(Host.app(), SplashScreenActivityMobile.class);
    }

    @Test
    public void invitationLinkOpensItsEpisode() {
        host.start(splash().setData(Uri.parse("https://example.com/10/103")));
        assertEquals(103, opened().getId());
        // Any FirebaseAnalytics log message that names the episode's title counts as tracking the
        // opened link.
        boolean tracked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            tracked |= item.msg.contains("Night Fishing");
        }
        assertTrue(tracked);
    }

    @Test
    public void invitationLinkWithoutASeriesOpensHome() {
        host.start(splash().setData(Uri.parse("https://example.com/")));
        assertTrue(host.top() instanceof MainActivity);
        // Exactly two activities are reached, the splash and home, with no pager in between.
        assertEquals(2, host.reached.size());
    }

    @Test
    public void invitationLinkWithoutIdsOpensHome() {
        host.start(splash().setData(Uri.parse("https://example.com/tide-lines/2")));
        assertTrue(host.top() instanceof MainActivity);
        // A link with a mailto scheme also ends on home.
        host.start(splash().setData(Uri.parse("mailto:friend@example.com")));
        assertTrue(host.top() instanceof MainActivity);
        for (Object reached : host.reached) {
            assertFalse(reached instanceof DetailPagerRestActivity);
        }
    }

    @Test
    public void latestVideoShortcutOpensTheNewestEpisode() {
        // The shortcut is an ACTION_VIEW intent carrying the latest_video category, sent to the
        // splash like a link.
        host.start(splash().setAction(Intent.ACTION_VIEW).addCategory("latest_video"));
        // Clockwork (201) has a creation date without a time, which cannot be read: it is not the newest.
        assertEquals(203, opened().getId());
    }

    @Test
    public void introductionShowsThreePagesAndContinueEndsIt() {
        host.start(new Intent(Host.app(), IntroductionActivity.class));
        // findPager returns the first ViewPager in a depth-first walk of the decor view.
        ViewPager pager = findPager(host.top().getWindow().getDecorView());
        assertEquals(3, pager.getAdapter().getCount());
        // Jumping straight to the third page and idling lays out its heading before it is read.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        TextView heading = (TextView) host.top().findViewById(R.id.tv_intro_t32);
        // assertSame passes only for the identical object, so TypefaceFactory must hand back the
        // same Typeface instance the layout used.
        assertSame(TypefaceFactory.getEcoMiloSerifReg(host.top()), heading.getTypeface());
        host.top().findViewById(R.id.intro_continue_button).performClick();
        assertTrue(host.top().isFinishing());
    }

    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ViewPager found = findPager(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
