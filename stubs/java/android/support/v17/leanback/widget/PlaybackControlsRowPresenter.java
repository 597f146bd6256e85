// Stand-in for leanback-v17 (23.x-24.x API): a PlaybackControlsRow as description, progress bar, times and action buttons; see README.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

public class PlaybackControlsRowPresenter extends RowPresenter {

    static class ViewHolder extends RowPresenter.ViewHolder {
        ImageView mImage;
        Presenter.ViewHolder mDescription;
        ProgressBar mProgress;
        TextView mTime;
        AdapterViews mPrimaryActions;
        AdapterViews mSecondaryActions;

        ViewHolder(View view) {
            super(view);
        }
    }

    private final Presenter mDescriptionPresenter;
    private OnActionClickedListener mOnActionClickedListener;

    public PlaybackControlsRowPresenter(Presenter descriptionPresenter) {
        mDescriptionPresenter = descriptionPresenter;
    }

    public void setOnActionClickedListener(OnActionClickedListener listener) {
        mOnActionClickedListener = listener;
    }

    /**
     * The views are built in code here, with the current and total times joined in one text view.
     * Leanback inflates its own layout, which has separate text views for the two times.
     */
    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ViewHolder vh = new ViewHolder(root);
        LinearLayout top = new LinearLayout(context);
        root.addView(top);
        vh.mImage = new ImageView(context);
        vh.mImage.setAdjustViewBounds(true);
        top.addView(vh.mImage);
        if (mDescriptionPresenter != null) {
            vh.mDescription = mDescriptionPresenter.onCreateViewHolder(top);
            top.addView(vh.mDescription.view);
        }
        vh.mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        root.addView(vh.mProgress, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        vh.mTime = new TextView(context);
        root.addView(vh.mTime);
        vh.mPrimaryActions = addActionsBar(root);
        vh.mSecondaryActions = addActionsBar(root);
        return vh;
    }

    private AdapterViews addActionsBar(LinearLayout root) {
        LinearLayout bar = new LinearLayout(root.getContext());
        root.addView(bar);
        return new AdapterViews(bar, (actionViewHolder, action) -> {
            if (mOnActionClickedListener != null) {
                mOnActionClickedListener.onActionClicked((Action) action);
            }
        });
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
        super.onBindRowViewHolder(vh, item);
        onRowUpdated(vh);
    }

    /** Shows the row's current state; runs again on every change of the row. */
    @Override
    void onRowUpdated(RowPresenter.ViewHolder holder) {
        ViewHolder vh = (ViewHolder) holder;
        PlaybackControlsRow row = (PlaybackControlsRow) vh.getRow();
        if (vh.mDescription != null) {
            mDescriptionPresenter.onBindViewHolder(vh.mDescription, row.getItem());
        }
        vh.mImage.setImageDrawable(row.getImageDrawable());
        vh.mImage.setVisibility(row.getImageDrawable() == null ? View.GONE : View.VISIBLE);
        vh.mProgress.setMax(row.getTotalTime());
        vh.mProgress.setProgress(row.getCurrentTime());
        vh.mProgress.setSecondaryProgress(row.getBufferedProgress());
        vh.mTime.setText(formatTime(row.getCurrentTime()) + " / " + formatTime(row.getTotalTime()));
        if (vh.mPrimaryActions.getAdapter() != row.getPrimaryActionsAdapter()) {
            vh.mPrimaryActions.setAdapter(row.getPrimaryActionsAdapter());
        }
        if (vh.mSecondaryActions.getAdapter() != row.getSecondaryActionsAdapter()) {
            vh.mSecondaryActions.setAdapter(row.getSecondaryActionsAdapter());
        }
    }

    private static String formatTime(int ms) {
        int s = Math.max(0, ms) / 1000;
        return s >= 3600
                ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    @Override
    protected void onUnbindRowViewHolder(RowPresenter.ViewHolder holder) {
        ViewHolder vh = (ViewHolder) holder;
        if (vh.mDescription != null) {
            mDescriptionPresenter.onUnbindViewHolder(vh.mDescription);
        }
        vh.mPrimaryActions.setAdapter(null);
        vh.mSecondaryActions.setAdapter(null);
        super.onUnbindRowViewHolder(holder);
    }
}
