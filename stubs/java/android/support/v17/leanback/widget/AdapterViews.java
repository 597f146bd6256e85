// Stand-in for leanback-v17 (23.x-24.x API), internal: an adapter's items drawn into a ViewGroup; see README.
package android.support.v17.leanback.widget;

import android.view.ViewGroup;

import java.util.ArrayList;

/** Creates and binds one view per adapter item through its presenter, again on every change. */
class AdapterViews extends ObjectAdapter.DataObserver {

    interface OnItemClick {
        void onClick(Presenter.ViewHolder viewHolder, Object item);
    }

    private final ViewGroup mGroup;
    private final OnItemClick mClick;
    private final ArrayList<Presenter> mPresenters = new ArrayList<>();
    private final ArrayList<Presenter.ViewHolder> mHolders = new ArrayList<>();
    private ObjectAdapter mAdapter;

    AdapterViews(ViewGroup group, OnItemClick click) {
        mGroup = group;
        mClick = click;
    }

    ObjectAdapter getAdapter() {
        return mAdapter;
    }

    /** Shows the adapter's items; null unbinds them all. */
    void setAdapter(ObjectAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterObserver(this);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerObserver(this);
        }
        onChanged();
    }

    @Override
    public void onChanged() {
        for (int i = 0; i < mHolders.size(); i++) {
            mPresenters.get(i).onUnbindViewHolder(mHolders.get(i));
        }
        mPresenters.clear();
        mHolders.clear();
        mGroup.removeAllViews();
        for (int i = 0; mAdapter != null && i < mAdapter.size(); i++) {
            final Object item = mAdapter.get(i);
            Presenter presenter = mAdapter.getPresenter(item);
            final Presenter.ViewHolder holder = presenter.onCreateViewHolder(mGroup);
            presenter.onBindViewHolder(holder, item);
            holder.view.setOnClickListener(v -> mClick.onClick(holder, item));
            mPresenters.add(presenter);
            mHolders.add(holder);
            mGroup.addView(holder.view);
        }
    }
}
