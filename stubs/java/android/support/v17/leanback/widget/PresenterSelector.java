// Stand-in for leanback-v17 (23.x-24.x API): picks the presenter for an item; see README.
package android.support.v17.leanback.widget;

public abstract class PresenterSelector {

    public abstract Presenter getPresenter(Object item);

    public Presenter[] getPresenters() {
        return null;
    }
}
