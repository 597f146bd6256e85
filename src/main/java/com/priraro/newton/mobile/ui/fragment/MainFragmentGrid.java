/*
 * Shows the home feed as a vertical list of shelf rows, and sends the user to the splash screen
 * and closes the host activity whenever the feed has no shelves. Views are bound in onCreateView,
 * the adapter and layout manager are attached in onViewCreated, and onResume registers for bus
 * events, logs the screen view, then fills the rows. The scroll position is kept in a field across
 * pause and resume rather than in the saved state bundle. A download-complete event or a
 * configuration change rebuilds the rows, and a one-shot layout listener measures the banner and
 * pushes the first row below it.
 */
package com.priraro.newton.mobile.ui.fragment;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.apptentive.android.sdk.Apptentive;
import com.priraro.newton.R;
import com.priraro.newton.common.analytics.omnitures.OmnitureProvider;
import com.priraro.newton.common.event.ExpandAppBarEvent;
import com.priraro.newton.common.event.MessageEvent;
import com.priraro.newton.common.event.UiUpdateEvent;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.common.model.Shelf;
import com.priraro.newton.mobile.app.ChromecastOmnituresManager;
import com.priraro.newton.mobile.ui.activity.MainActivity;
import com.priraro.newton.mobile.ui.activity.SplashScreenActivityMobile;
import com.priraro.newton.mobile.ui.adapter.GridRowAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainFragmentGrid extends Fragment {

    private static final String TAG = MainFragmentGrid.class.getSimpleName();

    @BindView(R.id.grid_container) protected RecyclerView recyclerView;
    @BindView(R.id.toolbar) protected Toolbar toolbar;
    @BindView(R.id.appBarLayout) protected AppBarLayout appBarLayout;
    /**
     * Used as the Snackbar anchor for message events.
     */
    @BindView(R.id.fragmentContainer) protected RelativeLayout scrollView;
    @BindView(R.id.banner_container) protected FrameLayout banner;

    /**
     * Measured banner height in pixels; 0 means not measured yet, which makes loadShelves install
     * the layout listener.
     */
    private int bannerHeight;
    private GridRowAdapter gridAdapter;
    /**
     * First fully visible row, saved in onPause and restored in onResume; starting at 0 makes the
     * first resume show the top.
     */
    private int scrollPosition = 0;
    /**
     * Set by loadShelves when it finds no shelves, and read in onActivityCreated.
     */
    private boolean feedEmpty;
    private LinearLayoutManager layoutManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_main_grid_rec, container, false);
        // Fills the @BindView fields through the generated binding, so the views can be used only
        // after this call.
        ButterKnife.bind(this, fragmentView);
        // Set the toolbar as action bar
        ((MainActivity) getActivity()).setupToolbar(toolbar, false);

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so bus events reach the fragment only
        // between those two callbacks.
        EventBus.getDefault().register(this);

        String sessionId = ChromecastOmnituresManager.getInstance().getSessionId();
        OmnitureProvider.get().eventTrackHomepageScreen("mobile", sessionId);
        Apptentive.engage(getActivity(), "show_homescreen");

        if (FeedManager.get().isFeedEmpty()) {
            SplashScreenActivityMobile.start(getActivity());
            getActivity().finish();
        } else {
            loadShelves();
            // Runs after loadShelves has rebuilt the adapter, so the saved row index refers to the
            // new rows.
            recyclerView.getLayoutManager().scrollToPosition(scrollPosition);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (feedEmpty) {
            SplashScreenActivityMobile.start(getActivity());
            getActivity().finish();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter and layout manager must exist before onResume, which uses both in
        // loadShelves and scrollToPosition.
        gridAdapter = new GridRowAdapter();
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(gridAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        // The null check covers a pause that comes before onViewCreated has created the layout
        // manager.
        if (this.layoutManager != null) {
            scrollPosition = this.layoutManager.findFirstCompletelyVisibleItemPosition();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Intentionally does not call super
    }

    @Subscribe
    public void onExpandAppBar(ExpandAppBarEvent e) {
        appBarLayout.setExpanded(true, true);
    }

    private void loadShelves() {
        // Reset first so that a successful load clears an earlier empty result.
        feedEmpty = false;
        List<Shelf> shelves = FeedManager.get().getShelves();
        if (shelves == null || shelves.size() == 0) {
            feedEmpty = true;
            // The redirect needs an attached activity; without one only feedEmpty is set.
            if (getActivity() != null) {
                SplashScreenActivityMobile.start(getActivity());
                getActivity().finish();
            }
        } else {
            gridAdapter.buildRows(getActivity(), shelves);
            gridAdapter.notifyDataSetChanged();
            // Once bannerHeight is set, later reloads skip this step, so the spacing decoration is
            // not added again.
            if (this.bannerHeight == 0) {
                this.banner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The height is only known after layout; for example, a 120px banner gives
                        // the first row a 120px top offset.
                        MainFragmentGrid.this.bannerHeight = MainFragmentGrid.this.banner.getHeight();
                        MainFragmentGrid.this.recyclerView.addItemDecoration(new VerticalSpacing(MainFragmentGrid.this.bannerHeight));
                        MainFragmentGrid.this.recyclerView.requestLayout();
                        // Removed after its first call, so each listener adds exactly one
                        // decoration.
                        MainFragmentGrid.this.banner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
    }

    @Subscribe
    public void onEvent(UiUpdateEvent e) {
        // Other UI update events leave the rows as they are.
        if (e.isDownloadComplete()) {
            loadShelves();
        }
    }

    @Subscribe
    public void onMessageEvent(MessageEvent e) {
        // Uses the duration carried by the event.
        Snackbar.make(this.scrollView, e.getMessage(), e.duration).show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only when the change does not recreate the activity, so the rows are
        // rebuilt in place.
        loadShelves();
    }

    /**
     * Pushes only the adapter's first item down by a fixed pixel offset so that it clears the
     * banner; all other items keep zero offsets.
     */
    private static class VerticalSpacing extends RecyclerView.ItemDecoration {

        private int topOffset;

        private VerticalSpacing(int topMargin) {
            this.topOffset = topMargin;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = topOffset;
            }
        }
    }
}
