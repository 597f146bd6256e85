/*
 * Shows a timed guided-step overlay listing tracks: one action per entry in the argument lists
 * plus a Disable action. The choice goes to the TrackSelection listener as a group and track index
 * pair. The overlay removes itself right after a click, or after five seconds without a focus
 * change. A FocusLock, when given, is unlocked while the countdown runs and locked again when the
 * overlay goes away. The arguments must hold title, track index and group index lists in matching
 * order.
 */
package com.priraro.newton.tv.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.GuidedStepFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;

import java.util.List;

@SuppressLint("ValidFragment")
public class LeanbackTrackSelection extends GuidedStepFragment {

  private static final String TAG = LeanbackTrackSelection.class.getSimpleName();

  private List<Integer> trackIndexes;
  private List<Integer> groupIndexes;
  private List<String> titles;
  private Bundle arguments;
  private TrackSelection listener;
  private Handler handler;
  private Runnable hideRunnable;
  private FocusLock focusLock;

  /**
   * The handler is bound to the constructing thread's looper, which then runs the timeout.
   */
  public LeanbackTrackSelection(TrackSelection listener, FocusLock focusLock) {
    this.listener = listener;
    this.focusLock = focusLock;
    this.handler = new Handler();
    hideRunnable = new Runnable() {
      @Override public void run() {
        dismiss();
      }
    };
  }

  @NonNull
  @Override
  public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
    resetTimeout();
    return new GuidanceStylist.Guidance(null, null, null, null);

  }

  @Override
  public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
    // one action per track, built from parallel title / track index / group index lists
    arguments = getArguments();
    titles = arguments.getStringArrayList("arg_options_title");
    trackIndexes = arguments.getIntegerArrayList("arg_options_track_index");
    groupIndexes = arguments.getIntegerArrayList("arg_options_group_index");

    // Each action id is its list position i, which onGuidedActionClicked uses to look up both
    // index lists. titles needs at least as many entries as trackIndexes.
    for (int i = 0; i < trackIndexes.size(); i++) {
      addAction(actions, i, titles.get(i), null);
    }
    // Id -1 lies outside both lists, so clicking Disable makes the lookup throw.
    addAction(actions, -1, "Disable", null);
  }

  @Override
  public void onGuidedActionClicked(GuidedAction action) {
    if (listener != null) {
      int index = (int) action.getId();
      // Any lookup failure, including the Disable action's -1, is reported as group -1 and track
      // -1.
      try {
        listener.onTrackSelected(groupIndexes.get(index), trackIndexes.get(index));
      } catch (Exception e) {
        listener.onTrackSelected(-1, -1);
      }
    }
    dismiss();
  }

  @Override
  public void onGuidedActionFocused(GuidedAction action) {
    resetTimeout();
  }

  @Override
  public void onStart() {
    super.onStart();
    // The timeout cancelled at stop runs again in full.
    resetTimeout();
  }

  @Override
  public void onStop() {
    // A pending timeout must not dismiss the overlay once it has left the screen.
    handler.removeCallbacks(hideRunnable);
    super.onStop();
  }

  /**
   * Cancels the pending timeout and relocks focus before removing this fragment.
   */
  private void dismiss() {
    handler.removeCallbacks(hideRunnable);
    if (focusLock != null) {
      focusLock.setLocked(true);
    }
    getFragmentManager().beginTransaction().remove(this).commit();
  }

  private void addAction(List actions, long id, String title, String desc) {
    actions.add(
       new GuidedAction.Builder()
          .editable(false)
          .id(id)
          .title(title)
          .description(desc)
          .build()
    );
  }

  /**
   * Each call restarts the full five-second countdown, so only a stretch without focus changes
   * closes the overlay.
   */
  private void resetTimeout() {
    handler.removeCallbacks(hideRunnable);
    handler.postDelayed(hideRunnable, 5000); // dismiss after 5 seconds without interaction
    if (focusLock != null) {
      focusLock.setLocked(false);
    }
  }

  public interface FocusLock {
    public void setLocked(boolean locked);
  }

  public interface TrackSelection {
    public void onTrackSelected(int groupIndex, int trackIndex);
  }
}
