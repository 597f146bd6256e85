/*
 * Lets the user pick which track one player renderer plays, and re-applies the last pick when the
 * helper is built. createTrackSelectionDialog records the renderer index, its track groups and the
 * current override, then shows either a LeanbackTrackSelection fragment on TV or an AlertDialog of
 * checkable rows elsewhere. Both paths end in onTrackSelected, which either disables the renderer
 * or sets a fixed single-track override, and stores the choice in Prefs. On the next construction,
 * checkForPresets reads that choice back. mIndex, mTrackGroups and mOverride are shared between
 * the dialog and the selection code, so a dialog (or a preset) must set them before
 * onTrackSelected runs.
 */
package com.priraro.newton.common.player;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.priraro.newton.App;
import com.priraro.newton.R;
import com.priraro.newton.common.utils.PlayerUtil;
import com.priraro.newton.common.utils.Prefs;
import com.priraro.newton.tv.ui.fragment.LeanbackTrackSelection;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;

import java.util.ArrayList;

/**
 * Helper class for displaying track selection dialogs.
 */
public class TrackSelectionHelper implements View.OnClickListener, LeanbackTrackSelection.TrackSelection {

	/**
	 * Used as both halves of the Disable row's tag; onTrackSelected treats a -1 in either index as
	 * "disable this renderer".
	 */
	public static final int ACTION_DISABLE = -1;
	/**
	 * Single-track overrides use this factory, so a pick from the dialog always fixes one track
	 * and is never adaptive.
	 */
	private static final TrackSelection.Factory FIXED_FACTORY = new FixedTrackSelection.Factory();
	private static final String TAG = TrackSelectionHelper.class.getSimpleName();

	/**
	 * These three keys together describe the last pick; a stored name of "unknown" marks that the
	 * last action was Disable.
	 */
	private static final String DEFAULT_TRACK_NAME = "default_track_name";
	private static final String DEFAULT_TRACK_GROUP = "default_track_group";
	private static final String DEFAULT_TRACK_INDEX = "default_track_index";

	private TrackSelection.Factory mAdaptiveVideoTrackSelectionFactory;
	private DefaultTrackSelector mTrackSelector;
	private MappingTrackSelector.MappedTrackInfo mMappedTrackInfo;
	private Activity mActivity;
	private LeanbackTrackSelection.FocusLock mFocusLock;

	/**
	 * Renderer index that the open dialog and every later selection apply to.
	 */
	private int mIndex;
	private TrackGroupArray mTrackGroups;
	private MappingTrackSelector.SelectionOverride mOverride;
	/**
	 * True for a group only when an adaptive factory was given, the renderer reports adaptive
	 * support and the group has more than one track; it picks the multiple-choice row layout.
	 */
	private boolean[] mTrackGroupsAdaptive;
	private boolean mIsDisabled;
	/**
	 * Rows indexed [group][track]; slots for tracks named "unknown" stay null, so readers must
	 * null-check.
	 */
	private CheckedTextView[][] trackViews;
	private CheckedTextView disableView;
	/**
	 * Only the mobile path assigns this, and onClick dismisses it.
	 */
	private AlertDialog mDialog;

	public TrackSelectionHelper(Activity activity,
								DefaultTrackSelector trackSelector,
								TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
		mActivity = activity;
		mAdaptiveVideoTrackSelectionFactory = adaptiveVideoTrackSelectionFactory;
		mTrackSelector = trackSelector;
		// Captured once; later dialogs and preset matching all read this snapshot.
		mMappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
		checkForPresets();
	}

