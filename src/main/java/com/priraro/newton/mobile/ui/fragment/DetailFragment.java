/*
 * Shows one selected media item, either a single episode or a whole series, lets the user play or
 * resume it, and mirrors its download state on a switch. onCreate reads the argument object and
 * its series title. onCreateView binds the views and wires the play and download listeners.
 * onResume and every configuration change call fetchMedia, which fills the text at once and later
 * swaps in the fetched object, loads its images and posts a MediaLoadEvent. The media and
 * seriesTitle fields are the state every method shares. The host activity must implement
 * DownloadAccess, because the download switch casts it to that type.
 */
package com.priraro.newton.mobile.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.priraro.newton.App;
import com.priraro.newton.R;
import com.priraro.newton.common.analytics.firebase.FirebaseProvider;
import com.priraro.newton.common.api.rest.FeedCallback;
import com.priraro.newton.common.event.MediaLoadEvent;
import com.priraro.newton.common.event.MessageEvent;
import com.priraro.newton.common.event.OrientationChangeEvent;
import com.priraro.newton.common.exception.OOMStreamBitmapDecoder;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.common.model.Episode;
import com.priraro.newton.common.model.MediaObject;
import com.priraro.newton.common.model.Series;
import com.priraro.newton.common.utils.AppUtils;
import com.priraro.newton.common.utils.DialogUtil;
import com.priraro.newton.common.utils.LogUtils;
import com.priraro.newton.common.utils.NetworkUtils;
import com.priraro.newton.common.utils.Prefs;
import com.priraro.newton.common.utils.TypefaceFactory;
import com.priraro.newton.mobile.app.ChromecastOmnituresManager;
import com.priraro.newton.mobile.googlecast.MediaDataProvider;
import com.priraro.newton.mobile.samsungcast.CastManager;
import com.priraro.newton.mobile.ui.activity.PlaybackActivity;
import com.priraro.newton.mobile.ui.views.DownloadSwitch;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DetailFragment extends Fragment {

    private static final String TAG = DetailFragment.class.getSimpleName();

    @BindView(R.id.thumbnail) protected ImageView thumbnail;
    @BindView(R.id.playPauseButton) protected Button playButton;
    @BindView(R.id.resumeButton) protected Button resumeButton;
    @BindView(R.id.title) protected TextView title;
    @BindView(R.id.descrition) protected TextView description;
    @BindView(R.id.sponsorLogo) protected ImageView sponsorLogo;
    protected LinearLayout sponsorLogoContainer;
    @BindView(R.id.subtitle) protected TextView subtitle;
    @BindView(R.id.disable_text) protected TextView disableText;
    @BindView(R.id.detailWrapper) protected PercentRelativeLayout detailWrapper;
    @BindView(R.id.detailContainer) protected RelativeLayout detailContainer;
    @BindView(R.id.downloadSwitch) protected DownloadSwitch downloadSwitch;
    @BindView(R.id.downloadSwitchText) protected TextView downloadSwitchText;

    /**
     * Starts as the argument object from readArguments and is replaced by the fetched object in
     * fetchMedia's callback; the play, download and tracking paths all read it.
     */
    private MediaObject media;
    /**
     * Title of the series the media belongs to, or an empty string when that series is not in the
     * feed; it is copied onto each fetched episode.
     */
    private String seriesTitle;

    /**
     * Both managers are singletons fetched in onCreateView, so the play paths rely on the view
     * having been created first.
     */
    private VideoCastManager videoCastManager;
    private CastManager castManager;

    public DetailFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On an empty feed the activity is closed and readArguments is skipped, so media stays
        // null.
        if (FeedManager.get().isFeedEmpty()) {
            getActivity().finish(); // if there are no episodes, close this
            // screen
        } else {
            readArguments();
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binding must come before the typeface calls below, because they dereference the bound
        // fields.
        View v = inflater.inflate(R.layout.fragment_episode_detail, container, false);
        ButterKnife.bind(this, v);
        title.setTypeface(TypefaceFactory.getEcoSansLight(getActivity()));
        description.setTypeface(TypefaceFactory.getEcoSansReg(getActivity()));
        playButton.setTypeface(TypefaceFactory.getEcoSansLight(getActivity()));
        resumeButton.setTypeface(TypefaceFactory.getEcoSansLight(getActivity()));
        subtitle.setTypeface(TypefaceFactory.getEcoSansReg(getActivity()));
        downloadSwitchText.setTypeface(TypefaceFactory.getEcoSansReg(getActivity()));
        videoCastManager = VideoCastManager.getInstance();
        castManager = CastManager.getInstance();
        sponsorLogoContainer = (LinearLayout)v.findViewById(R.id.sponsorLogoContainer);

        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // A position of 0L plays from the start; the resume button passes the saved
                // position instead.
                startPlayback(0L);
            }
        });

        downloadSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throws ClassCastException if the host activity does not implement
                // DownloadAccess.
                DownloadAccess downloadAccess = (DownloadAccess) getActivity();
                // isChecked already holds the state after the click. Checked means the user turned
                // downloading on. Unchecked removes a finished download or cancels one in
                // progress, and does nothing when the media is in neither state.
                if (((SwitchCompat) v).isChecked()) {
                    downloadAccess.startDownload();
                    trackOfflineAdded();
                } else if (media.isDownloaded()) {
                    downloadAccess.deleteDownload(media);
                    trackOfflineRemoved();
                } else if (media.isDownloading()) {
                    downloadAccess.cancelDownload();
                }
            }
        });
        return v;
    }

    /**
     * The duration is the resume position passed to the player; 0 starts from the beginning.
     * Playback needs the media to be downloaded (offline content) or a connection that
     * checkConnectionNotify accepts.
     */
    private void startPlayback(final long duration) {
        // Read before the dialog opens so that the negative button can write this value back,
        // undoing any change made to the preference while the dialog was shown.
        final boolean neverAskAgainDefault = Prefs.get().showCellularDataDialog(); //current state
        if (media.isDownloaded() || NetworkUtils.checkConnectionNotify(getActivity())) {
            // The warning appears only on a mobile connection while the preference allows it.
            // Otherwise, for example on Wi-Fi, or for downloaded media with no connection at all,
            // playback starts directly.
            if (NetworkUtils.isConnectedToMobile(getActivity()) && Prefs.get().showCellularDataDialog()) {
                DialogUtil.getCellularWarning(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            playMedia(duration);
                        } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                            e.printStackTrace();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // if user set never check before, revert it.
                        Prefs.get().setShowCellularDataDialog(neverAskAgainDefault);
                    }
                }).show();
            } else {
                try {
                    playMedia(duration);
                } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Chooses by media type. An episode plays alone from the given position. Any other media is
     * treated as a series, and its whole episode list is queued from the start, so the position is
     * not used in that branch.
     */
    private void playMedia(long duration) throws TransientNetworkDisconnectionException, NoConnectionException {
        if (media.isEpisode()) {
            // play single episode
            MediaInfo info = MediaDataProvider.toMediaInfo((Episode) media);
            playEpisode(duration, info);
        } else {
            // play all episodes in serie
            Series series = FeedManager.get().getSeriesById(media.getSeriesId());
            List<Episode> episodes = series.getEpisodes();
            List<MediaQueueItem> queue = MediaDataProvider.toQueue(episodes);
            playSeries(queue);
        }
    }

    private void playEpisode(long duration, MediaInfo episodeMediaInfo) {
        if (videoCastManager.isConnected()) {//googlecast here
            try {
                videoCastManager.onTargetActivityInvoked(getActivity());
                // The true argument asks the cast device to start playing at once. The long
                // position is narrowed to int, so a value above Integer.MAX_VALUE would wrap.
                videoCastManager.loadMedia(episodeMediaInfo, true, (int) duration);
            } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                e.printStackTrace();
                // The failure is posted as a MessageEvent with a long snackbar duration on the
                // default EventBus, for whichever subscriber displays messages.
                EventBus.getDefault().post(new MessageEvent(getString(R.string.action_not_available), Snackbar.LENGTH_LONG));
            }
        } else if(castManager.isConnected()){
            // No resume position is passed on this path.
            castManager.playMedia(episodeMediaInfo);
        } else {
            Intent intent = PlaybackActivity.createMediaIntent(getActivity(),
                    Utils.mediaInfoToBundle(episodeMediaInfo));
            // extra_sender carries the media title. replay_duration is added only for a non-zero
            // position, so a plain play sends no replay_duration extra at all.
            intent.putExtra("extra_sender", media.getTitle());

            if (duration != 0L) {
                intent.putExtra("replay_duration", duration);
            }
            // Request code 1 is used for a single episode; playSeries uses 2 for a series
            // playlist.
            startActivityForResult(intent, 1);
        }
    }

    private void playSeries(List<MediaQueueItem> queue) {
        if (videoCastManager.isConnected()) {
            // The flags are reset before the queue is loaded and marked active only after loading
            // and attaching the activity both succeed, so a failed load leaves them reset.
            ChromecastOmnituresManager.getInstance().resetPlaybackFlags();
            try {
                // The rebuilt queue starts at index 0, the first episode of the series.
                App.playMediaQueue(Utils.rebuildQueue(queue), 0);
                videoCastManager.onTargetActivityInvoked(getActivity());
                ChromecastOmnituresManager.getInstance().setPlaybackActive(true);
            } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                e.printStackTrace();
                EventBus.getDefault().post(new MessageEvent(getString(R.string.action_not_available), Snackbar.LENGTH_LONG));
            }
        } else if(castManager.isConnected()){
            castManager.playQueue(queue);
        } else {
            // Only the series id goes to the local player; the queue built in playMedia is not
            // passed.
            Intent intent = PlaybackActivity.createPlaylistIntent(getActivity(), media.getSeriesId());
            intent.putExtra("extra_sender", media.getTitle());
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the media is fetched again and the download and
        // resume state are refreshed each time.
        if (FeedManager.get().isFeedEmpty()) {
            getActivity().finish(); // if there are no episodes, close this
            // screen
        } else {
            fetchMedia();
        }
    }


    /**
     * Runs only when the host activity handles configuration changes itself. The old children are
     * dropped, onCreateView inflates and binds a fresh layout into the same root, and the media
     * state is applied to it again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewGroup viewGroup = (ViewGroup)getView();
        viewGroup.removeAllViewsInLayout();
        // Calling onCreateView directly rebinds every @BindView field and re-adds the listeners,
        // so the fields stop pointing at the removed views.
        View view = onCreateView(getActivity().getLayoutInflater(), viewGroup, null);
        viewGroup.addView(view);
        fetchMedia();
        updateResumeButton();
        // Subscribers are told about the change only after the new layout has been filled.
        EventBus.getDefault().post(new OrientationChangeEvent());
    }

    /**
     * The button shows only when the saved replay_title equals this media's title and a non-zero
     * replay_duration is saved. For example, a saved title matching this media and a duration of
     * 120000 make it visible, and a click resumes at 120000. A saved duration of 0 keeps it
     * hidden.
     */
    private void updateResumeButton() {
        LogUtils.LOGD("checkResume", "checkResume()");

        // Hidden first, so every early return leaves it invisible.
        resumeButton.setVisibility(View.INVISIBLE);

        if (media == null || !Prefs.getString("replay_title", "").equals(media.getTitle()))
            return;

        final long duration = Prefs.getLong("replay_duration", 0L);
        if (duration != 0L) {
            resumeButton.setVisibility(View.VISIBLE);
            resumeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    startPlayback(duration);
                }
            });
            // Setting the listener makes the button clickable again, so media that failed
            // validation keeps it disabled here.
            resumeButton.setClickable(AppUtils.validateMediaSource(media));
        }
    }

    /**
     * Fills the screen in two steps. The current media is shown at once by the code below the
     * call. The async callback later replaces media, applies the series title, loads the images
     * and announces the new object. The callback does not refill the title, subtitle or
     * description text from the new object.
     */
    private void fetchMedia(){
        FeedManager.get().fetchMediaObjectAsync(media, new FeedCallback() {
            @Override
            public void sendMedia(Object mediaObject) {
                updateMedia((MediaObject)mediaObject);
            }
            // Only episodes carry the series title, so the title read in readArguments is copied
            // onto each fetched episode.
            public void updateMedia(final MediaObject newMedia){
                media = newMedia;
                if(media.isEpisode())
                    ((Episode)media).setSeriesTitle(seriesTitle);
                loadImages();
                EventBus.getDefault().post(new MediaLoadEvent(media));
            }
        });

        if (media == null){
            getActivity().finish();
        } else {
            // The sponsor area starts hidden; loadImages shows it again when the fetched media has
            // a logo URL.
            setSponsorVisibility(false);
            // Media that fails validation gets both play buttons disabled for the current view.
            if (!AppUtils.validateMediaSource(media)) {
                disablePlayback();
            }
            title.setText(media.getTitle());
            subtitle.setText(media.getSubtitle());
            subtitle.setVisibility(View.VISIBLE);
            description.setText(media.getDescription());
            updateDownloadState();
            updateResumeButton();
        }
    }

    /**
     * Loads the sponsor logo and the thumbnail image of the current media.
     */
    private void loadImages() {
        try {
            // An empty or null logo URL hides the sponsor area, but the load below is still
            // started.
            if (TextUtils.isEmpty(media.getSponsorLogoImage()))
                setSponsorVisibility(false);
            else setSponsorVisibility(true);
            // Using the application context ties the request to the app rather than to this
            // fragment, so callbacks can arrive after the view has been replaced;
            // setSponsorVisibility returns early when the fragment is not added.
            Glide.with(App.getAppContext())
                    .load(media.getSponsorLogoImage())
                    .asBitmap()
                    .imageDecoder(new OOMStreamBitmapDecoder(App.getAppContext()))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            sponsorLogo.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            setSponsorVisibility(false);
                        }
                    });
        } catch (NullPointerException exception) {
            exception.printStackTrace();
            setSponsorVisibility(false);
        }

        Glide.with(App.getAppContext())
                .load(media.getThumbImage())
                .asBitmap()
                .imageDecoder(new OOMStreamBitmapDecoder(App.getAppContext()))
                .placeholder(R.drawable.detail_placeholder)
                .error(R.drawable.detail_placeholder)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new SimpleTarget<Bitmap>(){

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        thumbnail.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        thumbnail.setImageDrawable(errorDrawable);
                    }
                });
    }

    /**
     * In landscape the detail container takes 80 percent of the width when the logo shows and 95
     * percent when it is hidden. In portrait the width is left unchanged, and only the logo
     * container is shown or hidden.
     */
    private void setSponsorVisibility(boolean isVisible){
        // getResources needs an attached fragment, so nothing is done until it is added.
        if (!isAdded())
            return;

        // The cast holds only while detailContainer sits directly inside a PercentRelativeLayout.
        PercentRelativeLayout.LayoutParams detailContainerParams = (PercentRelativeLayout.LayoutParams)detailContainer.getLayoutParams();

        if (isVisible){
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                detailContainerParams.getPercentLayoutInfo().widthPercent = 0.8f;
            }
            if (sponsorLogoContainer != null)
                sponsorLogoContainer.setVisibility(View.VISIBLE);
        }else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                detailContainerParams.getPercentLayoutInfo().widthPercent = 0.95f;
            }
            if (sponsorLogoContainer != null)
                sponsorLogoContainer.setVisibility(View.GONE);
        }
        // The params are set back and a layout is requested so that the changed percentage takes
        // effect.
        detailContainer.setLayoutParams(detailContainerParams);
        detailContainer.requestLayout();
    }

    /**
     * Falls back to the argument object while media is still null, for example after onCreate
     * closed the screen on an empty feed and skipped readArguments.
     */
    public MediaObject getMedia() {
        return media != null ? media : (MediaObject) getArguments().getParcelable("arg_selected_media");
    }

    /**
     * Reports the add together with whether the item is an episode; trackOfflineRemoved does the
     * same for a removal.
     */
    public void trackOfflineAdded() {
        FirebaseProvider.get().eventTrackOfflineContent(true, media.isEpisode());
    }

    public void trackOfflineRemoved() {
        FirebaseProvider.get().eventTrackOfflineContent(false, media.isEpisode());
    }

    /**
     * Each show method posts its view work through runOnUiThread, so callers on any thread can
     * update the switch. With no activity attached, the update is skipped.
     */
    public void showDownloadDone() {
        Activity activity = getActivity();
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadSwitch.setChecked(true);
                    downloadSwitchText.setText(getString(R.string.switch_download_done));
                }
            });
    }

    public void showDownloadProgress() {
        Activity activity = getActivity();
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadSwitch.setChecked(true);
                    downloadSwitchText.setText(getString(R.string.switch_download_progress));
                }
            });
    }

    /**
     * Makes the switch clickable again and shows the label. showDownloadUnavailable blocks clicks,
     * hides the label and leaves the checked state as it was.
     */
    public void showDownloadAvailable() {
        Activity activity = getActivity();
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadSwitch.setClickable(true);
                    downloadSwitch.setChecked(false);
                    downloadSwitchText.setText(R.string.switch_download_available);
                    downloadSwitchText.setVisibility(View.VISIBLE);
                }
            });
    }

    public void showDownloadUnavailable() {
        Activity activity = getActivity();
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadSwitch.setClickable(false);
                    downloadSwitchText.setText(R.string.switch_download_not_available);
                    downloadSwitchText.setVisibility(View.GONE);
                }
            });
    }

    /**
     * Greys both buttons, stops their clicks and shows the not-available text; the buttons stay
     * visible.
     */
    public void disablePlayback() {
        playButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_background_disabled));
        playButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_background_disabled));
        resumeButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_background_disabled));
        playButton.setClickable(false);
        resumeButton.setClickable(false);
        disableText.setText(R.string.action_not_available);
    }

    /**
     * Every start from this fragment goes through here. If the normal start throws
     * NullPointerException, an empty Intent is started with the same request code instead.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (NullPointerException e) {
            super.startActivityForResult(new Intent(), requestCode);
        }
    }

    /**
     * The states are checked in order: downloaded, then downloading, then not downloadable, and
     * otherwise available. So media that is downloaded and also marked as not downloadable still
     * shows as done.
     */
    public void updateDownloadState() {
        if (media.isDownloaded()) {
            showDownloadDone();
        } else if (media.isDownloading()) {
            showDownloadProgress();
        } else if (!media.canDownload()) {
            showDownloadUnavailable();
        } else {
            showDownloadAvailable();
        }
    }

    /**
     * The argument object must be present. A series missing from the feed gives an empty
     * seriesTitle rather than null.
     */
    public void readArguments() {
        MediaObject bundleObject = getArguments().getParcelable("arg_selected_media");
        Series tmpSeries = FeedManager.get().getSeriesById(bundleObject.getSeriesId());
        seriesTitle = (tmpSeries != null ? tmpSeries.getTitle() : "");
        media =  bundleObject;
    }
}
