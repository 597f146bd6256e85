package com.priraro.newton.app.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.a.a.e_2;
import com.priraro.newton.R;
import com.priraro.newton.app.AppSession;
import com.priraro.newton.app.cast.MediaInfoBuilder;
import com.priraro.newton.app.ui.activity.EpisodeDetailActivity;
import com.priraro.newton.app.ui.activity.PlaybackActivity;
import com.priraro.newton.app.ui.adapter.EpisodeRowAdapter;
import com.priraro.newton.app.ui.listener.ToolbarScrollListener;
import com.priraro.newton.common.analytics.AnalyticsTracker;
import com.priraro.newton.common.analytics.EventTracker;
import com.priraro.newton.common.data.ContentRepository;
import com.priraro.newton.common.event.EpisodeSelectedEvent;
import com.priraro.newton.common.model.Episode;
import com.priraro.newton.common.util.AppPreferences;
import com.priraro.newton.common.util.FontUtils;
import com.priraro.newton.common.util.NetworkUtils;
import com.priraro.newton.common.util.ScreenUtils;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.cast.e;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.c;
import org.greenrobot.eventbus.j;

/**
 * Shows one episode's details and suggestions and starts playback, on a cast device when one is
 * connected, otherwise in PlaybackActivity. It re-renders in place when an EpisodeSelectedEvent
 * arrives while resumed.
 */
public class EpisodeDetailFragment extends Fragment {

    private static final String TAG = EpisodeDetailFragment.class.getSimpleName();

    @Bind(R.id.scrollView) protected ScrollView scrollView;
    @Bind(R.id.suggestedVideosTitle) protected TextView suggestedVideosTitle;

    @Bind(R.id.toolbar) protected Toolbar toolbar;

    /**
     * Not bound by ButterKnife; it is looked up with findViewById in onCreateView and may be null,
     * so every use checks for null first.
     */
    protected LinearLayout sponsorLogoContainer;
    @Bind(R.id.sponsorLogo) protected ImageView sponsorLogo;
    @Bind(R.id.thumbnail) protected ImageView thumbnail;
    @Bind(R.id.detailContainer) protected RelativeLayout detailContainer;
    @Bind(R.id.detailWrapper) protected PercentRelativeLayout detailWrapper;

    @Bind(R.id.background) protected ImageView backgroundImage;
    @Bind(R.id.title) protected TextView title;
    @Bind(R.id.subtitle) protected TextView subtitle;
    @Bind(R.id.episodeIndex) protected TextView episodeIndex;
    @Bind(R.id.recyclerView) protected RecyclerView recyclerView;
    @Bind(R.id.playPauseButton) protected Button playButton;
    @Bind(R.id.suggestedVideosWrapper) protected LinearLayout suggestedVideosWrapper;


