/*
 * Builds leanback ImageCardView cards for MediaObject items in one of three layouts: a wide banner
 * when constructed with showAsTile true, or a thumbnail card with title and subtitle otherwise.
 * The card's background colour comes from a Boolean stored in the view tag. Bind sets that tag to
 * true for non-episode items, and applyBackground reads it on bind and on every selection change.
 * The colours are read from resources into static fields at each view-holder creation and are
 * shared by all instances. Images load asynchronously through Glide with a custom bitmap decoder,
 * and a placeholder resource is shown while loading, on failure and on clear.
 */
package com.priraro.newton.tv.ui.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v17.leanback.widget.BaseCardView;
import android.support.v17.leanback.widget.ImageCardView;
import android.support.v17.leanback.widget.Presenter;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.priraro.newton.R;
import com.priraro.newton.common.exception.OOMStreamBitmapDecoder;
import com.priraro.newton.common.model.MediaObject;
import com.priraro.newton.common.utils.TypefaceFactory;

public class CardPresenter extends Presenter {
    /**
     * These static fields are set in onCreateViewHolder. They stay 0 until the first view is
     * created, and they are shared by every CardPresenter.
     */
    private static int defaultColor;
    private static int selectedColor;
    private static int redColor;

    private boolean showAsTile;

    /**
     * Passed to setMainImageDimensions, so banner cards are 1632 by 336 pixels and thumbnail cards
     * are 313 by 176.
     */
    private static int bannerWidth = 1632;
    private static int bannerHeight = 336;
    private static int thumbWidth = 313;
    private static int thumbHeight = 176;

    /**
     * Leaves showAsTile false, so getCardType chooses between the two thumbnail layouts by whether
     * the item is an episode.
     */
    public CardPresenter() {
    }

