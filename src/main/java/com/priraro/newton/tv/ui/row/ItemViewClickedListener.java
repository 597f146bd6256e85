/*
 * Turns a click on a Leanback row item into a MediaSelectEvent posted on the default EventBus, so
 * the screen holding the rows needs no reference to whichever subscriber opens the media.
 */
package com.priraro.newton.tv.ui.row;

import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;

import com.priraro.newton.common.event.MediaSelectEvent;
import com.priraro.newton.common.model.MediaObject;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts the clicked media as a (non-analytics) selection; the resumed activity opens it.
 */
public class ItemViewClickedListener implements OnItemViewClickedListener {

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                              RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Every item in these rows must be a MediaObject: any other type throws ClassCastException
        // here; the view holders and the row are not used.
        EventBus.getDefault().post(new MediaSelectEvent((MediaObject) item));
    }
}
