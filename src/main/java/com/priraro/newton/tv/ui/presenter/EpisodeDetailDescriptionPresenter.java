/*
 * Fills the details description with a MediaObject's title, body and subtitle, and shows or hides
 * a sponsor logo placed in the surrounding row view. Both onBindDescription and hideSponsorLogo
 * look up views in rowViewHolder, so setRowViewHolder must be called before the first bind, or a
 * NullPointerException follows. The logo URL is fixed at construction. An empty URL hides the logo
 * at once, and otherwise the logo loads through Glide and is hidden if the load fails.
 */
package com.priraro.newton.tv.ui.presenter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v17.leanback.widget.AbstractDetailsDescriptionPresenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.priraro.newton.R;
import com.priraro.newton.common.exception.OOMStreamBitmapDecoder;
import com.priraro.newton.common.model.MediaObject;

public class EpisodeDetailDescriptionPresenter extends MediaDetailPresenter {

    private static final String TAG = EpisodeDetailDescriptionPresenter.class.getSimpleName();

    private RowPresenter.ViewHolder rowViewHolder;
    private String sponsorLogoUrl;

    @Override
    protected void onBindDescription(AbstractDetailsDescriptionPresenter.ViewHolder viewHolder, Object itemData) {
        // The superclass applies the typefaces before the text is set.
        super.onBindDescription(viewHolder, itemData);

        MediaObject media = (MediaObject) itemData;
        viewHolder.getTitle().setText(media.getTitle());
        viewHolder.getBody().setText(media.getDescription());
        viewHolder.getSubtitle().setText(media.getSubtitle());

        // The logo is looked up in the row view, not in the description holder's view.
        final ImageView sponsorLogo = (ImageView) rowViewHolder.view.findViewById(R.id.sponsorLogo);
        // A null or empty URL skips loading and hides the logo straight away.
        if(TextUtils.isEmpty(sponsorLogoUrl)) {
            hideSponsorLogo();
        }
        else {
            // SimpleTarget is not bound to a view, so the bitmap arrives later and is set on the
            // captured logo view.
            Glide.with(rowViewHolder.view.getContext()).load(sponsorLogoUrl)
                    .asBitmap()
                    .imageDecoder(new OOMStreamBitmapDecoder(rowViewHolder.view.getContext()))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            sponsorLogo.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            hideSponsorLogo();
                        }
                    });
        }
    }

    /**
     * Before hiding the logo, gives the body and title a right margin equal to the logo's layout
     * width. For example, a width of 150 px gives both a right margin of 150 px.
     */
    private void hideSponsorLogo() {
        final ImageView sponsorLogo = (ImageView) rowViewHolder.view.findViewById(R.id.sponsorLogo);

        TextView body = (TextView) rowViewHolder.view.findViewById(R.id.lb_details_description_body);
        TextView title = (TextView) rowViewHolder.view.findViewById(R.id.lb_details_description_title);

        LinearLayout.LayoutParams sponsorLogoParams = (LinearLayout.LayoutParams) sponsorLogo.getLayoutParams();
        LinearLayout.LayoutParams bodyParams = (LinearLayout.LayoutParams) body.getLayoutParams();
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) title.getLayoutParams();

        bodyParams.setMargins(0,0, sponsorLogoParams.width, 0);
        titleParams.setMargins(0,0, sponsorLogoParams.width, 0);
        body.setLayoutParams(bodyParams);
        title.setLayoutParams(titleParams);
        // GONE removes the logo from layout so it takes no space.
        sponsorLogo.setVisibility(View.GONE);
    }

    /**
     * This must be called before binding, since the logo lookups use this row view.
     */
    public void setRowViewHolder(RowPresenter.ViewHolder rowViewHolder) {
        this.rowViewHolder = rowViewHolder;
    }

    public EpisodeDetailDescriptionPresenter(String sponsorLogoUrl) {
        super();
        this.sponsorLogoUrl = sponsorLogoUrl;
    }

}
