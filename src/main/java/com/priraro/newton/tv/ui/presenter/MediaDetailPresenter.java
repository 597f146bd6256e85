/*
 * Base description presenter that sets the light typeface on the title and the regular typeface on
 * the body on every bind, before subclasses fill in the text.
 */
package com.priraro.newton.tv.ui.presenter;

import android.support.v17.leanback.widget.AbstractDetailsDescriptionPresenter;

import com.priraro.newton.common.utils.TypefaceFactory;

public class MediaDetailPresenter extends AbstractDetailsDescriptionPresenter {

    @Override
    protected void onBindDescription(AbstractDetailsDescriptionPresenter.ViewHolder vh, Object item) {
        vh.getTitle().setTypeface(TypefaceFactory.getEcoSansLight(vh.view.getContext()));
        vh.getBody().setTypeface(TypefaceFactory.getEcoSansReg(vh.view.getContext()));
    }
}
