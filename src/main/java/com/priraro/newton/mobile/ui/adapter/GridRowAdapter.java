/*
 * Lays out shelves of media as a vertical list in which each item is either a banner or a row of
 * up to two (portrait) or three (landscape) episode tiles. buildRows must run first, because
 * binding reads the fields it sets. It stores the context, derives the margin, column count and
 * tile width from the screen, cuts every shelf into MediaHolder rows and prepares the shared
 * thumbnail placeholder. Banner rows load a bitmap through Glide and post a MediaSelectEvent when
 * tapped. Tile rows hand their episodes to a fresh EpisodeRowAdapter inside a horizontal list that
 * cannot scroll.
 */
package com.priraro.newton.mobile.ui.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.priraro.newton.R;
import com.priraro.newton.common.analytics.firebase.FirebaseProvider;
import com.priraro.newton.common.event.MediaSelectEvent;
import com.priraro.newton.common.model.MediaObject;
import com.priraro.newton.common.model.Shelf;
import com.priraro.newton.common.utils.TypefaceFactory;
import com.priraro.newton.common.utils.UiUtils;
import com.priraro.newton.mobile.app.ChromecastOmnituresManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GridRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = GridRowAdapter.class.getSimpleName();
    /**
     * One entry per list item, rebuilt from scratch by buildRows; its order is the adapter's
     * position order.
     */
    private List<MediaHolder> mediaHolders = new ArrayList<>();
    private Context context;
    private int columnCount;
    /**
     * Pixel width of one episode tile, passed to every EpisodeRowAdapter so that the tiles of a
     * row share the screen width.
     */
    private int tileWidth;
    private int episodeMargin;
    /**
     * Built once per buildRows call and shared by all tile rows instead of being rebuilt on each
     * bind.
     */
    private Drawable thumbnailPlaceholder;

    public GridRowAdapter() {
    }

    /**
     * Replaces all rows. The margin is read before computeColumns because tileWidth is computed
     * from it. Each shelf is cut into rows of columnCount items, and a banner shelf yields a
     * single row holding only its first item. Example with 2 columns and 5 items: rows [1,2] and
     * [3,4] come from the loop, and [5] comes from the leftover step. Shelves whose item list is
     * null or empty add nothing.
     */
    public void buildRows(Context context, List<Shelf> shelves) {
        this.context = context;
        int displayWidth = UiUtils.getDisplaySize(context).x;
        episodeMargin = (int) this.context.getResources().getDimension(R.dimen.series_grid_row_episode_margin);
        computeColumns(displayWidth);
        mediaHolders.clear();
        for (Shelf tmpShelf : shelves) {
            List<MediaObject> episodeList = tmpShelf.getItems();
            if (episodeList != null) {
                // currentCol is the 1-based slot of the item just added to rowEpisodes; moved is
                // true when that item closed a row, so the leftover step knows whether anything is
                // still pending.
                int currentCol = 1;
                boolean firstItem = true;
                boolean moved = false;
                ArrayList<MediaObject> rowEpisodes = new ArrayList<>();
                for (MediaObject tmpEpisode : episodeList) {
                    rowEpisodes.add(tmpEpisode);
                    // A banner shelf always takes the else branch, so its first item alone becomes
                    // a row.
                    if (currentCol < columnCount && !tmpShelf.showAsBanner()) {
                        currentCol++;
                        moved = false;
                    } else {
                        MediaHolder newMediaHolder = new MediaHolder(tmpShelf, rowEpisodes);
                        newMediaHolder.setBanner(tmpShelf.showAsBanner());
                        // Only the first row of a shelf is flagged, so the shelf title is shown
                        // once, above that row.
                        newMediaHolder.setFirstItem(firstItem);
                        mediaHolders.add(newMediaHolder);
                        moved = true;
                        currentCol = 1;
                        // Reusing and clearing this list is only sound because MediaHolder copies
                        // the list it receives.
                        rowEpisodes.clear();
                        firstItem = false;
                        if (tmpShelf.showAsBanner()) {
                            // Banner shelves show a single item; the rest of the shelf's items are
                            // ignored.
                            break;
                        }
                    }
                }
                //add the remaining items of an incomplete last row
                if (!moved && episodeList.size() > 0) {
                    // Reached only when the last row held fewer than columnCount items, such as
                    // the fifth item with two columns; an exact fit leaves moved true and skips
                    // this step.
                    MediaHolder newMediaHolder = new MediaHolder(tmpShelf, rowEpisodes);
                    newMediaHolder.setBanner(tmpShelf.showAsBanner());
                    newMediaHolder.setFirstItem(firstItem);
                    mediaHolders.add(newMediaHolder);
                    rowEpisodes.clear();
                }
            }
        }
        scalePlaceholder();
    }

    private void computeColumns(int displayWidth) {
        Configuration conf = context.getResources().getConfiguration();
        if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            columnCount = 2;
        } else {
            columnCount = 3;
        }

        // Every tile has a margin on each side, giving columnCount + 1 gaps. Example: 1080 px
        // wide, margin 16, portrait: (1080 - 3 * 16) / 2 = 516, and integer division drops any
        // leftover pixel.
        tileWidth = (displayWidth - (columnCount + 1) * episodeMargin) / columnCount;
    }


    /**
     * thumb_placeholder is only measured for its aspect ratio; the image actually scaled is
     * placeholder_thumbnails_twivel. UiUtils.scaleImage receives the absolute difference between
     * the two ratios, for example 160x90 (1.78) against a 516x300 tile (1.72), which gives about
     * 0.06.
     */
    private void scalePlaceholder() {
        Drawable placeholder = ContextCompat.getDrawable(context, R.drawable.thumb_placeholder);
        int placeholderHeight = placeholder.getIntrinsicHeight();
        int placeholderWidth = placeholder.getIntrinsicWidth();
        int tileHeight = (int) context.getResources().getDimension(R.dimen.series_row_episode_height);


        float placeholderRatio = (float) placeholderWidth / placeholderHeight;
        float tileRatio = (float) tileWidth / tileHeight;

        this.thumbnailPlaceholder = UiUtils.scaleImage(context.getResources(), ContextCompat.getDrawable(context, R.drawable.placeholder_thumbnails_twivel), Math.abs(placeholderRatio - tileRatio));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // View type 2 is the value getItemViewType returns for banner holders; any other value
        // gets the tile-row layout.
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_series_banner, parent, false);
            holder = new BannerViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.li_series_row, parent, false);
            holder = new ContentViewHolder(view);
        }

        return holder;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final MediaHolder currentMediaHolder = mediaHolders.get(position);

        if (getItemViewType(position) == 2) {
            final BannerViewHolder viewHolder = (BannerViewHolder) holder;
            final Drawable placeholder = ContextCompat.getDrawable(context, R.drawable.banner_placeholder);
            final int placeholderHeight = placeholder.getIntrinsicHeight();
            final int placeholderWidth = placeholder.getIntrinsicWidth();
            // Banners get a margin on all four sides, unlike tile rows, which have no bottom
            // margin.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
            params.setMargins(episodeMargin, episodeMargin, episodeMargin, episodeMargin);
            viewHolder.itemView.setLayoutParams(params);
            // buildRows gives a banner holder exactly one episode, the shelf's first, so index 0
            // is its whole content.
            final MediaObject object = currentMediaHolder.getEpisodes().get(0);
            viewHolder.title.setText(currentMediaHolder.getShelf().getTitle());
            viewHolder.offlineIndicator.setVisibility(object.isDownloaded() ? View.VISIBLE : View.GONE);
            // The holder's earlier load is cleared, so that a late image cannot replace this one.
            if (viewHolder.bannerTarget != null) {
                Glide.clear(viewHolder.bannerTarget);
            }
            viewHolder.bannerTarget = Glide.with(context)
                    .load(object.getBannerImage())
                    .asBitmap()
                    .placeholder(R.drawable.banner_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            viewHolder.bannerImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.banner_placeholder));
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // The banner placeholder's width/height ratio is used as the expected
                            // shape for the loaded bitmap.
                            float placeholderRatio = (float) placeholderWidth / placeholderHeight;
                            float bitmapRatio = (float) resource.getWidth() / resource.getHeight();

                            // If the bitmap's ratio differs from the placeholder's by more than 1,
                            // only the middle third of its rows is shown. Example: a placeholder
                            // ratio of 2.67 and a 900x900 image (ratio 1) differ by 1.67, so rows
                            // 300 to 599 are cut out, a 900x300 strip with ratio 3.
                            Bitmap bitmap = Math.abs(placeholderRatio - bitmapRatio) > 1 ? Bitmap.createBitmap(resource, 0, resource.getHeight() / 3, resource.getWidth(), resource.getHeight() / 3) : resource;
                            viewHolder.bannerImage.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(Exception exception, Drawable errorDrawable) {
                            viewHolder.bannerImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.banner_placeholder));
                        }
                    });


            // The shelf id is stored on the view and read back at tap time; the (int) cast unboxes
            // it, so the tag has to be an Integer.
            viewHolder.rippleWrapper.setTag(currentMediaHolder.getShelf().getShelfId());
            viewHolder.rippleWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The analytics call and the event both use the episode captured at this bind;
                    // rebinding installs a new listener, so a recycled view reports its current
                    // banner.
                    FirebaseProvider.get().eventTrackSelectContent("mobile",
                            object.getSeriesTitle(),
                            object.getSeriesId(), null, -1, ChromecastOmnituresManager.getInstance().getSessionId()
                    );
                    EventBus.getDefault().post(new MediaSelectEvent(object, (int) viewHolder.rippleWrapper.getTag()));
                }
            });


        } else {
            ContentViewHolder viewHolder = (ContentViewHolder) holder;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
            // The bottom margin is zero, so the gap between rows comes from the next row's top
            // margin.
            params.setMargins(episodeMargin, episodeMargin, episodeMargin, 0);
            viewHolder.itemView.setLayoutParams(params);

            // Visibility is set in both branches because a recycled holder keeps whatever state
            // its previous row left.
            if (!currentMediaHolder.isFirstItem()) {
                viewHolder.title.setVisibility(View.GONE);
            } else {
                viewHolder.title.setVisibility(View.VISIBLE);
                viewHolder.title.setText(currentMediaHolder.getShelf().getTitle());
            }

            // A new adapter and layout manager are created on every bind, receiving the tile width
            // and margin computed in buildRows.
            EpisodeRowAdapter episodeRowAdapter = new EpisodeRowAdapter(context, currentMediaHolder, true, thumbnailPlaceholder, tileWidth, episodeMargin);
            viewHolder.episodeRecycler.setLayoutManager(new LinearLayoutManager(viewHolder.episodeRecycler.getContext(), LinearLayoutManager.HORIZONTAL, false) {
                // Horizontal scrolling is turned off, so a row shows only its own tiles, at most
                // columnCount of them.
                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }
            });
            viewHolder.episodeRecycler.setAdapter(episodeRowAdapter);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Banner holders are type 2 and all others type 1; onCreateViewHolder and onBindViewHolder
        // branch on the same values.
        return mediaHolders.get(position).isBanner() ? 2 : 1;
    }

    @Override
    public int getItemCount() {
        return mediaHolders.size();
    }

    /**
     * View Holder
     */
    private static class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        RecyclerView episodeRecycler;

        ContentViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            title.setTypeface(TypefaceFactory.getEcoSansLight(title.getContext()));
            episodeRecycler = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        }
    }

    private static class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView bannerImage, offlineIndicator;
        MaterialRippleLayout rippleWrapper;
        RelativeLayout bannerWrapper;
        TextView title;
        /**
         * Glide target of the last load started for this holder, kept so that the next bind can
         * clear it.
         */
        SimpleTarget<Bitmap> bannerTarget;

        BannerViewHolder(View itemView) {
            super(itemView);
            rippleWrapper = (MaterialRippleLayout) itemView.findViewById(R.id.ripple_bannerWrapper);
            bannerImage = (ImageView) itemView.findViewById(R.id.bannerImageView);
            title = (TextView) itemView.findViewById(R.id.title);
            title.setTypeface(TypefaceFactory.getEcoSansLight(title.getContext()));
            bannerWrapper = (RelativeLayout) itemView.findViewById(R.id.bannerWrapper);
            offlineIndicator = (ImageView) itemView.findViewById(R.id.offline_indicator);
        }
    }

    /**
     * One list item: the shelf it comes from, its episodes, whether it is a banner and whether it
     * is the shelf's first row.
     */
    class MediaHolder {
        private boolean banner;
        private boolean firstItem;

        private ArrayList<MediaObject> episodes;
        private Shelf shelf;

        MediaHolder(Shelf shelf, ArrayList<MediaObject> episodes) {
            this.shelf = shelf;
            // The list is copied because buildRows reuses and clears one list for successive rows;
            // sharing it would leave every holder empty.
            this.episodes = new ArrayList<>();
            this.episodes.addAll(episodes);
        }

        public boolean isFirstItem() {
            return firstItem;
        }

        public void setFirstItem(boolean firstItem) {
            this.firstItem = firstItem;
        }

        public boolean isBanner() {
            return banner;
        }

        public void setBanner(boolean banner) {
            this.banner = banner;
        }

        public ArrayList<MediaObject> getEpisodes() {
            return episodes;
        }

        public Shelf getShelf() {
            return shelf;
        }
    }
}
