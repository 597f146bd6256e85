// Stand-in for leanback-v17 (23.x-24.x API): joins a PlaybackControlsRow to the subclass's player methods; see README.
package android.support.v17.leanback.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ControlButtonPresenterSelector;
import android.support.v17.leanback.widget.OnActionClickedListener;
import android.support.v17.leanback.widget.PlaybackControlsRow;
import android.support.v17.leanback.widget.PlaybackControlsRowPresenter;
import android.support.v17.leanback.widget.SparseArrayObjectAdapter;
import android.view.KeyEvent;
import android.view.View;

/**
 * Primary actions are keyed by the ACTION_* bits in a SparseArrayObjectAdapter; clicks and media
 * keys call the subclass's playback methods, then the row's action states and progress follow.
 */
public abstract class PlaybackControlGlue implements OnActionClickedListener, View.OnKeyListener {

    public static final int ACTION_SKIP_TO_PREVIOUS = 0x10;
    public static final int ACTION_REWIND = 0x20;
    public static final int ACTION_PLAY_PAUSE = 0x40;
    public static final int ACTION_FAST_FORWARD = 0x80;
    public static final int ACTION_SKIP_TO_NEXT = 0x100;

    public static final int PLAYBACK_SPEED_PAUSED = 0;
    public static final int PLAYBACK_SPEED_NORMAL = 1;
    /** Fast speed i (0-based) is FAST_L0 + i forwards, -(FAST_L0 + i) backwards. */
    public static final int PLAYBACK_SPEED_FAST_L0 = 10;

