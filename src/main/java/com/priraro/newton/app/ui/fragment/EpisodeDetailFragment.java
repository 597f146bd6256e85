/*
 * Shows one episode's title, description, subtitle, thumbnail, background and optional sponsor
 * logo, with a horizontal row of the other episodes in its series, and starts playback on a cast
 * device or on the phone. onCreateView reads the episode id from the host activity's intent and
 * looks the episode up. onActivityCreated then binds the views and loads the suggestions. While
 * the fragment is resumed, a MediaSelectEvent on the EventBus replaces the episode, writes its id
 * back into the intent, rebinds both parts and reports an episode screen. Pressing play may first
 * show a cellular data warning, and returning from playback on the phone reports another episode
 * view.
 */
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
import android.text.TextUtils;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priraro.newton.R;
import com.priraro.newton.app.ui.activity.EpisodeDetailActivity;
import com.priraro.newton.app.ui.activity.PlaybackActivity;
import com.priraro.newton.common.analytics.firebase.FirebaseProvider;
import com.priraro.newton.common.analytics.omnitures.OmnitureProvider;
import com.priraro.newton.common.event.MediaSelectEvent;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.common.model.Episode;
import com.priraro.newton.common.model.Series;
import com.priraro.newton.common.utils.NetworkUtils;
import com.priraro.newton.common.utils.Prefs;
import com.priraro.newton.common.utils.TypefaceFactory;
import com.priraro.newton.common.utils.UiUtils;
import com.priraro.newton.mobile.app.ChromecastOmnituresManager;
import com.priraro.newton.mobile.googlecast.MediaDataProvider;
import com.priraro.newton.mobile.ui.adapter.EpisodeRowAdapter;
import com.priraro.newton.mobile.ui.listener.ToolbarScrollListener;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EpisodeDetailFragment extends Fragment {

    private static final String TAG = EpisodeDetailFragment.class.getSimpleName();

    @BindView(R.id.scrollView) protected ScrollView scrollView;
    @BindView(R.id.suggestedVideosTitle) protected TextView suggestedVideosTitle;

    @BindView(R.id.toolbar) protected Toolbar toolbar;

    /**
     * Looked up by hand in onCreateView instead of bound, so it is null if the layout has no such
     * view; setSponsorLogoVisible checks for that.
     */
    protected LinearLayout sponsorLogoContainer;
    @BindView(R.id.sponsorLogo) protected ImageView sponsorLogo;
    @BindView(R.id.thumbnail) protected ImageView thumbnail;
    @BindView(R.id.detailContainer) protected RelativeLayout detailContainer;
    @BindView(R.id.detailWrapper) protected PercentRelativeLayout detailWrapper;

    @BindView(R.id.background) protected ImageView backgroundImage;
    @BindView(R.id.title) protected TextView title;
    @BindView(R.id.subtitle) protected TextView subtitle;
    @BindView(R.id.episodeIndex) protected TextView episodeIndex;
    @BindView(R.id.recyclerView) protected RecyclerView recyclerView;
    @BindView(R.id.playPauseButton) protected Button playButton;
    @BindView(R.id.suggestedVideosWrapper) protected LinearLayout suggestedVideosWrapper;


    /**
     * Shared cast companion library instance; startPlayback uses it to choose between casting and
     * playing on the phone.
     */
    private VideoCastManager castManager;
    /**
     * Episode currently shown, set in onCreateView and replaced by onEpisodeSelected; every bind,
     * suggestion, playback and tracking method reads it, so none of them may run before
     * onCreateView.
     */
    private Episode episode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_episode_detail, parent, false);
        // Must come before any use of the @BindView fields, which are null until then.
        ButterKnife.bind(this, v);

        // The fragment only works inside EpisodeDetailActivity; any other host throws
        // ClassCastException here.
        EpisodeDetailActivity parentActivity = ((EpisodeDetailActivity) getActivity());
        parentActivity.setupToolbar(toolbar, true);
        // The layout hides the toolbar, which the pager's pages do not use.
        toolbar.setVisibility(View.VISIBLE);
        //set custom fonts
        suggestedVideosTitle.setTypeface(TypefaceFactory.getEcoSansLight(getActivity()));
        title.setTypeface(TypefaceFactory.getEcoSansLight(getActivity()));
        subtitle.setTypeface(TypefaceFactory.getEcoSansReg(getActivity()));
        playButton.setTypeface(TypefaceFactory.getEcoSansLight(getActivity()));
        episodeIndex.setTypeface(TypefaceFactory.getEcoSansReg(getActivity()));
        episodeIndex.setVisibility(View.VISIBLE);

        castManager = VideoCastManager.getInstance();

        sponsorLogoContainer = (LinearLayout) v.findViewById(R.id.sponsorLogoContainer);

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ToolbarScrollListener(scrollView, toolbar));

        // getInt returns 0 when the key is absent, and that id is then looked up.
        int selectedEpisodeId = getActivity().getIntent().getExtras().getInt("arg_episode_id");

        episode = (Episode) FeedManager.get().getEpisodeById(selectedEpisodeId);

        //start playback
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the tap does nothing and shows no message.
                if(NetworkUtils.isConnected(getActivity())){

                    // Captured before the checkbox can change the preference, so Cancel, back or
                    // a tap outside can restore the value as it was before the dialog opened.
                    boolean neverAskAgainDefault = Prefs.get().showCellularDataDialog();

                    //Inflate dialog layout
                    View checkBoxView = View.inflate(getContext(), R.layout.dialog_checkbox, null);
                    //setup checkbox
                    CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
                    // The preference is written as soon as the box is toggled, not when OK is
                    // pressed; the negative button and the cancel listener undo it.
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The box means never ask again, so the stored flag is its inverse:
                            // ticking it stores false and the next tap skips the dialog.
                            Prefs.get().setShowCellularDataDialog(!isChecked);
                        }
                    });

                    checkBox.setText(getString(R.string.dialog_never_ask_again));

                    //Check if we need to show cell data dialog
                    if(NetworkUtils.isConnectedToMobile(getContext()) && Prefs.get().showCellularDataDialog()){

                        // Built only when the device is on mobile data and the flag is still true.
                        AlertDialog dialog = new AlertDialog.Builder(getContext())
                                .setTitle(R.string.warning)
                                .setMessage(R.string.dialog_warning_cell_data)
                                .setView(checkBoxView)
                                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // OK keeps whatever the checkbox listener already stored.
                                        startPlayback();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Reset the setting to its previous value
                                        Prefs.get().setShowCellularDataDialog(neverAskAgainDefault);
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                        // The cancel listener fires for back and outside taps but
                                        // not for the negative button, so both handlers restore
                                        // the value.
                                        Prefs.get().setShowCellularDataDialog(neverAskAgainDefault);
                                    }
                                }).create();
                        dialog.show();
                    } else {
                        // On a non-mobile connection, or after opting out, playback starts at
                        // once.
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
        // Events arrive only while resumed; register and unregister must stay paired, because
        // EventBus rejects registering a subscriber twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both calls read the episode that onCreateView loaded, and they run in this order every
        // time.
        bindEpisode();
        loadSuggestedEpisodes();
    }

    @Subscribe
    public void onEpisodeSelected(MediaSelectEvent event){
        // Any media object that is not an Episode throws ClassCastException here.
        episode = (Episode) event.getMediaObject();

        //Set episodeId on intent
        getActivity().getIntent().putExtra("arg_episode_id", episode.getId());

        // Because the intent now holds the new id, a later onCreateView loads this episode and not
        // the one first opened.
        bindEpisode();
        loadSuggestedEpisodes();

        //track episode view
        OmnitureProvider.get().eventTrackEpisodeScreen("mobile", episode, ChromecastOmnituresManager.getInstance().getSessionId());
        // Firebase gets the series title and id and the episode title and id as separate values;
        // Omniture gets the episode object.
        FirebaseProvider.get().eventTrackEpisodeScreen("mobile", episode.getSeries().getTitle(), episode.getSeries().getId(), episode.getTitle(), episode.getId(), ChromecastOmnituresManager.getInstance().getSessionId());
    }

    private void startPlayback() {

        // One MediaInfo serves both the cast path and the local path.
        MediaInfo info = MediaDataProvider.toMediaInfo(episode);

        if (castManager.isConnected()) {
            // Starts the cast controller at position 0 with autoplay on.
            castManager.startVideoCastControllerActivity(getActivity(), info, 0, true);
        } else {

            // For the local player the MediaInfo is converted to a Bundle and carried in the
            // intent.
            Intent intent = PlaybackActivity.createVideoIntent(getActivity(),
                    Utils.mediaInfoToBundle(info));
            //Pass the episode title along as the sender
            intent.putExtra("extra_sender", episode.getTitle());
            // onActivityResult ignores both the request code and the result, so any return from
            // the player reports an episode view.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        trackEpisodeView();
    }

    /**
     * Fills the views from the current episode; called once at start and again on each
     * MediaSelectEvent.
     */
    private void bindEpisode() {

        //reset scroll position
        scrollView.smoothScrollTo(0, 0);

        // The description goes into the subtitle view, and the episode's subtitle goes into the
        // episodeIndex view.
        title.setText(episode.getTitle());
        subtitle.setText(episode.getDescription());
        episodeIndex.setText(episode.getSubtitle());

        //show or hide the sponsor logo
        if(!TextUtils.isEmpty(episode.getSeries().getSponsorLogoImage())) {
            // TextUtils.isEmpty counts both null and "" as having no logo.
            setSponsorLogoVisible(true);
        } else {
            setSponsorLogoVisible(false);
        }

        // The logo image is requested even when its container is hidden, and the URL may be empty.
        Glide.with(getActivity()).load(this.episode.getSeries().getSponsorLogoImage()).diskCacheStrategy(DiskCacheStrategy.ALL).into(sponsorLogo);
        // The placeholder shows until the thumbnail loads, and the image is center-cropped to fill
        // the view.
        Glide.with(getActivity()).
                load(episode.getThumbImage()).
                placeholder(R.drawable.detail_placeholder).
                centerCrop().
                diskCacheStrategy(DiskCacheStrategy.ALL).
                into(thumbnail);

        // The background is decoded at the display's pixel size instead of the image's own size.
        Point size = UiUtils.getDisplaySize(getContext());
        Glide.with(getActivity()).
                load(episode.getBackgroundImage()).
                diskCacheStrategy(DiskCacheStrategy.ALL).
                override(size.x, size.y).
                into(backgroundImage);
    }

    /**
     * True shows the logo container and gives the detail container back the layout's 0.8; false
     * hides it and widens the detail container to 0.95.
     */
    private void setSponsorLogoVisible(boolean visible) {

        // The percent info is changed in place on the existing LayoutParams, not by setting new
        // params.
        if(visible) {
            ((PercentRelativeLayout.LayoutParams) detailContainer.getLayoutParams()).getPercentLayoutInfo().widthPercent = 0.8f;
            if (sponsorLogoContainer != null) {
                sponsorLogoContainer.setVisibility(View.VISIBLE);
            }

        } else {

            PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) detailContainer.getLayoutParams();
            // The true branch restores the width for a later episode with a logo.
            layoutParams.getPercentLayoutInfo().widthPercent = 0.95f;
            //Remove logo margin when no logo should be shown
            if (sponsorLogoContainer != null) {
                sponsorLogoContainer.setVisibility(View.GONE);
            }
        }

        // Changing widthPercent does not trigger a layout by itself, so without this the new width
        // would not appear until some other change.
        detailContainer.requestLayout();
    }

    /**
     * Lists every other episode of the current episode's series, found through its series id.
     */
    private void loadSuggestedEpisodes() {

        //Get all episodes for this series
        List<Episode> episodesInSeries = FeedManager.get().getSeriesById(episode.getSeriesId()).getEpisodes();
        final List<Episode> suggestedEpisodes = new ArrayList<>();

        //Exclude selected episode from suggestions
        for(Episode e : episodesInSeries){
            // Drops every entry whose id equals the current episode's id.
            if(e.getId()!= episode.getId()){
                suggestedEpisodes.add(e);
            }
        }
        // The title is visible only with two or more suggestions; INVISIBLE keeps its space, while
        // the wrapper below uses GONE.
        suggestedVideosTitle.setVisibility(suggestedEpisodes.size() > 1 ? View.VISIBLE : View.INVISIBLE);

        // Set before the branch, so the list has a layout manager even when the wrapper is hidden.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        //Only show the next episodes if there are more than 1
        if(suggestedEpisodes.size() > 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            // The list holds no series placeholder, so every item is shown.
            EpisodeRowAdapter episodeRowAdapter = new EpisodeRowAdapter(getActivity(), Series.getMediaList(suggestedEpisodes), true);
            recyclerView.setAdapter(episodeRowAdapter);
            suggestedVideosWrapper.setVisibility(View.VISIBLE);
        } else {
            suggestedVideosWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * The intent's "arg_serie_id" string is only tested for null; when present, the series
     * reported is the current episode's series, sent to both Omniture and Firebase.
     */
    public void trackScreen() {

        String serieTitle = getActivity().getIntent().getStringExtra("arg_serie_id");
        String sessionId = ChromecastOmnituresManager.getInstance().getSessionId();

        if (serieTitle == null) {
            //no series, track a new session
            OmnitureProvider.get().eventTrackHomepageScreen("mobile", sessionId);
        } else {
            OmnitureProvider.get().eventTrackSeriesScreen("mobile", episode.getSeries(), sessionId);
            FirebaseProvider.get().eventTrackSeriesScreen("mobile", episode.getSeries().getTitle(), episode.getSeries().getId(), sessionId);
        }
    }

    /**
     * Reports the same pair of events as onEpisodeSelected for the current episode.
     */
    public void trackEpisodeView() {
        OmnitureProvider.get().eventTrackEpisodeScreen("mobile", episode, ChromecastOmnituresManager.getInstance().getSessionId());
        FirebaseProvider.get().eventTrackEpisodeScreen("mobile", episode.getSeries().getTitle(), episode.getSeriesId(), episode.getTitle(), episode.getId(), ChromecastOmnituresManager.getInstance().getSessionId());
    }
}
