/*
 * Home screen that lists every series from FeedManager in a vertical list, or shows an error
 * dialog when the feed holds none. A homepage view is reported when the fragment is created with
 * no saved state. Each time scrolling stops, the list posts an ExpandAppBarEvent if its first item
 * is fully visible, and this fragment receives that event while resumed and expands the app bar.
 * The same scroll check compares the list's offset with the action bar height and tells
 * MainActivity whether the top area is on screen.
 */
package com.priraro.newton.app.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.priraro.newton.R;
import com.priraro.newton.app.ui.activity.SplashScreenActivityMobile;
import com.priraro.newton.app.ui.adapter.SeriesRowAdapter;
import com.priraro.newton.common.analytics.omnitures.OmnitureProvider;
import com.priraro.newton.common.event.ExpandAppBarEvent;
import com.priraro.newton.common.manager.FeedManager;
import com.priraro.newton.common.model.Series;
import com.priraro.newton.common.utils.UiUtils;
import com.priraro.newton.mobile.app.ChromecastOmnituresManager;
import com.priraro.newton.mobile.ui.activity.MainActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainFragment extends Fragment {

    private static final String TAG = MainFragment.class.getSimpleName();
    private RecyclerView seriesList;
    private ImageView backgroundImage;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state exists only when the fragment is recreated, so a rotation does not report
        // a second homepage view.
        if (savedInstanceState == null) {
            String sessionId = ChromecastOmnituresManager.getInstance().getSessionId();
            OmnitureProvider.get().eventTrackHomepageScreen("mobile", sessionId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_main, container, false);

        seriesList = (RecyclerView) v.findViewById(R.id.recyclerView);
        backgroundImage = (ImageView)v.findViewById(R.id.background);
        appBarLayout =  (AppBarLayout) v.findViewById(R.id.appBarLayout);
        toolbar =  (Toolbar) v.findViewById(R.id.toolbar);
        ((MainActivity)getActivity()).setupToolbar(toolbar, false);

        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The subscription exists only while resumed; events posted while paused are not delivered
        // here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onExpandAppBar(ExpandAppBarEvent event){
        // Expands with animation.
        appBarLayout.setExpanded(true, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final List<Series> series =  FeedManager.get().getSeries();

        // An empty feed skips the whole list setup, so the list has no adapter and no scroll
        // listener.
        if(series.size()!=0) {
            SeriesRowAdapter seriesRowAdapter = new SeriesRowAdapter(getActivity(), series);

            final LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            seriesList.setLayoutManager(lm);
            seriesList.setAdapter(seriesRowAdapter);

            // Sets the toolbar state once before the user scrolls.
            updateToolbarForScroll(seriesList.computeVerticalScrollOffset());

            seriesList.addOnScrollListener(new RecyclerView.OnScrollListener(){

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Checked only when scrolling stops, not on every scrolled frame.
                    if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // A first item that is only partly visible does not count as reaching the
                        // top.
                        int firstVisiblePosition = lm.findFirstCompletelyVisibleItemPosition();

                        //send expand app bar message when reaching top of the list
                        if (firstVisiblePosition == 0) {
                            // Goes through the bus, so onExpandAppBar here receives it only while
                            // this fragment is registered.
                            EventBus.getDefault().post(new ExpandAppBarEvent());
                        }

                        updateToolbarForScroll(recyclerView.computeVerticalScrollOffset());
                    }
                }
            });
        } else {
            //Warn the user that there's a feed error
            showFeedError();
        }
    }

    private void updateToolbarForScroll(int offset) {
        // Example: with a 168 px action bar, an offset of 100 px marks the screen visible and 200
        // px marks it hidden.
        int toolbarHeight = UiUtils.getActionBarSize(toolbar.getContext());
        if (toolbarHeight >= offset){
            //mark the toolbar, and with it the cast hint, as visible
            ((MainActivity)getActivity()).setScreenVisible(true);
        } else {
            ((MainActivity)getActivity()).setScreenVisible(false);
        }
    }

    public void showFeedError(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.dialog_feed_error_message);

        builder.setPositiveButton(R.string.dialog_feed_error_try, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Try again.
                Intent i = new Intent(getActivity(), SplashScreenActivityMobile.class);
                startActivity(i);
                getActivity().finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel closes the activity instead of leaving an empty home screen.
                getActivity().finish();
            }
        });


        AlertDialog alertDialog = builder.create();
        // Back and outside taps cannot dismiss it, so the user must choose one of the two buttons.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

}