    private final Context mContext;
    private final int mSpeedCount;
    private PlaybackControlsRow mControlsRow;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mProgressTick = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            mHandler.postDelayed(this, getUpdatePeriod());
        }
    };

    public PlaybackControlGlue(Context context, PlaybackOverlayFragment fragment, int[] seekSpeeds) {
        mContext = context;
        // An empty seekSpeeds array is taken here as one fast speed; leanback's glue throws
        // IllegalStateException for an empty array or for one longer than five.
        mSpeedCount = Math.max(1, seekSpeeds.length);
        if (fragment != null) {
            fragment.setInputEventHandler(event -> event instanceof KeyEvent
                    && onKey(null, ((KeyEvent) event).getKeyCode(), (KeyEvent) event));
        }
    }

    public abstract PlaybackControlsRowPresenter createControlsRowAndPresenter();

    public abstract boolean hasValidMedia();

    public abstract boolean isMediaPlaying();

    public abstract CharSequence getMediaTitle();

    public abstract CharSequence getMediaSubtitle();

    public abstract int getMediaDuration();

    public abstract Drawable getMediaArt();

    public abstract long getSupportedActions();

    public abstract int getCurrentSpeedId();

    public abstract int getCurrentPosition();

    protected abstract void startPlayback(int speed);

    protected abstract void pausePlayback();

    protected abstract void skipToNext();

    protected abstract void skipToPrevious();

    protected abstract void onRowChanged(PlaybackControlsRow row);

    /** Gives the row its primary actions (from getSupportedActions) and an empty secondary adapter. */
    public void setControlsRow(PlaybackControlsRow controlsRow) {
        mControlsRow = controlsRow;
        long supported = getSupportedActions();
        SparseArrayObjectAdapter primary = new SparseArrayObjectAdapter(new ControlButtonPresenterSelector());
        if ((supported & ACTION_SKIP_TO_PREVIOUS) != 0) {
            primary.set(ACTION_SKIP_TO_PREVIOUS, new PlaybackControlsRow.SkipPreviousAction(mContext));
        }
        if ((supported & ACTION_REWIND) != 0) {
            primary.set(ACTION_REWIND, new PlaybackControlsRow.RewindAction(mContext, mSpeedCount));
        }
        if ((supported & ACTION_PLAY_PAUSE) != 0) {
            primary.set(ACTION_PLAY_PAUSE, new PlaybackControlsRow.PlayPauseAction(mContext));
        }
        if ((supported & ACTION_FAST_FORWARD) != 0) {
            primary.set(ACTION_FAST_FORWARD, new PlaybackControlsRow.FastForwardAction(mContext, mSpeedCount));
        }
        if ((supported & ACTION_SKIP_TO_NEXT) != 0) {
            primary.set(ACTION_SKIP_TO_NEXT, new PlaybackControlsRow.SkipNextAction(mContext));
        }
        controlsRow.setPrimaryActionsAdapter(primary);
        controlsRow.setSecondaryActionsAdapter(new ArrayObjectAdapter(new ControlButtonPresenterSelector()));
        updateRowMetadata();
        onStateChanged();
    }

    public PlaybackControlsRow getControlsRow() {
        return mControlsRow;
    }

    public int getUpdatePeriod() {
        // The period is fixed here, while leanback works it out from the row's total time divided
        // by the fragment view's width, with a default when either is unknown.
        return 500;
    }

    public void updateProgress() {
        if (mControlsRow != null) {
            mControlsRow.setCurrentTime(getCurrentPosition());
        }
    }

    /** While enabled, updateProgress runs every getUpdatePeriod() ms. */
    public void enableProgressUpdating(boolean enable) {
        mHandler.removeCallbacks(mProgressTick);
        if (enable) {
            mHandler.postDelayed(mProgressTick, getUpdatePeriod());
        }
    }

    public void onMetadataChanged() {
        updateRowMetadata();
    }

    /** Image, duration (a 0 duration keeps the row's) and position from the media. */
    private void updateRowMetadata() {
        if (mControlsRow == null) {
            return;
        }
        boolean valid = hasValidMedia();
        mControlsRow.setImageDrawable(valid ? getMediaArt() : null);
        int duration = valid ? getMediaDuration() : 0;
        if (duration > 0 || !valid) {
            mControlsRow.setTotalTime(duration);
        }
        mControlsRow.setCurrentTime(valid ? getCurrentPosition() : 0);
        onRowChanged(mControlsRow);
    }

    /** Brings the action states and progress updating in line with the current speed. */
    public void onStateChanged() {
        if (mControlsRow == null) {
            return;
        }
        int speed = currentSpeed();
        setIndex(ACTION_PLAY_PAUSE, speed == PLAYBACK_SPEED_NORMAL
                ? PlaybackControlsRow.PlayPauseAction.PAUSE : PlaybackControlsRow.PlayPauseAction.PLAY);
        setIndex(ACTION_FAST_FORWARD, speed >= PLAYBACK_SPEED_FAST_L0 ? speed - PLAYBACK_SPEED_FAST_L0 + 1 : 0);
        setIndex(ACTION_REWIND, speed <= -PLAYBACK_SPEED_FAST_L0 ? -speed - PLAYBACK_SPEED_FAST_L0 + 1 : 0);
        updateProgress();
        // Nothing here changes the overlay's fading; leanback's glue also turns fading on while
        // playing at normal speed and off otherwise.
        enableProgressUpdating(speed != PLAYBACK_SPEED_PAUSED);
    }

    private int currentSpeed() {
        return hasValidMedia() && isMediaPlaying() ? getCurrentSpeedId() : PLAYBACK_SPEED_PAUSED;
    }

    private SparseArrayObjectAdapter primaryActions() {
        return (SparseArrayObjectAdapter) mControlsRow.getPrimaryActionsAdapter();
    }

    private void setIndex(int key, int index) {
        SparseArrayObjectAdapter adapter = primaryActions();
        PlaybackControlsRow.MultiAction action = (PlaybackControlsRow.MultiAction) adapter.lookup(key);
        index = action == null ? 0 : Math.min(index, action.getActionCount() - 1);
        if (action != null && action.getIndex() != index) {
            action.setIndex(index);
            adapter.notifyArrayItemRangeChanged(adapter.indexOf(action), 1);
        }
    }

    @Override
    public void onActionClicked(Action action) {
        dispatchAction(action, KeyEvent.KEYCODE_UNKNOWN);
    }

    private boolean dispatchAction(Action action, int keyCode) {
        int speed = currentSpeed();
        if (action instanceof PlaybackControlsRow.PlayPauseAction) {
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
                    || keyCode != KeyEvent.KEYCODE_MEDIA_PLAY && speed == PLAYBACK_SPEED_NORMAL) {
                if (speed != PLAYBACK_SPEED_PAUSED) {
                    pausePlayback();
                }
            } else if (speed != PLAYBACK_SPEED_NORMAL) {
                startPlayback(PLAYBACK_SPEED_NORMAL);
            }
        } else if (action instanceof PlaybackControlsRow.FastForwardAction) {
            startPlayback(speed >= PLAYBACK_SPEED_FAST_L0
                    ? Math.min(speed + 1, PLAYBACK_SPEED_FAST_L0 + mSpeedCount - 1) : PLAYBACK_SPEED_FAST_L0);
        } else if (action instanceof PlaybackControlsRow.RewindAction) {
            startPlayback(speed <= -PLAYBACK_SPEED_FAST_L0
                    ? Math.max(speed - 1, -PLAYBACK_SPEED_FAST_L0 - mSpeedCount + 1) : -PLAYBACK_SPEED_FAST_L0);
        } else if (action instanceof PlaybackControlsRow.SkipNextAction) {
            skipToNext();
        } else if (action instanceof PlaybackControlsRow.SkipPreviousAction) {
            skipToPrevious();
        } else {
            return false;
        }
        onStateChanged();
        return true;
    }

    /** Media keys act like clicks on the matching primary action, when the row has it. */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int key;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                key = ACTION_PLAY_PAUSE;
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                key = ACTION_FAST_FORWARD;
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                key = ACTION_REWIND;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                key = ACTION_SKIP_TO_NEXT;
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                key = ACTION_SKIP_TO_PREVIOUS;
                break;
            // Directional and Back keys end up here unhandled, while leanback's glue uses them to
            // stop a fast-forward or rewind and go back to normal speed.
            default:
                return false;
        }
        Object action = mControlsRow == null ? null : primaryActions().lookup(key);
        if (action == null) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            dispatchAction((Action) action, keyCode);
        }
        return true;
    }
}