    public CardPresenter(boolean showAsTile) {
        this.showAsTile = showAsTile;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();

        // These are re-read from the current context on every creation, so the last created view's
        // context sets the colours for all cards.
        defaultColor = ContextCompat.getColor(context, R.color.default_background);
        selectedColor = ContextCompat.getColor(context, R.color.tile_selected);
        redColor = ContextCompat.getColor(context, R.color.red);

        // Repaints before each selection change. The colour comes from the tag alone, not from the
        // selected argument.
        ImageCardView cardView = new ImageCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                CardPresenter.applyBackground(this);
                super.setSelected(selected);
            }
        };

        // The tag must hold a Boolean before applyBackground reads it.
        cardView.setTag(false);

        // Focusability lets the card receive d-pad focus, which drives the selection callback
        // above.
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

		// The title and content views come from ImageCardView's own layout. They get their
		// typefaces once here rather than on every bind.
		TextView title = (TextView) cardView.findViewById(R.id.title_text);
        title.setTypeface(TypefaceFactory.getEcoSansMed(cardView.getContext()));
        TextView contentText = (TextView) cardView.findViewById(R.id.content_text);
        contentText.setTypeface(TypefaceFactory.getEcoSansReg(cardView.getContext()));

        return new Presenter.ViewHolder(cardView);
    }

    private static void applyBackground(ImageCardView cardView) {
        // The tag is unboxed, so a tag of true gives redColor and false gives defaultColor.
        int color = (Boolean) cardView.getTag() ? redColor : defaultColor;

        cardView.setBackgroundColor(color);
        // The info area is painted too, so that it matches the card body.
        cardView.findViewById(R.id.info_field).setBackgroundColor(color);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        MediaObject mediaObject = (MediaObject) item;
        final ImageCardView cardView = (ImageCardView) viewHolder.view;

        // Items that are not episodes get the red background.
        cardView.setTag(!mediaObject.isEpisode());

        // The result is 0 for an episode thumbnail, 1 for a banner and 2 for a non-episode
        // thumbnail. getCardType returns nothing else, so default never runs.
        switch (getCardType(mediaObject)) {
            case 0: {
                cardView.setCardType(BaseCardView.CARD_TYPE_INFO_UNDER);
                cardView.setTitleText(mediaObject.getTitle());
                cardView.setContentText(mediaObject.getSubtitle());
                cardView.setMainImageDimensions(thumbWidth, thumbHeight);

                // The image's success, failure and placeholder callbacks all write into the same
                // main image view; a new load into that view cancels the card's earlier one.
                String cardImageUrl   = mediaObject.getCardImage();
                // The placeholder is shown while the bitmap loads.
                int    placeholderId  = R.drawable.placeholder_thumbnails_twivel;

                cardView.setCardType(BaseCardView.CARD_TYPE_INFO_UNDER);
                // The custom ViewTarget writes the bitmap straight into the main image view,
                // skipping the animation argument.
                Glide.with(viewHolder.view.getContext())
                        .load(cardImageUrl)
                        .asBitmap()
                        .imageDecoder(new OOMStreamBitmapDecoder(viewHolder.view.getContext()))
                        .centerCrop()
                        .placeholder(placeholderId)
                        .into(new ViewTarget<ImageView, Bitmap>(cardView.getMainImageView()) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                                cardView.getMainImageView().setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                // A failed load shows the same placeholder that was shown while
                                // loading.
                                cardView.getMainImageView().setImageResource(R.drawable.placeholder_thumbnails_twivel);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                cardView.getMainImageView().setImageResource(R.drawable.placeholder_thumbnails_twivel);
                            }
                        });

                // This runs after the tag is set above, so the colour matches this item and not
                // the card's previous one.
                applyBackground(cardView);
                break;
            }
            case 1: {
                // The main-only type shows no info area, so no title or subtitle is set.
                cardView.setCardType(BaseCardView.CARD_TYPE_MAIN_ONLY);
                cardView.setMainImageDimensions(bannerWidth, bannerHeight);

                String cardImageUrl   = mediaObject.getBannerImage();
                int    placeholderId  = R.drawable.banner_placeholder;

                Glide.with(viewHolder.view.getContext())
                        .load(cardImageUrl)
                        .asBitmap()
                        .imageDecoder(new OOMStreamBitmapDecoder(viewHolder.view.getContext()))
                        .centerCrop()
                        .placeholder(placeholderId)
                        .into(new ViewTarget<ImageView, Bitmap>(cardView.getMainImageView()) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                                cardView.getMainImageView().setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                // A failed banner load falls back to the banner placeholder, not
                                // the thumbnail one.
                                cardView.getMainImageView().setImageResource(R.drawable.banner_placeholder);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                cardView.getMainImageView().setImageResource(R.drawable.banner_placeholder);
                            }
                        });

                applyBackground(cardView);
                break;
            }
            // This case draws the same thumbnail card as case 0. Because the item is not an
            // episode, the tag is true and the background turns red.
            case 2:
                cardView.setCardType(BaseCardView.CARD_TYPE_INFO_UNDER);
                cardView.setTitleText(mediaObject.getTitle());
                cardView.setContentText(mediaObject.getSubtitle());

                cardView.setMainImageDimensions(thumbWidth, thumbHeight);

                String cardImageUrl   = mediaObject.getCardImage();
                int    placeholderId  = R.drawable.placeholder_thumbnails_twivel;

                Glide.with(viewHolder.view.getContext())
                        .load(cardImageUrl)
                        .asBitmap()
                        .imageDecoder(new OOMStreamBitmapDecoder(viewHolder.view.getContext()))
                        .centerCrop()
                        .placeholder(placeholderId)
                        .into(new ViewTarget<ImageView, Bitmap>(cardView.getMainImageView()) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                                cardView.getMainImageView().setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                cardView.getMainImageView().setImageResource(R.drawable.placeholder_thumbnails_twivel);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                                cardView.getMainImageView().setImageResource(R.drawable.placeholder_thumbnails_twivel);
                            }
                        });

                applyBackground(cardView);
                break;
            default:
                break;
        }
    }

    /**
     * With showAsTile true every item returns 1. Otherwise an episode returns 0 and any other item
     * returns 2.
     */
    private int getCardType(MediaObject mediaObject) {
        if(showAsTile) {
            return 1;
        }

        return mediaObject.isEpisode() ? 0 : 2;
    }

    /**
     * Unbind drops the badge and main image so a recycled card does not briefly show the previous
     * item's pictures.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ImageCardView cardView = (ImageCardView) viewHolder.view;

        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }
}
