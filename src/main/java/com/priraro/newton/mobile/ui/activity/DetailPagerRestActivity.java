/*
 * Shows a swipeable detail screen for a selected media item, with a background image, a row of
 * suggested episodes, favorite and share menu items, and download actions. Callers start it
 * through one of two static launchers, and onStart rebuilds the shelf from the intent and hands it
 * to the pager adapter. The EventBus subscription is live only between onResume and onPause. A
 * PageChangeEvent replaces the current media and refreshes the menu and background, and a later
 * MediaLoadEvent with the same id fills the suggested row and finishes a deferred background load.
 * Download commands from the detail fragments reach a DownloadManager service through the
 * DownloadAccess methods. If the feed is empty at create, start or resume, the activity finishes
 * with a "redownload" result.
 */
package com.priraro.newton.mobile.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.priraro.newton.R;
import com.priraro.newton.common.analytics.firebase.FirebaseProvider;
import com.priraro.newton.common.event.AnalyticsMediaSelectEvent;
import com.priraro.newton.common.event.MediaLoadEvent;
import com.priraro.newton.common.event.MediaSelectEvent;
import com.priraro.newton.common.event.MessageEvent;
import com.priraro.newton.common.event.OrientationChangeEvent;
import com.priraro.newton.common.event.PageChangeEvent;
import com.priraro.newton.common.event.UiUpdateEvent;
import com.priraro.newton.common.exception.OOMStreamBitmapDecoder;
import com.priraro.newton.common.manager.DownloadManager;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.common.model.Episode;
import com.priraro.newton.common.model.MediaObject;
import com.priraro.newton.common.model.Series;
import com.priraro.newton.common.model.Shelf;
import com.priraro.newton.common.realm.RealmDatabase;
import com.priraro.newton.common.realm.RealmDatabaseImpl;
import com.priraro.newton.common.utils.AppUtils;
import com.priraro.newton.common.utils.DialogUtil;
import com.priraro.newton.common.utils.LogUtils;
import com.priraro.newton.common.utils.NetworkUtils;
import com.priraro.newton.common.utils.Prefs;
import com.priraro.newton.common.utils.UiUtils;
import com.priraro.newton.common.utils.permissions.Perm;
import com.priraro.newton.mobile.ui.adapter.EpisodeRowAdapter;
import com.priraro.newton.mobile.ui.adapter.StatePagerRestAdapter;
import com.priraro.newton.mobile.ui.fragment.DetailFragment;
import com.priraro.newton.mobile.ui.fragment.DownloadAccess;
import com.priraro.newton.mobile.ui.listener.PagerSwipeRestListener;
import com.priraro.newton.mobile.ui.listener.ToolbarScrollListener;
import com.priraro.newton.mobile.ui.views.SmartViewPager;
import com.priraro.newton.tv.ui.presenter.listener.AnimationListenerImpl;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.androidalliance.edgeeffectoverride.ScrollView;

/**
 * Implements DownloadAccess so the pager's fragments can start, cancel and delete downloads for
 * the current media. autoHideHelper and updateCastButton come from BaseCastActivity.
 */
public class DetailPagerRestActivity extends BaseCastActivity implements DownloadAccess {

    /**
     * Log tag used by the background fade debug messages.
     */
    private static final String tag = DetailPagerRestActivity.class.getSimpleName();

    @BindView(R.id.loadingView)
    protected ViewGroup loadingView;

    @BindView(R.id.toolbar)
    protected Toolbar toolbar;

    @BindView(R.id.scrollView)
    protected ScrollView scrollView;

    @BindView(R.id.background)
    protected ImageView backgroundImage;

    @BindView(R.id.suggestedVideosTitle)
    protected TextView suggestedVideosTitle;

    @BindView(R.id.suggestedVideosWrapper)
    protected LinearLayout suggestedVideosWrapper;

    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;

    @BindView(R.id.detailPager)
    protected SmartViewPager smartViewPager;

