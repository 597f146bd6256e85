/*
 * Shows one swipeable detail page per media item: the items of a chosen shelf, or only the chosen
 * media when there is no shelf. setViewPager must be called before setSelection, since refreshing
 * the pages moves the pager to the selected index. getItem builds each fragment from mediaList,
 * and instantiatedFragments tracks the fragments while they are alive. Every page is recreated on
 * each data change because every position reports POSITION_NONE. A page change updates the
 * selection and posts a PageChangeEvent carrying the shown fragment's media.
 */
package com.priraro.newton.mobile.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.priraro.newton.common.event.PageChangeEvent;
import com.priraro.newton.common.model.MediaObject;
import com.priraro.newton.common.model.Shelf;
import com.priraro.newton.mobile.ui.fragment.DetailFragment;
import com.priraro.newton.mobile.ui.listener.PagerSwipeRestListener;
import com.priraro.newton.mobile.ui.views.SmartViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StatePagerRestAdapter extends FragmentStatePagerAdapter implements PagerSwipeRestListener.PageChangeCallback {
    private static final String TAG = StatePagerRestAdapter.class.getSimpleName();
    private List<MediaObject> mediaList = new ArrayList<>();
    /**
     * Fragments currently held by the pager, added in instantiateItem and removed in destroyItem;
     * the lookups by media scan this list.
     */
    private List<Object> instantiatedFragments = new ArrayList<>();
    private MediaObject selectedMedia;
    private Shelf selectedShelf;
    private SmartViewPager viewPager;
    /**
     * Index of the page last shown, updated by refreshPages and onPageChanged.
     */
    private int currentPosition;

    public StatePagerRestAdapter(final FragmentManager fm) {
        super(fm);
    }

    /**
     * Set what to be displayed on detail screen
     *
     * @param selectedMedia MediaObject
     * @param selectedShelf Shelf
     */
    public void setSelection(MediaObject selectedMedia, Shelf selectedShelf) {
        mediaList.clear();
        this.selectedMedia = selectedMedia;
        this.selectedShelf = selectedShelf;
        refreshPages();
    }

    /**
     * Pages need to be refreshed on new selection
     */
    private void refreshPages() {
        // Without a shelf the pager has a single page for the selected media; with one, the
        // shelf's items are listed in order and the selected media is located among them.
        if (selectedShelf == null) {
            mediaList.add(selectedMedia);
        } else {
            List<MediaObject> episodeList = selectedShelf.getItems();
            for (MediaObject tmpEpisode : episodeList) {
                mediaList.add(tmpEpisode);
            }
        }
        notifyDataSetChanged();
        // Both branches leave currentPosition equal to findSelectedPosition(), so the pager jumps
        // without animation to the selected media, or to 0 if it is absent.
        currentPosition = currentPosition != findSelectedPosition() ? findSelectedPosition() : currentPosition;
        viewPager.setCurrentItem(currentPosition, false);
    }

    /**
     * Finds the position of selected media on view pager
     *
     * @return int
     */
    public int findSelectedPosition() {
        for (int i = 0; i < mediaList.size(); i++) {
            MediaObject tmpMedia = mediaList.get(i);
            // Ids are compared by absolute value, so ids 42 and -42 count as the same media; with
            // no match, 0 is returned.
            if (Math.abs(tmpMedia.getId()) == Math.abs(selectedMedia.getId())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Finds the selected fragment
     *
     * @return DetailFragment
     */
    public DetailFragment findSelectedFragment() {
        for (Object tmpObj : instantiatedFragments) {
            DetailFragment fragment = (DetailFragment) tmpObj;
            int tmpMediaId;
            // Episodes are matched by their own id and other media by series id, and the selected
            // media is reduced the same way. With no match the first live fragment is returned, so
            // at least one fragment must exist or get(0) throws IndexOutOfBoundsException.
            if (fragment.getMedia().isEpisode()) {
                tmpMediaId = fragment.getMedia().getId();
            } else {
                tmpMediaId = fragment.getMedia().getSeriesId();
            }
            if (tmpMediaId == (selectedMedia.isEpisode() ? selectedMedia.getId() : selectedMedia.getSeriesId())) {
                return fragment;
            }
        }
        return (DetailFragment) instantiatedFragments.get(0);
    }

    /**
     * Binds ViewPager to adapter
     *
     * @param viewPager SmartViewPager
     */
    public void setViewPager(SmartViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.setAdapter(this);
    }

    /**
     * Creates a {@link DetailFragment} on demand
     *
     * @param position int
     */
    @Override
    public Fragment getItem(int position) {
        DetailFragment detailFragment = new DetailFragment();
        Bundle passingBundle = new Bundle();
        passingBundle.putParcelable("arg_selected_media", mediaList.get(position));
        detailFragment.setArguments(passingBundle);
        return detailFragment;
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object tmpObj = super.instantiateItem(container, position);
        instantiatedFragments.add(tmpObj);
        return tmpObj;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, which
        // refreshPages relies on after replacing mediaList.
        return POSITION_NONE;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        instantiatedFragments.remove(object);
    }


    /**
     * Notifies subscribers of new media selected
     *
     * @param position int
     */
    @Override
    public void onPageChanged(int position) {
        // position has to be a valid index into mediaList, which the page-change callback supplies
        // from the pager.
        currentPosition = position;
        selectedMedia = mediaList.get(position);
        // Matches on id and the episode flag. If no live fragment has that media, index 0 is used.
        DetailFragment page = (DetailFragment) instantiatedFragments.get(findFragmentIndex(selectedMedia));
        EventBus.getDefault().post(new PageChangeEvent(page.getMedia()));
    }

    /**
     * Finds the index of Fragment for a media; an episode and a non-episode can share an id
     *
     * @param media MediaObject
     * @return int
     */
    private int findFragmentIndex(MediaObject media) {
        for (int i = 0; i < instantiatedFragments.size(); i++) {
            MediaObject tmpMedia = ((DetailFragment) instantiatedFragments.get(i)).getMedia();
            if (tmpMedia.getId() == media.getId() && tmpMedia.isEpisode() == media.isEpisode()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the tracking list itself, not a copy, so changes made by callers affect the fragment
     * lookups.
     */
    public List<Object> getFragments() {
        return instantiatedFragments;
    }

    /**
     * selects the media on view pager
     *
     * @param detailMedia MediaObject
     */
    public boolean scrollToMedia(MediaObject detailMedia) {
        boolean found = false;
        for (int i = 0; i < mediaList.size(); i++) {
            // Unlike findSelectedPosition, this compares ids exactly and also requires the same
            // episode flag; when nothing matches, the pager does not move and false is returned.
            if (mediaList.get(i).getId() == detailMedia.getId() && mediaList.get(i).isEpisode() == detailMedia.isEpisode()) {
                viewPager.setCurrentItem(i, true);
                found = true;
                break;
            }
        }
        return found;
    }


}
