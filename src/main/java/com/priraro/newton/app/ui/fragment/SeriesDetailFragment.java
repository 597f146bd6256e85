package com.priraro.newton.app.ui.fragment;

import android.content.Context;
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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.a.a.e_2;
import com.a.a.d.b.b_2;
import com.priraro.newton.R;
import com.priraro.newton.app.App;
import com.priraro.newton.app.AppSession;
import com.priraro.newton.app.media.MediaQueues;
import com.priraro.newton.app.ui.adapter.EpisodeRowAdapter;
import com.priraro.newton.app.ui.activity.EpisodeDetailActivity;
import com.priraro.newton.app.ui.activity.PlaybackActivity;
import com.priraro.newton.app.ui.activity.SeriesDetailActivity;
import com.priraro.newton.app.ui.listener.ToolbarScrollListener;
import com.priraro.newton.common.analytics.AnalyticsTracker;
import com.priraro.newton.common.analytics.EventTracker;
import com.priraro.newton.common.event.EpisodeSelectedEvent;
import com.priraro.newton.common.data.ContentRepository;
import com.priraro.newton.common.api.ApiClient;
import com.priraro.newton.common.util.FontUtils;
import com.priraro.newton.common.util.Logger;
import com.priraro.newton.common.util.NetworkUtils;
import com.priraro.newton.common.util.Preferences;
import com.priraro.newton.common.util.ScreenUtils;
import com.priraro.newton.common.model.Episode;
import com.priraro.newton.common.model.Series;
import com.google.android.gms.cast.g;
import com.google.android.libraries.cast.companionlibrary.cast.e;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Screen showing one series: header artwork and text, a play button that casts or plays locally,
 * and a horizontal row of its episodes. The series is looked up from the host activity's intent,
 * so this fragment only works inside SeriesDetailActivity.
 */
public class SeriesDetailFragment extends Fragment {

    private static final String TAG = SeriesDetailFragment.class.getSimpleName();

    private e castManager;
    private Series series;
    private ContentRepository seriesManager;