    /**
     * Passed to NetworkUtils.checkConnectionNotify for the notice shown when there is no
     * connection.
     */
    protected DialogInterface.OnClickListener connectionDialogListener;
    /**
     * Turns swipes on the pager into adapter callbacks; the adapter is registered as a callback
     * only while the activity is resumed.
     */
    private PagerSwipeRestListener pagerSwipeListener;
    private StatePagerRestAdapter pagerAdapter;

    /**
     * The delayed fade-in task of the latest animated background change. It is kept so a newer
     * change or onDestroy can remove it before it starts an image load.
     */
    private Runnable pendingFadeInRunnable;
    /**
     * True from the start of a fade-out until the new image or placeholder has been set. While it
     * is true, a further animated change does not start a second fade-out.
     */
    private boolean fadingBackground;
    private EpisodeRowAdapter episodeAdapter;

    /**
     * Created in initViews on the main thread; it posts the delayed fade-in.
     */
    private Handler handler;

    /**
     * The media currently shown. It is read from the intent in onStart, replaced on each page
     * change, and swapped for the loaded copy from MediaLoadEvent when the ids match.
     */
    private MediaObject media;
    private Shelf shelf;
    /**
     * Backing list of the suggested row, created lazily in refreshContent. The same list object is
     * handed to EpisodeRowAdapter and is cleared and refilled in place.
     */
    private List<MediaObject> suggestedEpisodes;

    /**
     * Set when the current media has no background image URL. updateMedia then loads the
     * background and sends the selection analytics once a loaded copy arrives, and clears the
     * flag.
     */
    private boolean pendingBackgroundLoad;

    //Services
    private DownloadManager downloadManager;
    /**
     * Assigned in initServices; onDestroy unbinds only when it is non-null, which skips the unbind
     * when onCreate finished early.
     */
    private ServiceConnection serviceConnection;

    private RealmDatabase realmDatabase;

    private MenuItem shareMenuItem;
    private MenuItem favoriteMenuItem;
    /**
     * True unless the shelf was built from an explicit list in onStart. onMediaSelectEvent uses it
     * to decide whether this screen closes after opening another one.
     */
    private boolean fromShelf;

    /**
     * Starts the screen for result with request code 4560, passing the selected item and an
     * explicit list. No shelf id is put in the intent, so onStart looks up the default id 0 and
     * uses the list only if that lookup returns null.
     */
    public static void startWithEpisodeList(Activity parentActivity, MediaObject selectedMedia, ArrayList<MediaObject> eventList) {

        Intent newIntent = new Intent(parentActivity, DetailPagerRestActivity.class);
        newIntent.putExtra("arg_selected_media", selectedMedia);
        newIntent.putParcelableArrayListExtra("arg_selected_shelf_abs", eventList);
        parentActivity.startActivityForResult(newIntent, 4560);
    }

    /**
     * Starts the screen with a shelf id that onStart resolves through FeedManager. It uses the
     * same request code 4560 as the list launcher, so the caller handles the "redownload" result
     * from either in the same way.
     */
    public static void startWithShelfId(Activity parentActivity, MediaObject selectedMedia, int shelfId) {

        Intent newIntent = new Intent(parentActivity, DetailPagerRestActivity.class);
        newIntent.putExtra("arg_selected_media", selectedMedia);
        newIntent.putExtra("arg_selected_shelf", shelfId);
        parentActivity.startActivityForResult(newIntent, 4560);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Hands this onCreate moment to Firebase Performance's app start trace under this
        // activity's class name.
        AppStartTrace.setLauncherActivityOnCreateTime("com.priraro.newton.mobile.ui.activity.DetailPagerRestActivity");
        super.onCreate(bundle);

        // With no feed data nothing can be shown, so the activity finishes at once with RESULT_OK
        // and a "redownload" extra. onStart and onResume repeat the same check.
        if (FeedManager.get().isFeedEmpty()) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("redownload", "redownload");
            setResult(RESULT_OK, resultIntent);
            finish();
        } else {
            // initViews must run first: it binds the views and creates the handler that the
            // toolbar, pager and background code use.
            initViews();
            initToolbar();
            initPager();
            initServices();
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_detail_pager);
        // Fills the @BindView fields; this only works after setContentView has inflated the
        // layout.
        ButterKnife.bind(this);

