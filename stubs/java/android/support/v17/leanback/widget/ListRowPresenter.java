// Stand-in for leanback-v17 (23.x-24.x API): a ListRow as a header over a horizontal scroll of item views; see README.
package android.support.v17.leanback.widget;

import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class ListRowPresenter extends RowPresenter {

    public static class ViewHolder extends RowPresenter.ViewHolder {
        final AdapterViews mItems;

        ViewHolder(HorizontalScrollView view, LinearLayout strip) {
            super(view);
            mItems = new AdapterViews(strip, (itemViewHolder, item) -> {
                if (getOnItemViewClickedListener() != null) {
                    getOnItemViewClickedListener().onItemClicked(itemViewHolder, item, this, getRow());
                }
            });
        }
    }

    /**
     * There is no focus zoom here, whereas leanback's no-argument constructor zooms focused items
     * by the medium factor.
     */
    public ListRowPresenter() {
        setHeaderPresenter(new RowHeaderPresenter());
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        HorizontalScrollView scroll = new HorizontalScrollView(parent.getContext());
        LinearLayout strip = new LinearLayout(parent.getContext());
        scroll.addView(strip);
        return new ViewHolder(scroll, strip);
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
        super.onBindRowViewHolder(vh, item);
        ((ViewHolder) vh).mItems.setAdapter(((ListRow) item).getAdapter());
    }

    @Override
    protected void onUnbindRowViewHolder(RowPresenter.ViewHolder vh) {
        ((ViewHolder) vh).mItems.setAdapter(null);
        super.onUnbindRowViewHolder(vh);
    }
}
