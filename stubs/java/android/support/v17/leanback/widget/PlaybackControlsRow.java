// Stand-in for leanback-v17 (23.x-24.x API): the playback controls row (item, times, action adapters) and its actions; see README.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class PlaybackControlsRow extends Row {

    /** An action with several states, each with its own icon and label. */
    public static abstract class MultiAction extends Action {
        private int mIndex;
        private Drawable[] mDrawables;
        private String[] mLabels;

        public MultiAction(int id) {
            super(id);
        }

        /** One state per label; the icons repeat the last one when there are fewer. */
        void setup(Context context, String[] labels, int... icons) {
            Drawable[] drawables = new Drawable[labels.length];
            for (int i = 0; i < labels.length; i++) {
                drawables[i] = context.getDrawable(icons[Math.min(i, icons.length - 1)]);
            }
            mDrawables = drawables;
            mLabels = labels;
            setIndex(0);
        }

        public int getActionCount() {
            return mLabels.length;
        }

        public void setIndex(int index) {
            mIndex = index;
            setIcon(mDrawables[index]);
            setLabel1(mLabels[index]);
        }

        public int getIndex() {
            return mIndex;
        }
    }

    public static class PlayPauseAction extends MultiAction {
        public static final int PLAY = 0;
        public static final int PAUSE = 1;

        public PlayPauseAction(Context context) {
            // The action ids here are fixed numbers and the labels fixed English text; leanback
            // takes both from its own resources, so its labels follow the device language.
            super(0x40);
            setup(context, new String[] {"Play", "Pause"},
                    android.R.drawable.ic_media_play, android.R.drawable.ic_media_pause);
        }
    }

    public static class FastForwardAction extends MultiAction {
        /** Index 0 is normal play, index i the i-th fast speed. */
        public FastForwardAction(Context context, int numSpeeds) {
            // Nothing checks numSpeeds here: zero gives a single state, and a negative count fails
            // with an array exception. Leanback rejects a count below one with
            // IllegalArgumentException.
            super(0x80);
            setup(context, speedLabels("Fast Forward", numSpeeds), android.R.drawable.ic_media_ff);
        }
    }

    public static class RewindAction extends MultiAction {
        public RewindAction(Context context, int numSpeeds) {
            super(0x20);
            setup(context, speedLabels("Rewind", numSpeeds), android.R.drawable.ic_media_rew);
        }
    }

    public static class SkipNextAction extends Action {
        public SkipNextAction(Context context) {
            super(0x100, "Skip Next", null, context.getDrawable(android.R.drawable.ic_media_next));
        }
    }

    public static class SkipPreviousAction extends Action {
        public SkipPreviousAction(Context context) {
            super(0x10, "Skip Previous", null, context.getDrawable(android.R.drawable.ic_media_previous));
        }
    }

    static String[] speedLabels(String label, int numSpeeds) {
        String[] labels = new String[numSpeeds + 1];
        labels[0] = label;
        for (int i = 1; i <= numSpeeds; i++) {
            labels[i] = label + " " + (i + 1) + "x";
        }
        return labels;
    }

    private final Object mItem;
    private Drawable mImageDrawable;
    private ObjectAdapter mPrimaryActionsAdapter;
    private ObjectAdapter mSecondaryActionsAdapter;
    private int mTotalTime;
    private int mCurrentTime;
    private int mBufferedProgress;

    public PlaybackControlsRow(Object item) {
        mItem = item;
    }

    public final Object getItem() {
        return mItem;
    }

    public final Drawable getImageDrawable() {
        return mImageDrawable;
    }

    public final void setImageDrawable(Drawable drawable) {
        mImageDrawable = drawable;
        notifyRowChanged();
    }

    public final ObjectAdapter getPrimaryActionsAdapter() {
        return mPrimaryActionsAdapter;
    }

    public final void setPrimaryActionsAdapter(ObjectAdapter adapter) {
        mPrimaryActionsAdapter = adapter;
        notifyRowChanged();
    }

    public final ObjectAdapter getSecondaryActionsAdapter() {
        return mSecondaryActionsAdapter;
    }

    public final void setSecondaryActionsAdapter(ObjectAdapter adapter) {
        mSecondaryActionsAdapter = adapter;
        notifyRowChanged();
    }

    public int getTotalTime() {
        return mTotalTime;
    }

    public void setTotalTime(int ms) {
        mTotalTime = ms;
        notifyRowChanged();
    }

    public int getCurrentTime() {
        return mCurrentTime;
    }

    public void setCurrentTime(int ms) {
        mCurrentTime = ms;
        notifyRowChanged();
    }

    public int getBufferedProgress() {
        return mBufferedProgress;
    }

    public void setBufferedProgress(int ms) {
        mBufferedProgress = ms;
        notifyRowChanged();
    }
}
