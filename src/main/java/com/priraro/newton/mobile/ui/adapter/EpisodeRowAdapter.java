/*
 * RecyclerView adapter that binds MediaObjects into li_episode tiles. It sizes and spaces each
 * tile, loads its card image with Glide, and posts a MediaSelectEvent when a tile is clicked. One
 * constructor copies a plain list and reads sizes from dimension resources with edge margins on.
 * The other uses a GridRowAdapter.MediaHolder's episode list, plus a placeholder and sizes from
 * the caller. When showSeriesPlaceholder is false the list's first item is hidden: the count drops
 * by one and each bind shifts the position up by one.
 */
package com.priraro.newton.mobile.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priraro.newton.R;
import com.priraro.newton.common.analytics.firebase.FirebaseProvider;
import com.priraro.newton.common.event.MediaSelectEvent;
import com.priraro.newton.common.exception.OOMStreamBitmapDecoder;
import com.priraro.newton.common.model.MediaObject;
import com.priraro.newton.common.utils.LogUtils;
import com.priraro.newton.common.utils.TypefaceFactory;
import com.priraro.newton.mobile.app.ChromecastOmnituresManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Declared with the raw RecyclerView.Adapter type, so onCreateViewHolder and onBindViewHolder cast
 * to this file's ViewHolder.
 */
public class EpisodeRowAdapter extends RecyclerView.Adapter {

    private static final String logTag = EpisodeRowAdapter.class.getSimpleName();

    /**
     * When false, index 0 of mediaObjects is never shown.
     */
    private boolean showSeriesPlaceholder;
    private ArrayList<MediaObject> mediaObjects;
    private Drawable placeholderDrawable;
    /**
     * Null when built from a plain list, which makes every click post the whole list rather than a
     * shelf id.
     */
    private GridRowAdapter.MediaHolder mediaHolder;
    /**
     * Zero keeps the widths from the layout; any other value overrides the thumbnail and container
     * widths.
     */
    private int tileWidth;
    private int tileMargin;
    /**
     * Only the list constructor turns this on, giving the first tile a left margin too.
     */
    private boolean hasEdgeMargins;

    public EpisodeRowAdapter(Context context, List<MediaObject> mediaObjects, boolean showSeriesPlaceholder) {
        // Copied so later changes to the caller's list do not alter what this adapter shows.
        this.mediaObjects = new ArrayList<>();
        this.mediaObjects.addAll(mediaObjects);
        this.showSeriesPlaceholder = showSeriesPlaceholder;

        tileMargin = (int)context.getResources().getDimension(R.dimen.series_grid_row_episode_margin);
        tileWidth = (int)context.getResources().getDimension(R.dimen.series_row_episode_with);
        hasEdgeMargins = true;
    }

    public EpisodeRowAdapter(Context context, GridRowAdapter.MediaHolder holder, boolean showSeriesPlaceholder, Drawable placeholderDrawable, int tileWidth, int tileMargin) {
        // Uses the list returned by holder.getEpisodes() directly, without copying it here.
        mediaObjects = holder.getEpisodes();
        mediaHolder = holder;
        this.showSeriesPlaceholder = showSeriesPlaceholder;
        this.placeholderDrawable = placeholderDrawable;
        this.tileWidth = tileWidth;
        this.tileMargin = tileMargin;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Typefaces are set once per inflated view, not on every bind, since recycled holders keep
     * them.
     */
    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_episode, parent, false);

