/*
 * Builds the leanback browse screen from the shelves already loaded into FeedManager. Each shelf
 * becomes a list row of cards under a header carrying the shelf's title, drawn as banners when the
 * shelf asks for it. All rows share one row presenter and one click listener. Rows are copied into
 * the adapter once in onCreate, so the screen shows the feed as it was at creation.
 */
package com.priraro.newton.tv.ui.fragment;

import android.os.Bundle;
import android.support.v17.leanback.app.BrowseFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;

import com.priraro.newton.R;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.common.model.MediaObject;
import com.priraro.newton.common.model.Shelf;
import com.priraro.newton.tv.ui.activity.SplashScreenActivityTV;
import com.priraro.newton.tv.ui.presenter.CardPresenter;
import com.priraro.newton.tv.ui.presenter.RowHeaderPresenter;
import com.priraro.newton.tv.ui.row.ItemViewClickedListener;

import java.util.List;

/**
 * TV home: one row per non-empty shelf of the feed. Without a feed it goes back to the splash
 * screen, which loads it.
 */
public class MainFragment extends BrowseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return skips building rows and setting an adapter, since the activity is closing
        // anyway.
        if (FeedManager.get().isFeedEmpty()) {
            SplashScreenActivityTV.start(getActivity());
            getActivity().finish();
            return;
        }
        ListRowPresenter rowPresenter = new ListRowPresenter();
        rowPresenter.setHeaderPresenter(new RowHeaderPresenter());
        ArrayObjectAdapter rows = new ArrayObjectAdapter(rowPresenter);
        List<Shelf> shelves = FeedManager.get().getShelves();
        for (int i = 0; i < shelves.size(); i++) {
            Shelf shelf = shelves.get(i);
            // One card presenter per shelf, because the card style depends on that shelf.
            ArrayObjectAdapter items = new ArrayObjectAdapter(new CardPresenter(shelf.showAsBanner()));
            for (MediaObject item : shelf.getItems()) {
                items.add(item);
            }
            if (items.size() > 0) {
                // The header id is the shelf's index in the feed, not the row's position: if shelf
                // 1 is empty, shelf 2 becomes the second row but keeps id 2.
                rows.add(new ListRow(new HeaderItem(i, shelf.getTitle()), items));
            }
        }
        setTitle(getString(R.string.app_name));
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setAdapter(rows);
    }
}
