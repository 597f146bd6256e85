// Stand-in for leanback-v17 (23.x-24.x API): presents playback actions as buttons (icon and label); see README.
package android.support.v17.leanback.widget;

import android.view.ViewGroup;
import android.widget.Button;

public class ControlButtonPresenterSelector extends PresenterSelector {

    private final Presenter mPresenter = new Presenter() {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            return new ViewHolder(new Button(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            Action action = (Action) item;
            Button button = (Button) viewHolder.view;
            button.setText(action.getLabel1());
            button.setContentDescription(action.getLabel1());
            button.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            ((Button) viewHolder.view).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    };

    @Override
    public Presenter getPresenter(Object item) {
        return mPresenter;
    }

    @Override
    public Presenter[] getPresenters() {
        // This stub lists a single presenter, whereas leanback's selector lists both its primary
        // and secondary control presenters.
        return new Presenter[] {mPresenter};
    }
}
