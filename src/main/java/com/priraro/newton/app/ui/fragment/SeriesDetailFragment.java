/*
 * Shows one series from the feed that is already loaded: its title, description and images, a
 * horizontal row of its episodes, and a button that plays the whole series. onCreateView binds the
 * views and looks up the series from the host activity's intent. onViewCreated then fills in the
 * text and images, and onActivityCreated builds the episode row. While resumed, the fragment
 * listens on the default EventBus, so picking an episode opens its detail screen and sends
 * tracking events. Playback goes to a connected cast device or to a local playlist activity, and
 * coming back from that activity sends a series-screen tracking event.
 */
package com.priraro.newton.app.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priraro.newton.App;
import com.priraro.newton.R;
import com.priraro.newton.app.ui.activity.EpisodeDetailActivity;
import com.priraro.newton.app.ui.activity.PlaybackActivity;
import com.priraro.newton.app.ui.activity.SeriesDetailActivity;
import com.priraro.newton.common.analytics.firebase.FirebaseProvider;
import com.priraro.newton.common.analytics.omnitures.OmnitureProvider;
import com.priraro.newton.common.event.MediaSelectEvent;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.common.utils.LogUtils;
import com.priraro.newton.common.utils.NetworkUtils;
import com.priraro.newton.common.utils.Prefs;
import com.priraro.newton.common.utils.TypefaceFactory;
import com.priraro.newton.common.utils.UiUtils;
import com.priraro.newton.common.model.Episode;
import com.priraro.newton.common.model.Series;
import com.priraro.newton.mobile.app.ChromecastOmnituresManager;
import com.priraro.newton.mobile.googlecast.MediaDataProvider;
import com.priraro.newton.mobile.ui.adapter.EpisodeRowAdapter;
import com.priraro.newton.mobile.ui.listener.ToolbarScrollListener;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SeriesDetailFragment extends Fragment {

    private static final String TAG = SeriesDetailFragment.class.getSimpleName();

    private VideoCastManager castManager;
    /**
     * Set once in onCreateView; it is null when no series matches the id, a case the play button
     * and onResume check for.
     */
    private Series series;
    private FeedManager feedManager;

    @BindView(R.id.background) protected ImageView backgroundImage;
    @BindView(R.id.thumbnail) protected ImageView thumbnail;
    @BindView(R.id.playPauseButton) protected Button playButton;
    @BindView(R.id.title) protected TextView title;
    @BindView(R.id.subtitle) protected TextView subtitle;
    @BindView(R.id.recyclerView) protected RecyclerView recyclerView;
    @BindView(R.id.suggestedVideosTitle) protected TextView suggestedVideosTitle;
    @BindView(R.id.sponsorLogo) protected ImageView sponsorLogo;
    @BindView(R.id.scrollView) protected ScrollView scrollView;
    @BindView(R.id.toolbar) protected Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the episode detail layout for a series, and ButterKnife fills the annotated
        // fields from it, so the binding must come before any use of them below.
        View v = inflater.inflate(R.layout.fragment_episode_detail, container, false);
        ButterKnife.bind(this, v);

        // The cast ties this fragment to SeriesDetailActivity; any other host throws
        // ClassCastException here.
        SeriesDetailActivity parentActivity = (SeriesDetailActivity) getActivity();
        parentActivity.setupToolbar(toolbar, true);
        // The layout hides the toolbar and the episode row, which the pager's pages do not use.
        toolbar.setVisibility(View.VISIBLE);
        v.findViewById(R.id.suggestedVideosWrapper).setVisibility(View.VISIBLE);

        // Relies on the feed already being loaded by the splash screen.
        feedManager = FeedManager.get();
        playButton.setText(R.string.watch_now);
        suggestedVideosTitle.setText(R.string.videos_in_this_series);

        suggestedVideosTitle = (TextView) v.findViewById(R.id.suggestedVideosTitle);
        suggestedVideosTitle.setTypeface(TypefaceFactory.getEcoSansLight(getActivity()));

        title.setTypeface(TypefaceFactory.getEcoSansLight(getActivity()));
        subtitle.setTypeface(TypefaceFactory.getEcoSansReg(getActivity()));
        playButton.setTypeface(TypefaceFactory.getEcoSansLight(getActivity()));

        castManager = VideoCastManager.getInstance();
        // Reads the series id stored under "arg_series" in the activity's intent, using 1 when the
        // extra is missing.
        series = feedManager.getSeriesById(getActivity().getIntent().getIntExtra("arg_series", 1));

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap does nothing when the series is missing, has no episodes, or there is no
                // network connection.
                if (series != null && !series.getEpisodes().isEmpty() && NetworkUtils.isConnected(getActivity())) {
                    // Captures the setting before the dialog opens so Cancel, back or a tap
                    // outside can undo a checkbox toggle made inside the dialog.
                    final boolean neverAskAgainDefault = Prefs.get().showCellularDataDialog();
                    AlertDialog dialog;

                    View checkBoxView = View.inflate(getContext(), R.layout.dialog_checkbox, null);
                    CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);

                    // The preference is written at once and inverted: checking "never ask again"
                    // stores false, so the dialog stops showing.
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            Prefs.get().setShowCellularDataDialog(!isChecked);
                        }
                    });
                    checkBox.setText(getString(R.string.dialog_never_ask_again));


                    // Warn before streaming over mobile data unless the user opted out
                    if (NetworkUtils.isConnectedToMobile(getContext()) && Prefs.get().showCellularDataDialog()) {
                        // OK plays and keeps whatever the checkbox stored, while Cancel and back
                        // restore the saved value. For example, with the setting true, the user
                        // checks the box (stores false) and presses Cancel, so true is written
                        // back and the warning shows next time.
                        dialog = new AlertDialog.Builder(getContext())
                                .setTitle(R.string.warning)
                                .setMessage(R.string.dialog_warning_cell_data)
                                .setView(checkBoxView)
                                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        startPlayback();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Prefs.get().setShowCellularDataDialog(neverAskAgainDefault);
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        Prefs.get().setShowCellularDataDialog(neverAskAgainDefault);
                                    }
                                })
                                .create();
                        dialog.show();
                    } else {
                        // Reached on non-mobile connections or after the user opted out, so
                        // playback starts without asking.
                        startPlayback();
                    }
                }
            }
        });

        // Every scroll change of the scroll view is passed to ToolbarScrollListener together with
        // the toolbar.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ToolbarScrollListener(scrollView, toolbar));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means selection events are handled only
        // while this fragment is resumed, and each register is matched by one unregister.
        EventBus.getDefault().register(this);
        if (series != null) {
            // Sets the screen name used for cast tracking each time the fragment comes back to the
            // front.
            ChromecastOmnituresManager.getInstance().setScreenName(series.getTitle());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MediaSelectEvent event) {
        LogUtils.LOGD(TAG, "Episode selected event received");
        // The media object is cast to Episode, so an event carrying any other type throws
        // ClassCastException.
        Episode episode = (Episode) event.getMediaObject();
        // Opens the episode's detail screen with the series title, then sends the same
        // episode-screen event to both analytics providers with the current cast session id.
        EpisodeDetailActivity.start(getActivity(), episode, series.getTitle());

        OmnitureProvider.get().eventTrackEpisodeScreen("mobile", episode, ChromecastOmnituresManager.getInstance().getSessionId());
        FirebaseProvider.get().eventTrackEpisodeScreen("mobile", episode.getSeries().getTitle(), episode.getSeriesId() , episode.getTitle(), episode.getId(), ChromecastOmnituresManager.getInstance().getSessionId());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has returned, so the views are bound and the series field is set
        // before it is used.
        bindSeriesDetails();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses the series without a null check, so the lookup in onCreateView must have found one.
        List<Episode> suggestedEpisodes = series.getEpisodes();

        // INVISIBLE rather than GONE keeps the header's space in the layout when the series has no
        // episodes.
        suggestedVideosTitle.setVisibility(suggestedEpisodes.size() > 0 ? View.VISIBLE : View.INVISIBLE);

        // A horizontal row in normal order, not reversed.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The list holds no series placeholder, so every item is shown.
        EpisodeRowAdapter episodeRowAdapter = new EpisodeRowAdapter(getActivity(), Series.getMediaList(suggestedEpisodes), true);

        recyclerView.setAdapter(episodeRowAdapter);
    }

    private void startPlayback() {
        // With a cast session the whole series is queued on the receiver; otherwise the episode
        // ids go to the local player as a playlist.
        if (castManager.isConnected()) {
            // Clears the tracking manager's playback flags before the new queue starts.
            ChromecastOmnituresManager.getInstance().resetPlaybackFlags();

            List<MediaQueueItem> queue = MediaDataProvider.toQueue(series.getEpisodes());

            try {
                // The queue is rebuilt with the cast library's helper and played from its first
                // item, index 0, in series order.
                App.playMediaQueue(Utils.rebuildQueue(queue), 0);
                castManager.onTargetActivityInvoked(getActivity());
                ChromecastOmnituresManager.getInstance().setPlaybackActive(true);
            } catch (TransientNetworkDisconnectionException | NoConnectionException e1) {
                e1.printStackTrace();
            }

        } else {
            // Keeps the order of the series' episode list, so the playlist plays in that order.
            ArrayList<Integer> episodeIds = new ArrayList<>();
            for (Episode episode : series.getEpisodes()) {
                episodeIds.add(episode.getId());
            }
            Intent intent  = PlaybackActivity.createPlaylistIntent(getActivity(), episodeIds);
            // Passes the series title as the sender of this playback.
            intent.putExtra("extra_sender", series.getTitle());
            // Request code 2. onActivityResult checks neither the code nor the result, so any
            // return to this fragment sends the series-screen event.
            startActivityForResult(intent, 2);
        }
    }

    private void bindSeriesDetails() {

        // Brings the scroll position back to the top before the content is filled in.
        scrollView.smoothScrollTo(0, 0);

        title.setText(series.getTitle());
        subtitle.setText(series.getDescription());

        // All three images use DiskCacheStrategy.ALL, so both the original and the resized form
        // are kept in Glide's disk cache.
        Glide.with(getActivity()).load(series.getSponsorLogoImage()).diskCacheStrategy(DiskCacheStrategy.ALL).into(sponsorLogo);
        // The placeholder shows until the thumbnail loads, and the loaded image is center-cropped
        // to fill the view.
        Glide.with(getActivity()).load(series.getThumbImage()).placeholder(R.drawable.detail_placeholder).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(thumbnail);

        Point size = UiUtils.getDisplaySize(getContext());
        // The background is requested at the display's pixel size, for example 1080 by 1920, so
        // Glide decodes it to screen dimensions and not the source size.
        Glide.with(getActivity()).load(series.getBackgroundImage()).diskCacheStrategy(DiskCacheStrategy.ALL).override(size.x, size.y).into(backgroundImage);
    }

    public void trackSession() {
        // Sends a homepage-screen event tagged "mobile" with the current cast session id.
        final String sessionId = ChromecastOmnituresManager.getInstance().getSessionId();
        OmnitureProvider.get().eventTrackHomepageScreen("mobile", sessionId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sends the tracking event for any returning activity, whatever its request code or
        // result.
        trackSeriesView();
    }

    public void trackSeriesView() {

        // Sends the same series view to both analytics providers under the "mobile" label with the
        // current cast session id; the series must not be null.
        OmnitureProvider.get().eventTrackSeriesScreen("mobile", series, ChromecastOmnituresManager.getInstance().getSessionId());
        FirebaseProvider.get().eventTrackSeriesScreen("mobile", series.getTitle(), series.getId(), ChromecastOmnituresManager.getInstance().getSessionId());
    }
}