    private e castManager;
    private Episode episode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_episode_detail, parent, false);
        ButterKnife.bind(this, v);

        EpisodeDetailActivity parentActivity = ((EpisodeDetailActivity) getActivity());
        parentActivity.setupToolbar(toolbar, true);
        //set custom fonts
        suggestedVideosTitle.setTypeface(FontUtils.getTitleTypeface(getActivity()));
        title.setTypeface(FontUtils.getTitleTypeface(getActivity()));
        subtitle.setTypeface(FontUtils.getBodyTypeface(getActivity()));
        playButton.setTypeface(FontUtils.getTitleTypeface(getActivity()));
        episodeIndex.setTypeface(FontUtils.getBodyTypeface(getActivity()));
        episodeIndex.setVisibility(View.VISIBLE);

        castManager = e.z();

        sponsorLogoContainer = (LinearLayout) v.findViewById(R.id.sponsorLogoContainer);

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ToolbarScrollListener(scrollView, toolbar));

        // The id is read from the hosting activity's intent, so getExtras() must be non-null and
        // carry "arg_episode_id", or this line throws.
        int selectedEpisodeId = getActivity().getIntent().getExtras().getInt("arg_episode_id");

        // If the repository has no episode for this id, episode stays null and bindEpisode, called
        // from onActivityCreated, fails on its first dereference.
        episode = ContentRepository.getInstance().getEpisode(selectedEpisodeId);

        //start playback
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtils.hasConnection(getActivity())){

                    // Captured before the checkbox can change the preference, so Cancel can
                    // restore the value as it was before the dialog opened.
                    boolean neverAskAgainDefault = AppPreferences.getInstance().isCellDataWarningEnabled();

                    //Inflate dialog layout
                    View checkBoxView = View.inflate(getContext(), R.layout.dialog_checkbox, null);
                    //setup checkbox
                    CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
                    // The preference is written as soon as the box is toggled, not when OK is
                    // pressed; the negative button undoes it on Cancel.
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // A checked "never ask again" box stores false, which turns the
                            // warning off.
                            AppPreferences.getInstance().setCellDataWarningEnabled(isChecked ? false : true);
                        }
                    });

                    checkBox.setText(getString(R.string.dialog_never_ask_again));

                    //Check if we need to show cell data dialog
                    if(!NetworkUtils.isWifiConnected(getContext()) && AppPreferences.getInstance().isCellDataWarningEnabled()){

                        AlertDialog dialog = new AlertDialog.Builder(getContext())
                                .setTitle(R.string.warning)
                                .setMessage(R.string.dialog_warning_cell_data)
                                .setView(checkBoxView)
                                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        startPlayback();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Reset the setting to its previous value
                                        AppPreferences.getInstance().setCellDataWarningEnabled(neverAskAgainDefault);
                                    }
                                }).create();
                        dialog.show();
                    } else {
                        startPlayback();
                    }
                }
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so an episode picked from the suggestions is delivered
        // only to the visible fragment.
        c.a().a(this);
        //track episode details from here
        if(episode != null){
            AppSession.getInstance().setCurrentEpisodeTitle(episode.getTitle());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        c.a().b(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindEpisode();
        loadSuggestedEpisodes();
    }

    @j
    public void onEpisodeSelected(EpisodeSelectedEvent event){
        // Replaces the shown episode; the intent extra is updated too so code that rereads it,
        // such as the next onCreateView, sees the new id.
        episode = event.getEpisode();

        //Set episodeId on intent
        getActivity().getIntent().putExtra("arg_episode_id", episode.getId());

        bindEpisode();
        loadSuggestedEpisodes();

        //track episode view
        EventTracker.getInstance(getActivity()).trackEpisode("mobile", event.getEpisode().getTitle(), AppSession.getInstance().getSessionId());
        AnalyticsTracker.getInstance(getActivity()).trackEpisode("mobile", episode.getSeries().getTitle(), episode.getSeries().getId(), episode.getTitle(), episode.getId(), AppSession.getInstance().getSessionId());
    }

    private void startPlayback() {

        MediaInfo info = MediaInfoBuilder.build(episode);

        // When a cast session is active the media is loaded remotely from position 0 with
        // autoplay, and no local activity is launched.
        if (castManager.f()) {
            AppSession.getInstance().markCastPlayback();
            castManager.a(getActivity(), info, 0, true);
        } else {

            Intent intent = PlaybackActivity.newIntent(getActivity(),
                    com.google.android.libraries.cast.companionlibrary.a.d.a(info));
            //Pass the episode title along as the sender
            intent.putExtra("extra_sender", episode.getTitle());
            // Request code 1; onActivityResult tracks an episode view for any request and result
            // code, including a cancelled playback.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        trackEpisodeView();
    }

    /**
     * Called from onActivityCreated and again on each selection event, so every view it touches
     * must be fully reset here and not depend on earlier state.
     */
    private void bindEpisode() {

        //reset scroll position
        scrollView.smoothScrollTo(0, 0);

        title.setText(episode.getTitle());
        subtitle.setText(episode.getDescription());
        episode.setEpisodeIndexText(episodeIndex);

        //show or hide the sponsor logo
        if(episode.getSeries().getSponsorLogoUrl() != null && !episode.isHideLogo()) {
            setSponsorLogoVisible(true);
        } else {
            setSponsorLogoVisible(false);
        }

        // The logo image is requested even when its container is hidden, and the URL may be null.
        e_2.a(getActivity()).a(this.episode.getSeries().getSponsorLogoUrl()).a(com.a.a.d.b.b_2.ALL).a(sponsorLogo);
        e_2.a(getActivity()).
                a(episode.getDetailThumbUrl()).
                a(R.drawable.detail_placeholder).
                a().
                a(com.a.a.d.b.b_2.ALL).
                a(thumbnail);

        // The background is loaded at full screen size, e.g. 1080x1920 on such a screen.
        Point size = ScreenUtils.getScreenSize(getContext());
        e_2.a(getActivity()).
                a(episode.getImgUrl()).
                a(com.a.a.d.b.b_2.ALL).
                a(size.x, size.y).
                a(backgroundImage);
    }

    /**
     * True shows the logo container; false hides it and widens the detail container to 0.95.
     */
    private void setSponsorLogoVisible(boolean reverse) {

        if(reverse) {
            if (sponsorLogoContainer != null) {
                sponsorLogoContainer.setVisibility(View.VISIBLE);
            }

        } else {

            PercentRelativeLayout.a_2 layoutParams = (PercentRelativeLayout.a_2) detailContainer.getLayoutParams();
            // Once set to 0.95 the layout param is never restored in the true branch, so a later
            // episode with a logo keeps this width.
            layoutParams.a().a = 0.95f;
            //Remove logo margin when no logo should be shown
            if (sponsorLogoContainer != null) {
                sponsorLogoContainer.setVisibility(View.GONE);
            }
        }

        // Required so the changed percent layout params take effect.
        detailContainer.requestLayout();
    }

    private void loadSuggestedEpisodes() {

        //Get all episodes for this series
        List<Episode> episodesInSeries = ContentRepository.getInstance().getSeries(episode.getSeriesId()).getEpisodes();
        final List<Episode> suggestedEpisodes = new ArrayList<>();

        //Exclude selected episode from suggestions
        for(Episode e : episodesInSeries){
            // Ids are compared with != on the value returned by getId(); the selected episode is
            // left out of its own suggestions.
            if(e.getId()!= episode.getId()){
                suggestedEpisodes.add(e);
            }
        }
        // INVISIBLE keeps the title's space while hidden. Two or more other episodes are needed: a
        // series of 2 gives 1 suggestion and hides the section.
        suggestedVideosTitle.setVisibility(suggestedEpisodes.size() > 1 ? View.VISIBLE : View.INVISIBLE);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        //Only show the next episodes if there are more than 1
        if(suggestedEpisodes.size() > 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            EpisodeRowAdapter episodeRowAdapter = new EpisodeRowAdapter(getActivity(), suggestedEpisodes, false);
            recyclerView.setAdapter(episodeRowAdapter);
        } else {
            // The wrapper is only ever set to GONE and never set back to visible, so it stays
            // hidden after a later selection that has more suggestions.
            suggestedVideosWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * With no "arg_serie_id" extra a session event is sent; otherwise a series event goes to both
     * trackers. That second branch needs episode to be non-null.
     */
    public void trackScreen() {

        String serie = getActivity().getIntent().getStringExtra("arg_serie_id");
        String sessionId = AppSession.getInstance().getSessionId();

        if (serie == null) {
            //no series, track a new session
            EventTracker.getInstance(getActivity()).trackSession("mobile", sessionId);
        } else {
            EventTracker.getInstance(getActivity()).trackSeries("mobile", serie, sessionId);
            AnalyticsTracker.getInstance(getActivity()).trackSeries("mobile", episode.getSeries().getTitle(), episode.getSeries().getId(), sessionId);
        }
    }

    /**
     * Sends one episode view to both trackers; called after PlaybackActivity returns.
     */
    public void trackEpisodeView() {
        EventTracker.getInstance(getActivity()).trackEpisode("mobile", episode.getTitle(), AppSession.getInstance().getSessionId());
        AnalyticsTracker.getInstance(getActivity()).trackEpisode("mobile", episode.getSeries().getTitle(), episode.getSeriesId(), episode.getTitle(), episode.getId(), AppSession.getInstance().getSessionId());
    }
}
