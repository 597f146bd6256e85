// Stand-in for leanback-v17 (23.x-24.x API): shows a row's header name in a RowHeaderView; see README.
package android.support.v17.leanback.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class RowHeaderPresenter extends Presenter {

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new Presenter.ViewHolder(new RowHeaderView(parent.getContext()));
    }

    /** The item is the row (or its HeaderItem); a row without a header hides the view. */
    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        HeaderItem header = item instanceof Row ? ((Row) item).getHeaderItem() : (HeaderItem) item;
        ((TextView) viewHolder.view).setText(header == null ? null : header.getName());
        viewHolder.view.setVisibility(header == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((TextView) viewHolder.view).setText(null);
    }
}