        handler = new Handler();
    }

    private void initToolbar() {

        setupToolbar(toolbar, true);
        // Reacts to every scroll change of the detail content by adjusting the toolbar.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ToolbarScrollListener(scrollView, toolbar));
    }

    private void initPager() {

        pagerSwipeListener = new PagerSwipeRestListener(smartViewPager);
        pagerAdapter = new StatePagerRestAdapter(getSupportFragmentManager());
        pagerAdapter.setViewPager(smartViewPager);
        // PagerTouchListener decides whether a drag goes to the pager or to the vertical scroll.
        smartViewPager.setOnTouchListener(new PagerTouchListener());
    }

    private void initServices() {

        realmDatabase = RealmDatabaseImpl.get();

        // downloadManager stays null until the binder connects, which is why every download method
        // checks it. onServiceDisconnected leaves the old reference in place.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                downloadManager = ((DownloadManager.ServiceBinder) service).getDownloadService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Intent downloadServiceIntent = new Intent(this, DownloadManager.class);
        // The service is started only when AppUtils reports it is not running. The bind then
        // attaches to that instance, and BIND_AUTO_CREATE creates one if needed.
        if (!AppUtils.isServiceRunning(DownloadManager.class)) {
            DownloadManager.startManager(this);
        }
        bindService(downloadServiceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.application_appbar, menu);

        // Both items are first forced visible and then adjusted from the current media, so share
        // stays hidden for media that cannot be shared. This relies on media having been set in
        // onStart.
        shareMenuItem = menu.findItem(R.id.media_share_menu_item);
        shareMenuItem.setVisible(true);

        favoriteMenuItem = menu.findItem(R.id.media_favorite_menu_item);
        favoriteMenuItem.setVisible(true);

        updateFavoriteIcon(media.isFavorites());
        updateShareVisibility(media.canShare());

        return true;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);

        // Both items are hidden again when the menu closes; the next onCreateOptionsMenu makes
        // them visible again.
        shareMenuItem.setVisible(false);
        favoriteMenuItem.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for every item, including items neither branch handles.
        if (item.getItemId() == R.id.media_share_menu_item) {
            shareMedia();
        } else if (item.getItemId() == R.id.media_favorite_menu_item) {
            toggleFavorite();
        }
        return true;
    }

    private void toggleFavorite() {
        // Writes the flipped value to Realm and sets the icon from newValue instead of reading
        // media again. The snackbar text is the add or remove prompt formatted with the media
        // title, shown through onMessageEvent.
        boolean newValue = !media.isFavorites();
        realmDatabase.setFavoriteMedia(media, newValue);
        updateFavoriteIcon(newValue);
        EventBus.getDefault().post(new MessageEvent(String.format(getString(newValue ? R.string.favorites_promt_add : R.string.favorites_promt_del), media.getTitle()), Snackbar.LENGTH_LONG));
    }

    private void shareMedia() {

        String shareUrl = media.getWebShareUrl();

        String mediaName;
        // The localized word for episode or series fills the placeholder in both the chooser title
        // and the share subject.
        if (media.isEpisode()) {
            mediaName = getString(R.string.episode);
        } else {
            mediaName = getString(R.string.series);
        }

        // The share is tracked before the chooser opens, so it is counted even if the user backs
        // out.
        trackShare(media);

        // The share chooser is started for result with request code 155.
        startActivityForResult(AppUtils.getShareIntent(
                shareUrl,
                String.format(getString(R.string.share_dialog_title), mediaName),
                String.format(getString(R.string.share_subject), mediaName), media), 155);
    }

    /**
     * The null check is needed because refreshContent can run from onResume before
     * onCreateOptionsMenu has stored the item.
     */
    private void updateFavoriteIcon(boolean favorite) {
        if (favoriteMenuItem != null) {
            if (favorite) {
                favoriteMenuItem.setIcon(R.drawable.icon_favorite);
            } else {
                favoriteMenuItem.setIcon(R.drawable.icon_favorite_border);
            }
        }
    }

    private void updateShareVisibility(boolean share) {
        if (shareMenuItem != null) {
            shareMenuItem.setVisible(share);
        }
    }

    @Override
    protected void onStart() {
        // Reports the onStart moment to the same Firebase start trace.
        AppStartTrace.setLauncherActivityOnStartTime("com.priraro.newton.mobile.ui.activity.DetailPagerRestActivity");
        super.onStart();

        if (FeedManager.get().isFeedEmpty()) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("redownload", "redownload");
            setResult(RESULT_OK, resultIntent);
            finish();
        } else {

            // Media and shelf are read again from the intent on every start, so media goes back to
            // the launch item after the screen returns to the foreground.
            media = getIntent().getParcelableExtra("arg_selected_media");
            // A missing shelf id defaults to 0 before the FeedManager lookup.
            shelf = FeedManager.get().getShelfById(getIntent().getIntExtra("arg_selected_shelf", 0));

            // The explicit list is used only when the id lookup gives no shelf and the list extra
            // exists. Every other case sets fromShelf, including the case where the shelf stays
            // null.
            if (shelf == null && getIntent().hasExtra("arg_selected_shelf_abs")) {
                shelf = new Shelf();
                List<MediaObject> eventList = getIntent().getParcelableArrayListExtra("arg_selected_shelf_abs");
                shelf.setItems(eventList);
            } else {
                fromShelf = true;
            }

            pagerAdapter.setSelection(media, shelf);
        }
    }

    @Override
    protected void onResume() {
        // Reports the onResume moment to the same Firebase start trace.
        AppStartTrace.setLauncherActivityOnResumeTime("com.priraro.newton.mobile.ui.activity.DetailPagerRestActivity");
        super.onResume();
        // Registered here and unregistered in onPause, so events posted while the screen is paused
        // never reach these handlers.
        EventBus.getDefault().register(this);

        if (FeedManager.get().isFeedEmpty()) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("redownload", "redownload");
            setResult(RESULT_OK, resultIntent);
            finish();
        } else {

            // Attaches the adapter to swipe callbacks for the resumed period; onPause detaches it.
            pagerSwipeListener.addCallback(pagerAdapter);
            // Not animated: on first display and on return, the background is loaded directly
            // without the fade sequence.
            refreshContent(false);
            scrollView.fullScroll(View.FOCUS_UP);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        // Mirrors the addCallback in onResume so swipes made while paused do not reach the
        // adapter.
        pagerSwipeListener.removeCallback(pagerAdapter);
    }

    @Override
    protected void onDestroy() {

        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        // A pending background fade-in would start an image load for this destroyed activity.
        if (handler != null) {
            handler.removeCallbacks(pendingFadeInRunnable);
        }
        super.onDestroy();
    }

    @Override
    public void onCastAvailableChanged(boolean castAvailable) {
        // When cast becomes available the cast button is refreshed and the toolbar is moved back
        // to translation 0 so it is fully shown. Otherwise autoHideHelper hides it.
        if(castAvailable) {
            updateCastButton();
            findViewById(R.id.toolbar).setTranslationY(0);
        }
        else {
            autoHideHelper.hide();
        }
    }

    /**
     * Uses EventBus's default posting thread mode, so the handler runs on the thread that posted
     * the event.
     */
    @Subscribe
    public void onPageChangeEvent(PageChangeEvent event) {

        // The new media comes from the event.
        media = event.getMedia();
        // A background load still pending for the previous page does not apply to this one.
        pendingBackgroundLoad = false;

        // Animated: the old background fades out and the new one is loaded after the delay in
        // loadBackgroundImage.
        refreshContent(true);

        // Without a background URL, the suggested row waits for the MediaLoadEvent of this media.
        // With one, the row is built at once from the page's media.
        if (TextUtils.isEmpty(media.getBackgroundImage())) {
            pendingBackgroundLoad = true;
        } else {
            updateSuggestedVideos(media);
        }

        scrollView.fullScroll(View.FOCUS_UP);
    }

    /**
     * Runs on the main thread because it touches fragment and adapter views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UiUpdateEvent event) {
        refreshFragments();

        // The catch covers the case where no suggested row has been built yet and episodeAdapter
        // is still null.
        try {
            episodeAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onOrientationEvent(OrientationChangeEvent event) {
        // Scrolls the content back to the top 300 ms after an orientation change instead of
        // immediately.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        }, 300);
    }

    @Subscribe
    public void onMediaSelectEvent(MediaSelectEvent event) {
        // Analytics-only select events are ignored. If the item is not in the current pager, a new
        // detail screen opens with the event's list. This screen closes only when its own shelf
        // came from an explicit list, so a screen opened from a shelf stays on the back stack.
        if (!event.isAnalyticsEvent()) {
            if(!pagerAdapter.scrollToMedia(event.getMediaObject())) {
                startWithEpisodeList(DetailPagerRestActivity.this, event.getMediaObject(), event.getEventList());
                if(!fromShelf) {
                    finish();
                }
            }
        }
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Every MessageEvent, including the ones this activity posts, becomes a snackbar anchored
        // on the scroll view with the event's duration.
        Snackbar.make(scrollView, event.getMessage(), event.duration).show();
    }

    private void trackShare(MediaObject object) {

        // Sends the media type flag and title to Firebase analytics.
        FirebaseProvider.get().eventTrackShareMedia(object.isEpisode(), object.getTitle());
    }

    private void refreshFragments() {
        // Every fragment the adapter returns is cast to DetailFragment, so the adapter must hold
        // only that type.
        for (Object tmpObject : pagerAdapter.getFragments()) {
            ((DetailFragment) tmpObject).updateDownloadState();
        }
    }

    private void refreshContent(boolean animate) {
        // Menu state is refreshed from the current media before the background changes.
        updateFavoriteIcon(media.isFavorites());
        updateShareVisibility(media.canShare());

        // Creates the suggested list lazily so that updateSuggestedVideos always has a list to
        // clear.
        if (suggestedEpisodes == null) {
            suggestedEpisodes = new ArrayList<>();
        }
        reloadBackground(animate);
    }

    /**
     * Public entry point that reloads the background of the current media.
     */
    public void reloadBackground(boolean animate) {
        loadBackgroundImage(media, animate);

    }

    @Subscribe
    public void onMediaLoadEvent(MediaLoadEvent event) {

        updateMedia(event.getMediaObject());
    }

    /**
     * The loaded object is accepted only if its id matches the current media, so a late load for a
     * page already swiped away is dropped; for example, with current id 7 an event for id 5
     * changes nothing.
     */
    public void updateMedia(MediaObject mediaObject) {

        if (media.getId() == mediaObject.getId()) {
            media = mediaObject;
            updateSuggestedVideos(media);
            // The flag is cleared only after reloadBackground. That way loadBackgroundImage skips
            // its own analytics call and the call here sends it once. If the loaded copy still has
            // no URL, the flag set inside loadBackgroundImage is cleared here as well.
            if (pendingBackgroundLoad) {
                reloadBackground(true);
                trackMediaSelected();
                pendingBackgroundLoad = false;
            }
        }
    }

    private void trackMediaSelected() {
        EventBus.getDefault().post(new AnalyticsMediaSelectEvent(media));
    }

    private void updateSuggestedVideos(MediaObject selectedMediaObject) {
        // A null media collapses the row without touching the list or the adapter.
        if (selectedMediaObject == null) {
            collapseSuggestedVideos();
        } else {

            if (selectedMediaObject.isEpisode()) {
                suggestedVideosTitle.setText(R.string.suggested_videos_title_episode);
            } else {
                suggestedVideosTitle.setText(R.string.suggested_videos_title_series);
            }

            suggestedEpisodes.clear();
            try {
                // Keeps only episodes whose id differs from the current media and which report
                // isEpisode. For example, episodes 1, 2 and 3 with current id 2 give 1 and 3. The
                // catch absorbs a null episode list, which leaves the row empty.
                for (Episode tmpEpisode : selectedMediaObject.getEpisodes().size() > 0 ? selectedMediaObject.getEpisodes() : new ArrayList<Episode>()) {
                    if (tmpEpisode.getId() != media.getId()) {
                        if (tmpEpisode.isEpisode()) {
                            suggestedEpisodes.add(tmpEpisode);
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            updateEpisodeRow();
        }
    }

    private void updateEpisodeRow() {

        // An empty row is collapsed to 1 pixel and made INVISIBLE rather than GONE, so it still
        // takes a 1-pixel slot in the layout.
        if (suggestedEpisodes.size() > 0) {
            expandSuggestedVideos();
            suggestedVideosWrapper.setVisibility(View.VISIBLE);
        } else {
            collapseSuggestedVideos();
            suggestedVideosWrapper.setVisibility(View.INVISIBLE);
        }

        // The adapter and its horizontal layout manager are created on the first call. Later calls
        // pass the same list object to setMediaObjects.
        if (episodeAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            episodeAdapter = new EpisodeRowAdapter(this, suggestedEpisodes, true);
            recyclerView.setAdapter(episodeAdapter);
        } else {
            episodeAdapter.setMediaObjects(suggestedEpisodes);
        }
    }

    private void collapseSuggestedVideos() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) suggestedVideosWrapper.getLayoutParams();
        // Collapses the row to a height of 1 pixel, not 0.
        params.height = 1;
        suggestedVideosWrapper.setLayoutParams(params);
        suggestedVideosWrapper.requestLayout();
    }

    private void expandSuggestedVideos() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) suggestedVideosWrapper.getLayoutParams();
        // WRAP_CONTENT restores the row's natural height.
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        suggestedVideosWrapper.setLayoutParams(params);
        suggestedVideosWrapper.requestLayout();
    }

    /**
     * Sets the pending flag when there is no URL and sends analytics only when nothing is pending.
     * The animated path fades the image out and, after a delay, loads the new image and fades it
     * in. The direct path loads straight into the view with a placeholder on error.
     */
    private void loadBackgroundImage(final MediaObject object, boolean animate) {

        if (object != null) {

            // This checks the media field, not the object parameter; every caller passes media, so
            // the two are the same.
            if (TextUtils.isEmpty(media.getBackgroundImage())) {
                pendingBackgroundLoad = true;
            }

            if (!pendingBackgroundLoad) {
                trackMediaSelected();
            }

            // The display size is passed to override, so Glide decodes the bitmap at screen
            // dimensions rather than at full source size.
            final Point size = UiUtils.getDisplaySize(this);

            if (animate) {

                // During rapid swipes a second change arrives mid-fade, keeps the faded state, and
                // only replaces the delayed fade-in task. fadingBackground is set when the
                // fade-out starts, not when it is requested.
                if (!fadingBackground) {
                    LogUtils.LOGD(tag, "Starting fade out");
                    final Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
                    // Fill-after keeps the image transparent once the fade-out ends, until the
                    // fade-in replaces it.
                    fadeOutAnimation.setFillAfter(true);
                    fadeOutAnimation.setAnimationListener(new AnimationListenerImpl() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            fadingBackground = true;
                        }
                    });

                    backgroundImage.clearAnimation();
                    backgroundImage.startAnimation(fadeOutAnimation);
                }

                // Only the newest page's image is loaded; older fade-ins that have not run yet are
                // removed.
                if (pendingFadeInRunnable != null) {
                    LogUtils.LOGD(tag, "Removing callback");
                    handler.removeCallbacks(pendingFadeInRunnable);
                }

                // Load the new background after the fade out and fade it in
                pendingFadeInRunnable = new Runnable() {

                    @Override
                    public void run() {
                        LogUtils.LOGD(tag, "Starting runnable");
                        final Animation fadeInAnimation = AnimationUtils.loadAnimation(DetailPagerRestActivity.this, R.anim.fade_in);
                        fadeInAnimation.setFillAfter(true);

                        // The image is loaded with the custom OOMStreamBitmapDecoder and the
                        // source data is cached on disk. Both callbacks set an image and start the
                        // same fade-in.
                        Glide.with(DetailPagerRestActivity.this).load(object.getBackgroundImage())
                                .asBitmap()
                                .imageDecoder(new OOMStreamBitmapDecoder(DetailPagerRestActivity.this))
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .override(size.x, size.y).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                                LogUtils.LOGD(tag, "Starting fade in");
                                backgroundImage.setImageBitmap(resource);

                                backgroundImage.clearAnimation();
                                backgroundImage.startAnimation(fadeInAnimation);

                                // The fading flag is cleared only after the new bitmap is in
                                // place, so the next change starts a fresh fade-out.
                                fadingBackground = false;
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {

                                // On failure a placeholder is decoded from resources and faded in
                                // the same way.
                                backgroundImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.detail_placeholder));

                                backgroundImage.clearAnimation();
                                backgroundImage.startAnimation(fadeInAnimation);

                                fadingBackground = false;
                            }
                        });
                    }
                };

                // The load waits 700 ms after the fade-out starts.
                handler.postDelayed(pendingFadeInRunnable, 700);
            } else {
                // The view's alpha is set to full before the direct load.
                backgroundImage.setAlpha(1f);
                Glide.with(this).load(object.getBackgroundImage())
                        .asBitmap()
                        .error(R.drawable.detail_placeholder)
                        .imageDecoder(new OOMStreamBitmapDecoder(this))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .override(size.x, size.y).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        backgroundImage.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // errorDrawable is the detail_placeholder set with error() above.
                        backgroundImage.setImageDrawable(errorDrawable);
                    }
                });
            }
        }
    }

    @Override
    public void startDownload() {

        // On platforms with runtime permissions, storage access is checked first. A missing grant
        // triggers a request, and onRequestPermissionsResult re-enters this method.
        if (Perm.requireToAsk()) {

            if (Perm.isGranted(this, Perm.EXTERNAL_STORAGE)) {
                // Offline the connection notice shows and nothing is queued, as on older platforms.
                if (!NetworkUtils.checkConnectionNotify(this, connectionDialogListener)) {
                    return;
                }
                // On mobile data with the cellular warning enabled, the user must confirm before
                // anything is queued.
                if (NetworkUtils.isConnectedToMobile(this) && Prefs.get().showCellularDataDialog()) {
                    showCellularDialog();
                } else {
                    enqueueDownloads();
                }
            } else {
                Perm.requestPermissions(this, Perm.EXTERNAL_STORAGE);
            }
        } else if (NetworkUtils.checkConnectionNotify(this, connectionDialogListener)) {

            if (NetworkUtils.isConnectedToMobile(this) && Prefs.get().showCellularDataDialog()) {
                showCellularDialog();
            } else {
                enqueueDownloads();
            }
        }
    }

    private void enqueueDownloads() {

        // Nothing is queued before the binding has connected; the refresh below then turns the
        // switch off again.
        if (downloadManager != null) {
            if (media.isEpisode()) {
                // An episode is queued on its own.
                downloadManager.enqueue((Episode) media);
            } else {
                // A series is expanded to every episode of the series found by seriesId, and each
                // is queued in list order.
                Series series = FeedManager.get().getSeriesById(media.getSeriesId());
                List<Episode> episodes = series.getEpisodes();
                for (Episode tmpEpisode : episodes) {
                    downloadManager.enqueue(tmpEpisode);
                }
            }
        }
        // The fragments are refreshed even when nothing was queued, so their download state
        // matches the manager.
        refreshFragments();
    }

    private void showCellularDialog() {
        // Read before the dialog opens. The second listener writes this value back, restoring the
        // preference to what it was when the dialog was shown. The first listener queues the
        // downloads.
        final boolean neverAskAgainDefault = Prefs.get().showCellularDataDialog();
        DialogUtil.getCellularWarning(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                enqueueDownloads();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Prefs.get().setShowCellularDataDialog(neverAskAgainDefault);
            }
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The permission state is checked again instead of reading grantResults. A grant restarts
        // the whole startDownload flow, and a denial posts a snackbar message.
        if (Perm.isGranted(this, Perm.EXTERNAL_STORAGE)) {
            startDownload();
        } else {
            EventBus.getDefault().post(new MessageEvent("Action unavailable", Snackbar.LENGTH_LONG));
        }
    }

    @Override
    public void cancelDownload() {
        // Does nothing until the manager is bound; the fragment refresh is inside this check too.
        if (downloadManager != null) {
            if (media.isEpisode()) {
                downloadManager.cancel((Episode) media);
            } else {
                Series series = FeedManager.get().getSeriesById(media.getSeriesId());
                List<Episode> episodes = series.getEpisodes();
                // Series episodes are cancelled from last to first.
                for (int i = episodes.size() - 1; i >= 0; i--) {
                    downloadManager.cancel(episodes.get(i));
                }
            }
            refreshFragments();
        }
    }

    @Override
    public void deleteDownload(final MediaObject mediaObject) {
        // Asks for confirmation before deleting. The positive button cancels queued episodes and
        // deletes local files, and both buttons refresh the fragments. Dismissing with back runs
        // neither listener, so no refresh happens then.
        new AlertDialog.Builder(this)
                .setTitle(R.string.warning)
                .setMessage(mediaObject.isEpisode() ? R.string.dialog_delete_episode : R.string.dialog_delete_series)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (mediaObject.isEpisode()) {
                            // An episode is cancelled only if it is queued, but its local video is
                            // deleted even when the manager is not bound.
                            if (downloadManager != null && downloadManager.isEpisodeInQueue((Episode) mediaObject)) {
                                downloadManager.cancel((Episode) mediaObject);
                            }
                            ((Episode) mediaObject).deleteLocalVideo();
                        } else {
                            Series series = FeedManager.get().getSeriesById(mediaObject.getSeriesId());
                            List<Episode> episodes = series.getEpisodes();
                            // Each series episode gets the same cancel-then-delete treatment,
                            // found through FeedManager by seriesId.
                            for (Episode tmpEpisode : episodes) {
                                if (downloadManager != null && downloadManager.isEpisodeInQueue(tmpEpisode)) {
                                    downloadManager.cancel(tmpEpisode);
                                }
                                tmpEpisode.deleteLocalVideo();
                            }

                        }

                        refreshFragments();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        refreshFragments();
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Decides which container owns a drag by comparing the raw travel from the down point on each
     * axis. The dominant axis must also exceed the slop. The matching parent is told not to
     * intercept, and the other parent is released.
     */
    private class PagerTouchListener implements View.OnTouchListener {
        int downX;
        int downY;
        /**
         * Measured in raw screen pixels, with no scaling by display density.
         */
        int touchSlop = 30;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE: {
                    int moveX = (int) event.getRawX();
                    int moveY = (int) event.getRawY();

                    // For example, a down at (100,200) and a move to (140,210) give dx 40 and dy
                    // 10, which selects horizontal. A move to (105,240) gives dy 40, which selects
                    // vertical. A move to (120,210) gives dx 20, under the slop, so nothing
                    // changes.
                    int differenceX = Math.abs(moveX - downX);
                    int differenceY = Math.abs(moveY - downY);

                    // Work out if the user has moved more than the touch slop, and in which direction.
                    if (differenceY > differenceX && differenceY > touchSlop) {
                        // Vertical drag: the scroll view's parent must not intercept, and the
                        // pager's parent is allowed to.
                        smartViewPager.getParent().requestDisallowInterceptTouchEvent(false);
                        scrollView.getParent().requestDisallowInterceptTouchEvent(true);
                    } else if (differenceX > differenceY && differenceX > touchSlop) {
                        // Horizontal drag: the pager's parent must not intercept, so the pager
                        // keeps the swipe.
                        smartViewPager.getParent().requestDisallowInterceptTouchEvent(true);
                        scrollView.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                    // When the finger lifts, both parents are allowed to intercept again, so the
                    // next gesture starts undecided.
                    scrollView.getParent().requestDisallowInterceptTouchEvent(false);
                    smartViewPager.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            // Returns false so the pager still processes every event itself.
            return false;
        }

    }
}
