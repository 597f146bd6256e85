/*
 * Extends leanback's row header presenter so that each new header view gets the light typeface and
 * an 18sp text size. This happens once, when the view is created, not on every bind.
 */
package com.priraro.newton.tv.ui.presenter;

import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.RowHeaderView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.priraro.newton.common.utils.TypefaceFactory;

public class RowHeaderPresenter extends android.support.v17.leanback.widget.RowHeaderPresenter {

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Presenter.ViewHolder vh = super.onCreateViewHolder(parent);
        
        // The casts that follow assume the superclass creates a RowHeaderView.
        View view = vh.view;
        ((RowHeaderView) view).setTypeface(TypefaceFactory.getEcoSansLight(vh.view.getContext()));
        ((RowHeaderView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        
        return vh;
    }

}
