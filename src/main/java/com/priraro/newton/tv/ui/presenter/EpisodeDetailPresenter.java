package com.priraro.newton.tv.ui.presenter;

import android.support.v17.leanback.widget.DetailsOverviewLogoPresenter;
import android.support.v17.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priraro.newton.R;

/**
 * Details overview with a sponsor logo under the description texts; hands each bound row view to
 * the description presenter, which fills or hides the logo.
 */
public class EpisodeDetailPresenter extends FullWidthDetailsOverviewRowPresenter {

    private final EpisodeDetailDescriptionPresenter descriptionPresenter;

    public EpisodeDetailPresenter(EpisodeDetailDescriptionPresenter descriptionPresenter,
                                  DetailsOverviewLogoPresenter logoPresenter) {
        super(descriptionPresenter, logoPresenter);
        this.descriptionPresenter = descriptionPresenter;
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        FullWidthDetailsOverviewRowPresenter.ViewHolder vh =
                (FullWidthDetailsOverviewRowPresenter.ViewHolder) super.createRowViewHolder(parent);
        // Made once per view holder, so a recycled row keeps its logo view and the id lets the
        // description presenter find it. The width is 120 dp, e.g. 240 px at density 2.0.
        ImageView sponsorLogo = new ImageView(parent.getContext());
        sponsorLogo.setId(R.id.sponsorLogo);
        sponsorLogo.setAdjustViewBounds(true);
        // A fixed width: the description presenter uses it as the text margin when it hides the logo.
        int width = (int) (120 * parent.getResources().getDisplayMetrics().density);
        ((LinearLayout) vh.getDetailsDescriptionViewHolder().view).addView(sponsorLogo,
                new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return vh;
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
        // The description presenter is shared by every row and reads the row view holder while
        // super binds the description, so it must be set first; set after, it would fill or hide
        // the logo in the previous row.
        descriptionPresenter.setRowViewHolder(vh);
        super.onBindRowViewHolder(vh, item);
    }
}