	/**
	 * Walks every renderer, group and track and applies the first track whose built name, group
	 * index and track index all equal the stored values. Example: stored "English", group 1, track
	 * 0 matches only track 0 of group 1, in the first renderer where that track is named
	 * "English".
	 */
	private void checkForPresets() {
		String trackName = Prefs.getString(DEFAULT_TRACK_NAME, "");

		// Skipping "unknown" keeps a saved Disable from being re-applied as a track pick.
		if (!TextUtils.isEmpty(trackName) && !trackName.equals("unknown")) {
			int trackGroup = Prefs.getInt(DEFAULT_TRACK_GROUP, 0);
			int trackIndex = Prefs.getInt(DEFAULT_TRACK_INDEX, 0);

			for (int rendererIndex = 0; rendererIndex < mMappedTrackInfo.length; rendererIndex++) {
				TrackGroupArray trackGroupArray = mMappedTrackInfo.getTrackGroups(rendererIndex);

				for (int jj = 0; jj < trackGroupArray.length; jj++) {
					TrackGroup group = trackGroupArray.get(jj);

					for (int kk = 0; kk < group.length; kk++) {
						String buildTrackName = PlayerUtil.buildTrackNameLocale(group.getFormat(kk));

						if (!buildTrackName.equals("unknown") &&
								trackName.equals(buildTrackName) &&
								trackGroup == jj &&
								trackIndex == kk) {
							updateBasedOnPresets(rendererIndex, trackGroup, trackIndex);
							return;
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// The tag is Pair(group, track) from createView, or (-1, -1) for the Disable row.
		Pair<Integer, Integer> groupPair = (Pair<Integer, Integer>) view.getTag();
		int groupIndex = groupPair.first;
		int trackIndex = groupPair.second;

		onTrackSelected(groupIndex, trackIndex);

		updateViews();
		mDialog.dismiss();
	}

	/**
	 * index is the renderer index; this must run before any click reaches onClick or
	 * onTrackSelected, since it sets the state they read.
	 */
	public void createTrackSelectionDialog(String mediaTitle, int index) {
		mIndex = index;

		// Get the relevant information about the available tracks.
		mTrackGroups = mMappedTrackInfo.getTrackGroups(mIndex);
		mTrackGroupsAdaptive = new boolean[mTrackGroups.length];

		for (int i = 0; i < mTrackGroups.length; i++) {
			mTrackGroupsAdaptive[i] = mAdaptiveVideoTrackSelectionFactory != null
					&& mMappedTrackInfo.getAdaptiveSupport(mIndex, i, false) != 0
					&& mTrackGroups.get(i).length > 1;
		}

		// Show the dialog
		mIsDisabled = mTrackSelector.getRendererDisabled(mIndex);
		// The current override decides which row starts checked.
		mOverride = mTrackSelector.getSelectionOverride(mIndex, mTrackGroups);

		if (App.isTelevision()) {
			createTvDialog(mediaTitle, mTrackGroups);
		} else {
			createMobileDialog(mediaTitle);
		}
	}

	private void createTvDialog(String mediaTitle, TrackGroupArray mTrackGroups) {
		LeanbackTrackSelection trackSelection = new LeanbackTrackSelection(this, mFocusLock);
		Bundle args = new Bundle();
		args.putString("arg_title", mediaTitle);

		// Each array will be passed back to LeanbackTrackSelection and represents a selected option
		ArrayList<String> trackTitle = new ArrayList<>();
		ArrayList<Integer> groupIndex = new ArrayList<>();
		ArrayList<Integer> trackIndex = new ArrayList<>();

		// The three lists stay parallel, entry i of each describing one option. Tracks named
		// "unknown" are skipped, so a list position can differ from the track index. Example:
		// group 0 holding "unknown" then "English" yields titles ["English"], groups [0], tracks
		// [1].
		for (int jj = 0; jj < mTrackGroups.length; jj++) {
			TrackGroup group = mTrackGroups.get(jj);

			for (int kk = 0; kk < group.length; kk++) {
				String buildTrackName = PlayerUtil.buildTrackNameLocale(group.getFormat(kk));

				if (!buildTrackName.equals("unknown")) {
					trackTitle.add(buildTrackName);
					groupIndex.add(jj);
					trackIndex.add(kk);
				}
			}
		}

		args.putStringArrayList("arg_options_title", trackTitle);
		args.putIntegerArrayList("arg_options_group_index", groupIndex);
		args.putIntegerArrayList("arg_options_track_index", trackIndex);
		trackSelection.setArguments(args);

		int count = mActivity.getFragmentManager().getBackStackEntryCount();
		Log.d(TAG, "createTvDialog: " + count);

		FragmentManager manager = mActivity.getFragmentManager();
		// The fragment goes into R.id.dialog_container without being added to the back stack.
		manager.beginTransaction()
				.add(R.id.dialog_container, trackSelection)
				.commit();
	}

	private void createMobileDialog(String mediaTitle) {
		View dialogView = createView();
		mDialog = new AlertDialog.Builder(mActivity)
				.setTitle(mediaTitle)
				.setView(dialogView)
				.setCancelable(true)
				.create();
		mDialog.show();
	}

	private View createView() {
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		View rootView = inflater.inflate(R.layout.track_selection_dialog, null);
		ViewGroup root = (ViewGroup) rootView.findViewById(R.id.dialog_root);

		disableView = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_single_choice, root, false);
		disableView.setText("Disable");
		disableView.setFocusable(true);
		disableView.setOnClickListener(this);
		// Both halves are -1 so onTrackSelected takes its disable branch.
		disableView.setTag(Pair.create(ACTION_DISABLE, ACTION_DISABLE));

		root.addView(disableView);

		// Per-track views
		trackViews = new CheckedTextView[mTrackGroups.length][];
		for (int jj = 0; jj < mTrackGroups.length; jj++) {
			TrackGroup group = mTrackGroups.get(jj);
			boolean adaptive = mTrackGroupsAdaptive[jj];
			trackViews[jj] = new CheckedTextView[group.length];

			for (int kk = 0; kk < group.length; kk++) {
				String buildTrackName = PlayerUtil.buildTrackNameLocale(group.getFormat(kk));

				// Tracks with no usable name get no row and leave a null slot in trackViews.
				if (!buildTrackName.equals("unknown")) {
					int trackViewLayoutId = adaptive ? android.R.layout.simple_list_item_multiple_choice
							: android.R.layout.simple_list_item_single_choice;

					CheckedTextView trackView = (CheckedTextView) inflater.inflate(trackViewLayoutId, root, false);

					trackView.setText(buildTrackName);
					// Only handled formats get a click listener; other tracks are shown
					// disabled.
					if (mMappedTrackInfo.getTrackFormatSupport(mIndex, jj, kk) == RendererCapabilities.FORMAT_HANDLED) {
						trackView.setFocusable(true);
						trackView.setTag(Pair.create(jj, kk));
						trackView.setOnClickListener(this);
					} else {
						trackView.setFocusable(false);
						trackView.setEnabled(false);
					}

					trackViews[jj][kk] = trackView;
					root.addView(trackView);
				}
			}
		}
		// Needs disableView and every row to exist, so it runs only after both are built.
		updateViews();
		return rootView;
	}

	/**
	 * Disable is checked whenever there is no override; a track row is checked only when the
	 * override targets its group and holds its index. A fixed override from onTrackSelected checks
	 * at most one row.
	 */
	private void updateViews() {
		//noinspection ConstantConditions
		disableView.setChecked(mOverride == null);

		for (int i = 0; i < trackViews.length; i++) {
			for (int j = 0; j < trackViews[i].length; j++) {
				if (trackViews[i][j] != null) {
					trackViews[i][j].setChecked(mOverride != null
							&& mOverride.groupIndex == i
							&& mOverride.containsTrack(j));
				}
			}
		}
	}

	/**
	 * Must be called before createTrackSelectionDialog to reach the TV fragment, because the lock
	 * is handed to it at creation.
	 */
	public void setFocusLock(LeanbackTrackSelection.FocusLock focusLock) {
		mFocusLock = focusLock;
	}

	@Override
	public void onTrackSelected(int groupIndex, int trackIndex) {

		if (groupIndex == ACTION_DISABLE || trackIndex == ACTION_DISABLE) {
			mIsDisabled = true;
			mOverride = null;
		} else {
			mIsDisabled = false;
			mOverride = new MappingTrackSelector.SelectionOverride(FIXED_FACTORY, groupIndex, trackIndex);
		}

		// Save changes
		mTrackSelector.setRendererDisabled(mIndex, mIsDisabled);

		if (mOverride != null) {
			mTrackSelector.setSelectionOverride(mIndex, mTrackGroups, mOverride);
		} else {
			mTrackSelector.clearSelectionOverrides(mIndex);
		}

		// Save to preferences as defaults
		if (groupIndex != ACTION_DISABLE && trackIndex != ACTION_DISABLE) {
			// Save
			String buildTrackName = PlayerUtil.buildTrackNameLocale(mTrackGroups.get(groupIndex).getFormat(trackIndex));
			Prefs.setString(DEFAULT_TRACK_NAME, buildTrackName);
			Prefs.setInt(DEFAULT_TRACK_GROUP, groupIndex);
			Prefs.setInt(DEFAULT_TRACK_INDEX, trackIndex);
		} else {
			// Reset
			Prefs.setString(DEFAULT_TRACK_NAME, "unknown");
			// On reset the indexes stored are the -1 values received.
			Prefs.setInt(DEFAULT_TRACK_GROUP, groupIndex);
			Prefs.setInt(DEFAULT_TRACK_INDEX, trackIndex);
		}
	}

	/**
	 * mIndex and mTrackGroups are set first because onTrackSelected reads both; this runs from the
	 * constructor, before any dialog exists.
	 */
	private void updateBasedOnPresets(int rendererIndex, int trackGroup, int trackIndex) {
		mIndex = rendererIndex;
		mTrackGroups = mMappedTrackInfo.getTrackGroups(mIndex);
		onTrackSelected(trackGroup, trackIndex);
	}
}