        ViewHolder holder = new ViewHolder(v);
        holder.titleView.setTypeface(TypefaceFactory.getEcoSansMed(holder.titleView.getContext()));
        holder.subtitleView.setTypeface(TypefaceFactory.getEcoSansReg(holder.subtitleView.getContext()));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder)holder, position);
    }

    public void bindItem(final ViewHolder holder, int position) {
        if (!showSeriesPlaceholder) {
            // For example, with the placeholder hidden, adapter position 0 binds list index 1 and
            // the last position binds the last list item.
            position++;
        }

        final MediaObject mediaObject = mediaObjects.get(position);

        FrameLayout.LayoutParams paramsRelative = (FrameLayout.LayoutParams) holder.rippleContainer.getLayoutParams();

        RelativeLayout.LayoutParams paramsThumbnail = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
        if (tileWidth != 0) {
            paramsThumbnail.width = tileWidth;
            paramsRelative.width = tileWidth;
        }

        if (tileMargin != 0) {
            // The last item gets no right margin, and a recycled one loses what it had. Position
            // here is the shifted list index, so it is compared with the list size.
            if (position != mediaObjects.size() - 1) {
                paramsRelative.setMargins(0, 0, tileMargin, 0);
            } else {
                paramsRelative.setMargins(0, 0, 0, 0);
            }

            // This overrides the margins set just above. For a one-item list, index 0 is also the
            // last item, yet it still gets margins on both sides.
            if (hasEdgeMargins && position == 0) {
                paramsRelative.setMargins(tileMargin, 0, tileMargin, 0);
            }
        }

        // New params are set and a layout requested because recycled views may carry another width
        // or margins.
        holder.rippleContainer.setLayoutParams(paramsRelative);
        holder.rippleContainer.requestLayout();
        holder.thumbnail.setLayoutParams(paramsThumbnail);
        holder.thumbnail.requestLayout();

        // The tag holds the shelf id, or 0 without a holder; the click listener reads it back to
        // choose the event type.
        holder.rippleContainer.setTag((mediaHolder != null) ? mediaHolder.getShelf().getShelfId() : 0);
        holder.rippleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseProvider.get().eventTrackSelectContent("mobile", mediaObject.getSeriesTitle(), mediaObject.getSeriesId(), mediaObject.getTitle(), mediaObject.getId(), ChromecastOmnituresManager.getInstance().getSessionId());
                // A tag of 0, including a shelf whose id is 0, posts the adapter's whole list;
                // otherwise only the shelf id is posted.
                if((int)holder.rippleContainer.getTag() == 0) {
                    EventBus.getDefault().post(new MediaSelectEvent(mediaObject, mediaObjects));
                } else {
                    EventBus.getDefault().post(new MediaSelectEvent(mediaObject, (int) holder.rippleContainer.getTag()));
                }

                LogUtils.LOGD(logTag, "Episode selected: " + mediaObject.getTitle());
            }
        });

        // Set on every bind, so a recycled holder does not keep it for an item not downloaded.
        holder.offlineIndicator.setVisibility(mediaObject.isDownloaded() ? View.VISIBLE : View.GONE);

        // Non-episode items get a red description background and episodes the primary_light one.
        // Both branches reset the color, so a recycled tile takes the right one.
        if (!mediaObject.isEpisode()) {
            String updateSeriesText = "";
            int id = mediaObject.getSeriesId();

            LogUtils.LOGD(logTag, "Placeholder: " + mediaObject.getTitle() + " size: " + updateSeriesText.length());

            if (mediaObject.isDownloaded()) {
                holder.offlineIndicator.setVisibility(View.VISIBLE);
            }

            holder.titleView.setText(mediaObject.getTitle());
            holder.subtitleView.setText(mediaObject.getSubtitle());
            // SOURCE caching keeps the downloaded original on disk. The caller's placeholder is
            // used when given, else the default thumbnail drawable.
            Glide.with(holder.itemView.getContext())
                    .load(mediaObject.getCardImage())
                    .asBitmap()
                    .imageDecoder(new OOMStreamBitmapDecoder(holder.itemView.getContext()))
                    .placeholder(placeholderDrawable != null ? placeholderDrawable : ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.placeholder_thumbnails_twivel))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.thumbnail);
            holder.descriptionWrapper.setBackgroundColor(ContextCompat.getColor(holder.descriptionWrapper.getContext(), R.color.red));
        } else {
            holder.titleView.setText(mediaObject.getTitle());
            holder.subtitleView.setText(mediaObject.getSubtitle());
            holder.descriptionWrapper.setBackgroundColor(ContextCompat.getColor(holder.descriptionWrapper.getContext(), R.color.primary_light));

            Glide.with(holder.thumbnail.getContext())
                    .load(mediaObject.getCardImage())
                    .asBitmap()
                    .imageDecoder(new OOMStreamBitmapDecoder(holder.thumbnail.getContext()))
                    .placeholder(placeholderDrawable != null ? placeholderDrawable : ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.placeholder_thumbnails_twivel))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.thumbnail);
        }
    }

    @Override
    public int getItemCount() {
        // Without the placeholder, the count is one less than the list size; an empty list gives
        // 0.
        return mediaObjects == null ? 0 : (!showSeriesPlaceholder && !mediaObjects.isEmpty() ? mediaObjects.size() - 1 : mediaObjects.size());
    }

    /**
     * The list must be an ArrayList or the cast throws ClassCastException. It is used as given,
     * without copying, and the whole list is redrawn.
     */
    public void setMediaObjects(List<MediaObject> data) {
        mediaObjects = (ArrayList<MediaObject>) data;
        notifyDataSetChanged();
    }

    /**
     * Looks up the tile's child views once, so binds do not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        MaterialRippleLayout rippleContainer;
        ImageView thumbnail;
        ImageView offlineIndicator;
        TextView titleView;
        TextView subtitleView;
        RelativeLayout descriptionWrapper;

        public ViewHolder(View itemView) {
            super(itemView);

            rippleContainer = (MaterialRippleLayout)itemView.findViewById(R.id.ripple_cardContainer);
            thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
            offlineIndicator = (ImageView)itemView.findViewById(R.id.offline_indicator);
            titleView = (TextView)itemView.findViewById(R.id.title);
            subtitleView = (TextView)itemView.findViewById(R.id.subtitle);
            descriptionWrapper = (RelativeLayout)itemView.findViewById(R.id.descriptionWrapper);
        }
    }
}
