// Stand-in for leanback-v17 (23.x-24.x API): a details screen, its rows in a vertical scroll; see README.
package android.support.v17.leanback.app;

import android.support.v17.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.Presenter;

public class DetailsFragment extends BaseRowFragment {

    /** Hands every FullWidthDetailsOverviewRowPresenter of the adapter to the setup hook first. */
    @Override
    public void setAdapter(ObjectAdapter adapter) {
        Presenter[] presenters = adapter == null || adapter.getPresenterSelector() == null
                ? null : adapter.getPresenterSelector().getPresenters();
        for (int i = 0; presenters != null && i < presenters.length; i++) {
            if (presenters[i] instanceof FullWidthDetailsOverviewRowPresenter) {
                setupDetailsOverviewRowPresenter((FullWidthDetailsOverviewRowPresenter) presenters[i]);
            }
        }
        super.setAdapter(adapter);
    }

    /**
     * Empty here; leanback's default sets the overview row's item alignment.
     */
    protected void setupDetailsOverviewRowPresenter(FullWidthDetailsOverviewRowPresenter presenter) {
    }
}
