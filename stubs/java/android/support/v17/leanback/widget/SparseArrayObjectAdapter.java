// Stand-in for leanback-v17 (23.x-24.x API): an ObjectAdapter of items kept in key order; see README.
package android.support.v17.leanback.widget;

import android.util.SparseArray;

public class SparseArrayObjectAdapter extends ObjectAdapter {

    private final SparseArray<Object> mItems = new SparseArray<>();

    public SparseArrayObjectAdapter() {
    }

    public SparseArrayObjectAdapter(PresenterSelector presenterSelector) {
        super(presenterSelector);
    }

    public SparseArrayObjectAdapter(Presenter presenter) {
        super(presenter);
    }

    @Override
    public int size() {
        return mItems.size();
    }

    @Override
    public Object get(int position) {
        return mItems.valueAt(position);
    }

    public int indexOf(Object item) {
        return mItems.indexOfValue(item);
    }

    /** Puts the item at the key, replacing what was there; items are shown in key order. */
    public void set(int key, Object item) {
        mItems.put(key, item);
        notifyChanged();
    }

    public Object lookup(int key) {
        return mItems.get(key);
    }

    /**
     * Reports a change to the whole adapter, not only to the given range.
     */
    public void notifyArrayItemRangeChanged(int positionStart, int itemCount) {
        notifyChanged();
    }
}
