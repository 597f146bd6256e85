// Stand-in for leanback-v17 (23.x-24.x API): a list of items with their presenters; see README.
package android.support.v17.leanback.widget;

import java.util.ArrayList;

public abstract class ObjectAdapter {

    /** Told whenever the adapter's items change. */
    public static abstract class DataObserver {
        public void onChanged() {
        }
    }

    private final ArrayList<DataObserver> mObservers = new ArrayList<>();
    private PresenterSelector mPresenterSelector;

    public ObjectAdapter() {
    }

    public ObjectAdapter(PresenterSelector presenterSelector) {
        mPresenterSelector = presenterSelector;
    }

    public ObjectAdapter(final Presenter presenter) {
        this(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object item) {
                return presenter;
            }

            @Override
            public Presenter[] getPresenters() {
                return new Presenter[] {presenter};
            }
        });
    }

    public final PresenterSelector getPresenterSelector() {
        return mPresenterSelector;
    }

    public final Presenter getPresenter(Object item) {
        return mPresenterSelector.getPresenter(item);
    }

    public abstract int size();

    public abstract Object get(int position);

    public final void registerObserver(DataObserver observer) {
        // Duplicates and null are accepted here, and unregistering an unknown observer does
        // nothing, whereas leanback's Observable-based registry throws in these cases.
        mObservers.add(observer);
    }

    public final void unregisterObserver(DataObserver observer) {
        mObservers.remove(observer);
    }

    protected final void notifyChanged() {
        for (DataObserver observer : new ArrayList<>(mObservers)) {
            observer.onChanged();
        }
    }
}
