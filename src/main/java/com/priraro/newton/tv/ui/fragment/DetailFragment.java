/*
 * Shows the TV details screen for one series or episode: an overview row with thumbnail,
 * description and play actions, a row of other episodes from the same series, and a full-screen
 * background image. onCreate takes the media from the launching intent extras or, for a global
 * search action, from the search content provider. populateDetails then builds the rows and starts
 * the image loads. When the media has no episodes yet, the rows are shown at once and rebuilt
 * after an asynchronous feed fetch replaces the media field. Playback opens a separate activity
 * with request code 1, and its result decides whether this screen closes.
 */
package com.priraro.newton.tv.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v17.leanback.app.BackgroundManager;
import android.support.v17.leanback.app.DetailsFragment;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.DetailsOverviewLogoPresenter;
import android.support.v17.leanback.widget.DetailsOverviewRow;
import android.support.v17.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ItemAlignmentFacet;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.OnActionClickedListener;
import android.support.v17.leanback.widget.SparseArrayObjectAdapter;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.priraro.newton.R;
import com.priraro.newton.common.api.rest.FeedCallback;
import com.priraro.newton.common.event.AnalyticsMediaSelectEvent;
import com.priraro.newton.common.exception.OOMStreamBitmapDecoder;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.common.model.Episode;
import com.priraro.newton.common.model.MediaObject;
import com.priraro.newton.common.utils.AppUtils;
import com.priraro.newton.common.utils.NetworkUtils;
import com.priraro.newton.common.utils.Prefs;
import com.priraro.newton.tv.ui.activity.GuidedStepActivity;
import com.priraro.newton.tv.ui.activity.PlaybackOverlayActivity;
import com.priraro.newton.tv.ui.activity.SplashScreenActivityTV;
import com.priraro.newton.tv.ui.data.VideoContract;
import com.priraro.newton.tv.ui.presenter.ActionPresenter;
import com.priraro.newton.tv.ui.presenter.CardPresenter;
import com.priraro.newton.tv.ui.presenter.EpisodeDetailDescriptionPresenter;
import com.priraro.newton.tv.ui.presenter.EpisodeDetailPresenter;
import com.priraro.newton.tv.ui.presenter.RowHeaderPresenter;
import com.priraro.newton.tv.ui.presenter.module.ActionButton;
import com.priraro.newton.tv.ui.row.ItemViewClickedListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DetailFragment extends DetailsFragment {

  private static final String TAG = DetailFragment.class.getSimpleName();

  private BackgroundManager backgroundManager;
  private ArrayObjectAdapter rowsAdapter;
  private DetailsOverviewRow detailsRow;

  private MediaObject media;
  private String sponsorLogoUrl;
  private String seriesTitle;
  private DisplayMetrics displayMetrics;
  private Drawable defaultBackground;
  /**
   * Last thumbnail put on the overview row: either the downloaded image or the scaled placeholder.
   */
  private Bitmap thumbBitmap;
  /**
   * Set only by handleGlobalSearch. It makes setupRows read sibling episodes from the content
   * provider instead of the media's own list.
   */
  private boolean fromSearch = false;
  /**
   * Set in setupRows from whether the media source validates; its inverse is handed to each action
   * button.
   */
  private boolean canPlay;

  private Intent intent;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    intent = getActivity().getIntent();
    // Must run before populateDetails, since loadBackground uses the background manager, default
    // drawable and screen metrics set here.
    setupBackground();

    // With no feed loaded the screen closes; a search result goes through the splash screen, which
    // loads the feed and opens the episode.
    if (FeedManager.get().isFeedEmpty()) {
      if (intent.getData() != null) {
        Bundle extras = new Bundle();
        // The last path segment of the data URI is passed on as the episode id.
        extras.putString("episode_id", intent.getData().getLastPathSegment());
        SplashScreenActivityTV.startWithExtras(getActivity(), extras);
      }
      getActivity().finish();
    } else {
      if (intent.getExtras() != null) {
        media = intent.getParcelableExtra("arg_selected_media");

      }
      //check if the intent is from globalSearch
      if (media != null || handleGlobalSearch()) {
        try {
          seriesTitle = media.getSeriesTitle();
        } catch (NullPointerException e) {
          // series title stays unset
        }
        populateDetails();
      }
      // nothing to show without a media object
      if (media == null) {
        getActivity().finish();
      }
      setOnItemViewClickedListener(new ItemViewClickedListener());
    }
  }

  private void populateDetails() {

    // With an empty episode list, the rows built below are shown first and rebuilt when fetchMedia
    // returns. Analytics is then sent from the fetch callback instead of here.
    if (media.getEpisodes().size() == 0) {
      //Series details not fetched. fetch episodes now!
      fetchMedia();
    } else {
      //series already fetched. Send Analytics
      sendAnalytics();
    }
    setupRows();
    loadBackground();
  }

  /**
   * The screen metrics from setupBackground give the target size. On failure Glide hands over the
   * error drawable, here defaultBackground, which replaces the background. SOURCE caching keeps
   * the original download on disk.
   */
  private void loadBackground() {
    String backgroundUrl = media.getBackgroundImage();

    //load the series background image ...
    Glide.with(this).load(backgroundUrl)
       .asBitmap()
       .imageDecoder(new OOMStreamBitmapDecoder(getActivity()))
       .centerCrop()
       .error(defaultBackground)
       .diskCacheStrategy(DiskCacheStrategy.SOURCE)
       .into(new SimpleTarget<Bitmap>(displayMetrics.widthPixels,
          displayMetrics.heightPixels) {
         @Override
         public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
           backgroundManager.setBitmap(resource);
         }

         @Override
         public void onLoadFailed(Exception e, Drawable errorDrawable) {
           backgroundManager.setDrawable(errorDrawable);
         }
       });
  }

  /**
   * Creates a new rows adapter on each call, so the call after fetchMedia replaces the rows rather
   * than adding to them.
   */
  private void setupRows() {
    ClassPresenterSelector presenterSelector = new ClassPresenterSelector();

    /* Adding the DetailsOverview Row */
    sponsorLogoUrl = media.getSponsorLogoImage();

    EpisodeDetailPresenter detailsPresenter = new EpisodeDetailPresenter(
       new EpisodeDetailDescriptionPresenter(sponsorLogoUrl),
       new DetailsOverviewLogoPresenter());
    detailsPresenter.setBackgroundColor(
       ContextCompat.getColor(getActivity(), android.R.color.transparent));
    detailsPresenter.setActionsBackgroundColor(
       ContextCompat.getColor(getActivity(), android.R.color.transparent));
    detailsPresenter.setInitialState(0);
    OnActionClickedListener onActionClickedListener = new OnActionClickedListener() {
      @Override public void onActionClicked(Action action) {
        // Action ids match the ActionButton ids set below: 1 plays from the start and 2 resumes at
        // the saved replay position. Both do nothing when the media source fails validation.
        if (action.getId() == 1 && AppUtils.validateMediaSource(media)) {

          startPlayback(media, 0);

        } else if (action.getId() == 2 && AppUtils.validateMediaSource(media)) {
          startPlayback(media, Prefs.getLong("replay_duration", 0));
          // The saved position is dropped once used, so a later setupRows no longer offers the
          // replay action.
          Prefs.remove("replay_title");
          Prefs.remove("replay_duration");
        }
      }
    };
    detailsPresenter.setOnActionClickedListener(onActionClickedListener);
    presenterSelector.addClassPresenter(DetailsOverviewRow.class, detailsPresenter);

    ListRowPresenter listRowPresenter = new ListRowPresenter();
    listRowPresenter.setHeaderPresenter(new RowHeaderPresenter());

    presenterSelector.addClassPresenter(ListRow.class, listRowPresenter);

    rowsAdapter = new ArrayObjectAdapter(presenterSelector);

    detailsRow = new DetailsOverviewRow("Media Item Details");

    // The load finishes asynchronously, so the bitmap may reach detailsRow after this method has
    // returned.
    loadThumbnail();

    detailsRow.setItem(media);

    // SparseArrayObjectAdapter orders items by key, so watch (key 1) shows before replay (key 2)
    // whatever order they are set in.
    SparseArrayObjectAdapter adapter = new SparseArrayObjectAdapter(new ActionPresenter());

    canPlay = AppUtils.validateMediaSource(media);

    // Replay is offered only for a nonzero saved position stored under this exact title. For
    // example, a matching replay_title with replay_duration 0 shows no replay button.
    if (Prefs.getString("replay_title", "").equals(media.getTitle())
       && Prefs.getLong("replay_duration", 0) != 0) {
      adapter.set(2, new ActionButton(2, getResources().getString(R.string.replay_confirmation),
         !canPlay));
    }

    adapter.set(1, new ActionButton(1, getResources().getString(R.string.watch_now), !canPlay));

    detailsRow.setActionsAdapter(adapter);

    rowsAdapter.add(detailsRow);

    /* Adding the Suggestions Row */

    HeaderItem header = new HeaderItem(2, media.isEpisode() ?
       getActivity().getString(R.string.suggested_videos_title_episode)
       : getActivity().getString(R.string.suggested_videos_title_series));
    ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardPresenter());

    List<Episode> episodesInSeries;

    // Search results carry no episode list of their own, so siblings come from the content
    // provider by series id. The same happens for any media whose list is empty.
    if (fromSearch || media.getEpisodes().size() <= 0) {
      episodesInSeries = loadSeriesEpisodes();
    } else {
      episodesInSeries = media.getEpisodes();
    }

    for (Episode e : episodesInSeries) {
      // Leaves out the shown item itself and series placeholder entries.
      if (e.getId() != media.getId() && !e.isSeriesPlaceholder()) {
        listRowAdapter.add(e);
      }
    }
    //don't display the suggestion row if empty ...
    if (listRowAdapter.size() > 0) {
      rowsAdapter.add(new ListRow(header, listRowAdapter));
    }

    setAdapter(rowsAdapter);
  }

  /**
   * Replaces the shown media with the fully fetched object when the feed answers, then redraws
   * rows and background and sends analytics.
   */
  private void fetchMedia() {

    FeedManager.get().fetchMediaObjectAsync(media, new FeedCallback() {
      @Override public void sendMedia(Object o) {
        applyMedia((MediaObject) o);
      }

      // Replaces the field with the fetched object. The series title captured earlier is copied
      // back onto episodes before the rows are rebuilt. Nothing is done once the screen has gone.
      public void applyMedia(MediaObject media) {
        if (!isAdded()) {
          return;
        }
        // Switches the field to the fetched object, so later clicks and playback use it.
        DetailFragment.this.media = media;
        if (DetailFragment.this.media.isEpisode()) {
          ((Episode) DetailFragment.this.media).setSeriesTitle(seriesTitle);
        }
        setupRows();
        DetailFragment.this.loadBackground();
        DetailFragment.this.sendAnalytics();
      }
    });
  }

  /**
   * Puts the detail placeholder in place while the thumbnail downloads at its own size, with no
   * target dimensions.
   */
  private void loadThumbnail() {
    String thumbUrl = media.getThumbImage();

    Glide.with(this).load(thumbUrl)
       .asBitmap()
       .placeholder(R.drawable.detail_placeholder)
       .into(
          new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
              thumbBitmap = bitmap;

              detailsRow.setImageBitmap(getActivity(), thumbBitmap);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
              // Failure and clearing both fall back to the bundled placeholder, decoded and scaled
              // to 400 by 400 pixels without filtering.
              final Bitmap originalBitmap = BitmapFactory.decodeResource(
                 getActivity().getResources(), R.drawable.detail_placeholder);
              thumbBitmap = Bitmap.createScaledBitmap(originalBitmap, 400, 400, false);
              detailsRow.setImageBitmap(getActivity(), thumbBitmap);
            }

            @Override
            public void onLoadCleared(Drawable placeHolderDrawable) {
              final Bitmap originalBitmap = BitmapFactory.decodeResource(
                 getActivity().getResources(), R.drawable.detail_placeholder);
              thumbBitmap = Bitmap.createScaledBitmap(originalBitmap, 400, 400, false);
              detailsRow.setImageBitmap(getActivity(), thumbBitmap);
            }
          });
  }

  /**
   * Two alignment definitions act on the details frame, both anchored at its top (0 percent). The
   * first is used for the row as a whole and shifts it by the negated top-margin dimension. The
   * second applies when the description view holds focus and uses the description alignment
   * dimension instead.
   */
  @Override protected void setupDetailsOverviewRowPresenter(
     FullWidthDetailsOverviewRowPresenter detailsPresenter) {
    final ItemAlignmentFacet alignFacet = new ItemAlignmentFacet();
    ItemAlignmentFacet.ItemAlignmentDef alignFacetForRow =
       new ItemAlignmentFacet.ItemAlignmentDef();
    alignFacetForRow.setItemAlignmentViewId(R.id.details_frame);
    alignFacetForRow.setItemAlignmentOffset(
       -getResources().getDimensionPixelSize(R.dimen.details_row_margin_top));
    alignFacetForRow.setItemAlignmentOffsetPercent(0);

    ItemAlignmentFacet.ItemAlignmentDef alignFacetForDescription =
       new ItemAlignmentFacet.ItemAlignmentDef();
    alignFacetForDescription.setItemAlignmentViewId(R.id.details_frame);
    alignFacetForDescription.setItemAlignmentFocusViewId(
       R.id.details_overview_description);
    alignFacetForDescription.setItemAlignmentOffset(-getResources()
       .getDimensionPixelSize(R.dimen.lb_details_v2_align_pos_for_description));
    alignFacetForDescription.setItemAlignmentOffsetPercent(0);

    alignFacet.setAlignmentDefs(
       new ItemAlignmentFacet.ItemAlignmentDef[] {
          alignFacetForRow, alignFacetForDescription
       });
    detailsPresenter.setFacet(ItemAlignmentFacet.class, alignFacet);
  }

  /**
   * Both playback intents use request code 1, which onActivityResult checks.
   */
  private void startPlayback(MediaObject selectedMedia, long duration) {
    if(NetworkUtils.isConnected(getActivity())){
      if (selectedMedia.isEpisode()) {
        startActivityForResult(PlaybackOverlayActivity.createIntentWithDuration(getActivity(),
           (Episode) selectedMedia, duration), 1);
      } else {
        // A series is played as the ids of its episodes, in the order getEpisodes returns them,
        // under the series title.
        ArrayList<Integer> episodeIds = new ArrayList<>();
        List<Episode> episodes = selectedMedia.getEpisodes();
        for (Episode e : episodes) {
          episodeIds.add(e.getId());
        }
        startActivityForResult(
           PlaybackOverlayActivity.createSeriesIntent(
              getActivity(), episodeIds, selectedMedia.getTitle()),
           1);
      }
    }else{
      // Without a network connection, a guided step screen opens with query_extra set to
      // connection instead of starting playback.
      Intent intent  = new Intent(getActivity(), GuidedStepActivity.class);
      intent.putExtra("query_extra", "connection");
      startActivity(intent);
    }

  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // An OK result from playback closes this screen. Any other result re-sends the selection
    // analytics for the media still shown.
    if (requestCode == 1) {
      if (resultCode == Activity.RESULT_OK) {
        getActivity().finish();
      }else{
        sendAnalytics();
      }
    }
  }

  private void sendAnalytics() {
    EventBus.getDefault().post(new AnalyticsMediaSelectEvent(media));
  }

  /**
   * Binds the leanback background manager to this activity's window and reads the display size
   * used as the background load target.
   */
  private void setupBackground() {
    backgroundManager = BackgroundManager.getInstance(getActivity());
    backgroundManager.attach(getActivity().getWindow());
    defaultBackground =
       ContextCompat.getDrawable(getActivity(),
          R.drawable.default_background);
    displayMetrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
  }

  /**
   * Builds the media from the search content provider when the intent is a global search action.
   *
   * @return true if a matching episode was found
   */
  private boolean handleGlobalSearch() {
    Intent intent = getActivity().getIntent();
    String intentAction = intent.getAction();
    String globalSearch = getString(R.string.global_search);
    // The action is compared, ignoring case, with the global_search string resource. Any other
    // action returns false without querying.
    if (globalSearch.equalsIgnoreCase(intentAction)) {
      Uri intentData = intent.getData();
      String videoId = intentData.getLastPathSegment();
      String selection = "episode_id = ?";
      Cursor cursor = getActivity().getContentResolver().query(VideoContract.VideoEntry.videoUri,
         null /* projection */,
         selection,
         new String[] { videoId },
         null /* default sort order */
      );
      // Only the first matching row is read, and the cursor is closed on both paths.
      if (cursor != null && cursor.moveToFirst()) {
        int episodeId = cursor.getInt(cursor.getColumnIndex("episode_id"));
        int serieId = cursor.getInt(cursor.getColumnIndex("series_id"));
        String videoUrl =
           cursor.getString(cursor.getColumnIndex("video_url"));
        String title =
           cursor.getString(cursor.getColumnIndex("suggest_text_1"));
        String subtitle = cursor.getString(cursor.getColumnIndex("episode_index"));
        String description =
           cursor.getString(cursor.getColumnIndex("suggest_text_2"));
        String detailImage =
           cursor.getString(cursor.getColumnIndex("detail_img_url"));
        String cardImage =
           cursor.getString(cursor.getColumnIndex("suggest_result_card_image"));
        // Besides building the episode, this fills the sponsorLogoUrl and seriesTitle fields
        // directly.
        sponsorLogoUrl = cursor.getString(
           cursor.getColumnIndex("logo_url"));
        String bgUrl =
           cursor.getString(cursor.getColumnIndex("bg_image_url"));
        seriesTitle =
           cursor.getString(cursor.getColumnIndex("series_title"));
        boolean showAsBanner =
           cursor.getInt(cursor.getColumnIndex("show_as_banner")) == 1;
        String createdDate = cursor.getString(cursor.getColumnIndex("created_at"));
        cursor.close();
        media = new Episode(
           episodeId, serieId, videoUrl, title, subtitle, description, bgUrl, detailImage,
           cardImage, seriesTitle, showAsBanner, createdDate
        );
        // Marks the media as coming from search, so setupRows loads sibling episodes from the
        // provider.
        fromSearch = true;
        return true;
      }
      if (cursor != null) {
        cursor.close();
      }
    }
    return false;
  }

  /**
   * Reads every provider row with the current media's series id into new Episode objects in cursor
   * order. It returns an empty list when there is no cursor or no rows. Each row also overwrites
   * sponsorLogoUrl and seriesTitle, so the last row's values remain in those fields.
   */
  private List<Episode> loadSeriesEpisodes() {
    List<Episode> databaseEpisodes= new ArrayList<>();
    String selection = "series_id = ?";
    Cursor cursor = getActivity().getContentResolver().query(VideoContract.VideoEntry.videoUri,
       null /* projection */,
       selection,
       new String[] { String.valueOf(media.getSeriesId()) },
       null /* default sort order */
    );

    if (cursor != null) {
      while (cursor.moveToNext()) {
        int episodeId = cursor.getInt(cursor.getColumnIndex("episode_id"));
        int serieId = cursor.getInt(cursor.getColumnIndex("series_id"));
        String videoUrl =
           cursor.getString(cursor.getColumnIndex("video_url"));
        String title =
           cursor.getString(cursor.getColumnIndex("suggest_text_1"));
        String subtitle = cursor.getString(cursor.getColumnIndex("episode_index"));
        String description =
           cursor.getString(cursor.getColumnIndex("suggest_text_2"));
        String detailImage =
           cursor.getString(cursor.getColumnIndex("detail_img_url"));
        String cardImage =
           cursor.getString(cursor.getColumnIndex("suggest_result_card_image"));
        sponsorLogoUrl = cursor.getString(
           cursor.getColumnIndex("logo_url"));
        String bgUrl =
           cursor.getString(cursor.getColumnIndex("bg_image_url"));
        seriesTitle =
           cursor.getString(cursor.getColumnIndex("series_title"));
        boolean showAsBanner =
           cursor.getInt(cursor.getColumnIndex("show_as_banner")) == 1;
        String createdDate = cursor.getString(cursor.getColumnIndex("created_at"));
        Episode e = new Episode(
           episodeId, serieId, videoUrl, title, subtitle, description, bgUrl, detailImage,
           cardImage, seriesTitle, showAsBanner, createdDate
        );
        databaseEpisodes.add(e);
      }
      cursor.close();
    }
    return databaseEpisodes;
  }
}
