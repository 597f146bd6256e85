// Stand-in for leanback-v17 (23.x-24.x API): picks a presenter by the item's class; see README.
package android.support.v17.leanback.widget;

import java.util.LinkedHashMap;

public final class ClassPresenterSelector extends PresenterSelector {

    private final LinkedHashMap<Class<?>, Presenter> mPresenters = new LinkedHashMap<>();

    public ClassPresenterSelector addClassPresenter(Class<?> cls, Presenter presenter) {
        mPresenters.put(cls, presenter);
        return this;
    }

    /** The presenter of the item's class or of its nearest superclass that has one. */
    @Override
    public Presenter getPresenter(Object item) {
        for (Class<?> cls = item.getClass(); cls != null; cls = cls.getSuperclass()) {
            Presenter presenter = mPresenters.get(cls);
            if (presenter != null) {
                return presenter;
            }
        }
        return null;
    }

    @Override
    public Presenter[] getPresenters() {
        return mPresenters.values().toArray(new Presenter[0]);
    }
}
