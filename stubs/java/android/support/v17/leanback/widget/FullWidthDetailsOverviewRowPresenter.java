// Stand-in for leanback-v17 (23.x-24.x API): a DetailsOverviewRow as logo beside description and a row of action buttons; see README.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class FullWidthDetailsOverviewRowPresenter extends RowPresenter {

    public static final int STATE_HALF = 0;
    public static final int STATE_FULL = 1;
    public static final int STATE_SMALL = 2;

    public static class ViewHolder extends RowPresenter.ViewHolder {
        final View mActionsBar;
        final Presenter.ViewHolder mDetailsDescriptionViewHolder;
        final Presenter.ViewHolder mLogoViewHolder;
        final AdapterViews mActions;

        ViewHolder(View view, View actionsBar, Presenter.ViewHolder description,
                Presenter.ViewHolder logo, AdapterViews actions) {
            super(view);
            mActionsBar = actionsBar;
            mDetailsDescriptionViewHolder = description;
            mLogoViewHolder = logo;
            mActions = actions;
        }

        public final Presenter.ViewHolder getDetailsDescriptionViewHolder() {
            return mDetailsDescriptionViewHolder;
        }
    }

    private final Presenter mDetailsPresenter;
    private final DetailsOverviewLogoPresenter mLogoPresenter;
    private OnActionClickedListener mOnActionClickedListener;
    /**
     * The color stays zero (transparent) until set, whereas leanback falls back to a theme color
     * when none has been set.
     */
    private int mBackgroundColor;
    private int mActionsBackgroundColor;
    private int mInitialState = STATE_HALF;

    public FullWidthDetailsOverviewRowPresenter(Presenter detailsPresenter,
            DetailsOverviewLogoPresenter logoPresenter) {
        mDetailsPresenter = detailsPresenter;
        mLogoPresenter = logoPresenter;
    }

    public void setOnActionClickedListener(OnActionClickedListener listener) {
        mOnActionClickedListener = listener;
    }

    public final void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public final void setActionsBackgroundColor(int color) {
        mActionsBackgroundColor = color;
    }

    /** Stored only: the plain layout always shows the whole overview. */
    public final void setInitialState(int state) {
        mInitialState = state;
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout overview = new LinearLayout(context);
        setIdByName(overview, "details_frame");
        root.addView(overview);
        Presenter.ViewHolder logo = mLogoPresenter.onCreateViewHolder(overview);
        overview.addView(logo.view);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        overview.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Presenter.ViewHolder description = mDetailsPresenter.onCreateViewHolder(column);
        column.addView(description.view);
        HorizontalScrollView actionsBar = new HorizontalScrollView(context);
        LinearLayout actions = new LinearLayout(context);
        actionsBar.addView(actions);
        column.addView(actionsBar);
        return new ViewHolder(root, actionsBar, description, logo,
                new AdapterViews(actions, (actionViewHolder, action) -> {
                    if (mOnActionClickedListener != null) {
                        mOnActionClickedListener.onActionClicked((Action) action);
                    }
                }));
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);
        ViewHolder vh = (ViewHolder) holder;
        vh.view.setBackgroundColor(mBackgroundColor);
        vh.mActionsBar.setBackgroundColor(mActionsBackgroundColor);
        mDetailsPresenter.onBindViewHolder(vh.mDetailsDescriptionViewHolder, ((DetailsOverviewRow) item).getItem());
        onRowUpdated(vh);
    }

    @Override
    void onRowUpdated(RowPresenter.ViewHolder holder) {
        ViewHolder vh = (ViewHolder) holder;
        DetailsOverviewRow row = (DetailsOverviewRow) vh.getRow();
        mLogoPresenter.onBindViewHolder(vh.mLogoViewHolder, row);
        if (vh.mActions.getAdapter() != row.getActionsAdapter()) {
            vh.mActions.setAdapter(row.getActionsAdapter());
        }
    }

    @Override
    protected void onUnbindRowViewHolder(RowPresenter.ViewHolder holder) {
        ViewHolder vh = (ViewHolder) holder;
        mDetailsPresenter.onUnbindViewHolder(vh.mDetailsDescriptionViewHolder);
        mLogoPresenter.onUnbindViewHolder(vh.mLogoViewHolder);
        vh.mActions.setAdapter(null);
        super.onUnbindRowViewHolder(holder);
    }
}
