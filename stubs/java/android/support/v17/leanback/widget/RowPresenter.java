// Stand-in for leanback-v17 (23.x-24.x API): presents a row, under its header when it has a header presenter; see README.
package android.support.v17.leanback.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class RowPresenter extends Presenter {

    public static class ViewHolder extends Presenter.ViewHolder {
        Row mRow;
        Presenter.ViewHolder mHeaderViewHolder;
        Runnable mRefresh;
        private OnItemViewClickedListener mOnItemViewClickedListener;

        public ViewHolder(View view) {
            super(view);
        }

        public final Row getRow() {
            return mRow;
        }

        public final void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
            mOnItemViewClickedListener = listener;
        }

        public final OnItemViewClickedListener getOnItemViewClickedListener() {
            return mOnItemViewClickedListener;
        }
    }

    /** The header and the row view stacked; what onCreateViewHolder gives with a header presenter. */
    static class ContainerViewHolder extends Presenter.ViewHolder {
        final ViewHolder mRowViewHolder;

        ContainerViewHolder(View view, ViewHolder rowViewHolder) {
            super(view);
            mRowViewHolder = rowViewHolder;
        }
    }

    /**
     * This stays null until it is set, so rows get no header view here. Leanback's RowPresenter
     * starts out with a RowHeaderPresenter of its own.
     */
    private RowHeaderPresenter mHeaderPresenter;

    public final void setHeaderPresenter(RowHeaderPresenter headerPresenter) {
        mHeaderPresenter = headerPresenter;
    }

    protected abstract ViewHolder createRowViewHolder(ViewGroup parent);

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        ViewHolder vh = createRowViewHolder(parent);
        if (mHeaderPresenter == null) {
            return vh;
        }
        LinearLayout container = new LinearLayout(parent.getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        vh.mHeaderViewHolder = mHeaderPresenter.onCreateViewHolder(container);
        container.addView(vh.mHeaderViewHolder.view);
        container.addView(vh.view);
        return new ContainerViewHolder(container, vh);
    }

    public final ViewHolder getRowViewHolder(Presenter.ViewHolder holder) {
        return holder instanceof ContainerViewHolder
                ? ((ContainerViewHolder) holder).mRowViewHolder : (ViewHolder) holder;
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        onBindRowViewHolder(getRowViewHolder(viewHolder), item);
    }

    protected void onBindRowViewHolder(final ViewHolder vh, Object item) {
        vh.mRow = item instanceof Row ? (Row) item : null;
        if (vh.mHeaderViewHolder != null) {
            mHeaderPresenter.onBindViewHolder(vh.mHeaderViewHolder, item);
        }
        if (vh.mRow != null) {
            vh.mRefresh = () -> onRowUpdated(vh);
            vh.mRow.mListeners.add(vh.mRefresh);
        }
    }

    /** Called when the bound row's content changes (image, times, actions adapter). */
    void onRowUpdated(ViewHolder vh) {
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        onUnbindRowViewHolder(getRowViewHolder(viewHolder));
    }

    protected void onUnbindRowViewHolder(ViewHolder vh) {
        if (vh.mHeaderViewHolder != null) {
            mHeaderPresenter.onUnbindViewHolder(vh.mHeaderViewHolder);
        }
        if (vh.mRow != null) {
            vh.mRow.mListeners.remove(vh.mRefresh);
        }
        vh.mRow = null;
    }
}
