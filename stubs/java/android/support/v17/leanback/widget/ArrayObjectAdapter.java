// Stand-in for leanback-v17 (23.x-24.x API): an ObjectAdapter over a list; see README.
package android.support.v17.leanback.widget;

import java.util.ArrayList;

public class ArrayObjectAdapter extends ObjectAdapter {

    private final ArrayList<Object> mItems = new ArrayList<>();

    public ArrayObjectAdapter() {
    }

    public ArrayObjectAdapter(PresenterSelector presenterSelector) {
        super(presenterSelector);
    }

    public ArrayObjectAdapter(Presenter presenter) {
        super(presenter);
    }

    @Override
    public int size() {
        return mItems.size();
    }

    @Override
    public Object get(int index) {
        return mItems.get(index);
    }

    public void add(Object item) {
        add(mItems.size(), item);
    }

    public void add(int index, Object item) {
        mItems.add(index, item);
        // Every insert is reported as a whole change, where leanback reports only the inserted
        // range.
        notifyChanged();
    }

    public boolean remove(Object item) {
        boolean removed = mItems.remove(item);
        if (removed) {
            notifyChanged();
        }
        return removed;
    }

    public void clear() {
        mItems.clear();
        notifyChanged();
    }
}