    @Bind(R.id.background) protected ImageView backgroundImage;
    @Bind(R.id.thumbnail) protected ImageView thumbnail;
    @Bind(R.id.playPauseButton) protected Button playButton;
    @Bind(R.id.title) protected TextView title;
    @Bind(R.id.subtitle) protected TextView subtitle;
    @Bind(R.id.recyclerView) protected RecyclerView recyclerView;
    @Bind(R.id.suggestedVideosTitle) protected TextView suggestedVideosTitle;
    @Bind(R.id.sponsorLogo) protected ImageView sponsorLogo;
    @Bind(R.id.scrollView) protected ScrollView scrollView;
    @Bind(R.id.toolbar) protected Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_episode_detail, container, false);
        ButterKnife.bind(this, v);

        // The cast fails with ClassCastException if any other activity hosts this fragment.
        SeriesDetailActivity parentActivity = (SeriesDetailActivity) getActivity();
        parentActivity.setupToolbar(toolbar, true);

        // Passes no ApiClient, so this relies on the repository already being set up elsewhere.
        seriesManager = ContentRepository.getInstance((ApiClient) null);
        playButton.setText(R.string.watch_now);
        suggestedVideosTitle.setText(R.string.videos_in_this_series);

        // Re-finds the view ButterKnife already bound; both references point at the same view.
        suggestedVideosTitle = (TextView) v.findViewById(R.id.suggestedVideosTitle);
        suggestedVideosTitle.setTypeface(FontUtils.getTitleTypeface(getActivity()));

        title.setTypeface(FontUtils.getTitleTypeface(getActivity()));
        subtitle.setTypeface(FontUtils.getBodyTypeface(getActivity()));
        playButton.setTypeface(FontUtils.getTitleTypeface(getActivity()));

        castManager = e.z();
        // With no "arg_series" extra, series id 1 is loaded. getSeries may return null, and later
        // lifecycle methods dereference series without a check.
        series = seriesManager.getSeries(getActivity().getIntent().getIntExtra("arg_series", 1));

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Does nothing when there is no series, it has no episodes or there is no
                // connection; the tap is silently ignored.
                if (series != null && !series.getEpisodes().isEmpty() && NetworkUtils.isConnected(getActivity())) {
                    // Captures the setting before the dialog opens so Cancel can undo a checkbox
                    // toggle made inside the dialog.
                    final boolean neverAskAgainDefault = Preferences.getInstance().shouldWarnOnCellular();
                    AlertDialog dialog;

                    View checkBoxView = View.inflate(getContext(), R.layout.dialog_checkbox, null);
                    CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);

                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Checking "never ask again" turns the cellular warning off at once,
                            // before OK is pressed.
                            Preferences.getInstance().setWarnOnCellular(!isChecked);
                        }
                    });
                    checkBox.setText(getString(R.string.dialog_never_ask_again));


                    // Warn before streaming over mobile data unless the user opted out
                    if (!NetworkUtils.isWifi(getContext()) && Preferences.getInstance().shouldWarnOnCellular()) {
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
                                        // Cancel restores the value captured before the dialog, so
                                        // toggling the checkbox and then cancelling leaves the
                                        // setting as it was.
                                        Preferences.getInstance().setWarnOnCellular(neverAskAgainDefault);
                                    }
                                })
                                .create();
                        dialog.show();
                    } else {
                        // Reached on Wi-Fi, or on cellular once the user has opted out of the
                        // warning.
                        startPlayback();
                    }
                }
            }
        });

        // Lets the toolbar react to scrolling of the detail content.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ToolbarScrollListener(scrollView, toolbar));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with onPause, so episode taps are only handled while the fragment
        // is resumed.
        EventBus.getDefault().register(this);
        if (series != null) {
            AppSession.getInstance().setScreenName(series.getTitle());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EpisodeSelectedEvent event) {
        Logger.debug(TAG, "Episode selected event received");
        // Needs series to be non-null; the title is passed along as the sender for the episode
        // screen.
        EpisodeDetailActivity.start(getActivity(), event.getEpisode(), series.getTitle());
        event.getEpisode();

        // Both trackers get the same "mobile" platform tag and the current session id, so their
        // events line up.
        EventTracker.getInstance(getActivity()).trackEpisodeView("mobile", event.getEpisode().getTitle(), AppSession.getInstance().getSessionId());
        AnalyticsTracker.getInstance(getActivity()).trackEpisodeView("mobile", event.getEpisode().getSeries().getTitle(), event.getEpisode().getSeriesId() , event.getEpisode().getTitle(), event.getEpisode().getId(), AppSession.getInstance().getSessionId());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the bound views and series are already set; a null series
        // throws here.
        bindSeriesDetails();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs a non-null series and episode list.
        List<Episode> suggestedEpisodes = series.getEpisodes();

        // INVISIBLE, not GONE, keeps the heading's space, so the layout does not shift when there
        // are no episodes.
        suggestedVideosTitle.setVisibility(suggestedEpisodes.size() > 0 ? View.VISIBLE : View.INVISIBLE);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        EpisodeRowAdapter episodeRowAdapter = new EpisodeRowAdapter(getActivity(), suggestedEpisodes, false);

        recyclerView.setAdapter(episodeRowAdapter);
    }

    private void startPlayback() {
        // Decides between queuing the whole series on the cast device and opening the local
        // player.
        if (castManager.f()) {
            // Clears local playback state before handing the queue to the cast device.
            AppSession.getInstance().clearPlayback();

            List<g> queue = MediaQueues.buildQueue(series);

            try {
                // The queue starts at index 0, the first episode of the series.
                App.setCastQueue(com.google.android.libraries.cast.companionlibrary.a.d.a(queue), 0);
                castManager.a((Context) getActivity());
                AppSession.getInstance().setCasting(true);
            } catch (com.google.android.libraries.cast.companionlibrary.cast.b.d | com.google.android.libraries.cast.companionlibrary.cast.b.b_2 e1) {
                e1.printStackTrace();
            }

        } else {
            Intent intent  = PlaybackActivity.start(getActivity(), MediaQueues.buildPlaybackMedia(series));
            intent.putExtra("extra_sender", series.getTitle());
            // Request code 2; onActivityResult does not check it and tracks a series view for any
            // result.
            startActivityForResult(intent, 2);
        }
    }

    private void bindSeriesDetails() {

        // Returns to the top of the content when details are bound.
        scrollView.smoothScrollTo(0, 0);

        title.setText(series.getTitle());
        subtitle.setText(series.getDescription());

        e_2.a(getActivity()).a(series.getSponsorLogoUrl()).a(b_2.ALL).a(sponsorLogo);
        e_2.a(getActivity()).a(series.getLogoUrl()).a(R.drawable.detail_placeholder).a().a(b_2.ALL).a(thumbnail);

        Point size = ScreenUtils.getScreenSize(getContext());
        // Loads the background at full screen size so it covers the screen.
        e_2.a(getActivity()).a(series.getBackgroundUrl()).a(b_2.ALL).a(size.x, size.y).a(backgroundImage);
    }

    public void trackSession() {
        final String sessionId = AppSession.getInstance().getSessionId();
        EventTracker.getInstance(getActivity()).trackSession("mobile", sessionId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Records a fresh series view each time the user returns from a launched activity, such as
        // the player.
        trackSeriesView();
    }

    public void trackSeriesView() {

        EventTracker.getInstance(getActivity()).trackSeriesView("mobile", series.getTitle(), AppSession.getInstance().getSessionId());
        AnalyticsTracker.getInstance(getActivity()).trackSeriesView("mobile", series.getTitle(), series.getId(), AppSession.getInstance().getSessionId());
    }
}
