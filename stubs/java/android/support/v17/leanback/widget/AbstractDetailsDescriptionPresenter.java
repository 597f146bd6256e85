// Stand-in for leanback-v17 (23.x-24.x API): title, subtitle and body text views, filled by the subclass; see README.
package android.support.v17.leanback.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class AbstractDetailsDescriptionPresenter extends Presenter {

    /** Its view is a vertical LinearLayout holding the title, subtitle and body, in that order. */
    public static class ViewHolder extends Presenter.ViewHolder {
        private final TextView mTitle;
        private final TextView mSubtitle;
        private final TextView mBody;

        public ViewHolder(View view) {
            super(view);
            ViewGroup group = (ViewGroup) view;
            mTitle = (TextView) group.getChildAt(0);
            mSubtitle = (TextView) group.getChildAt(1);
            mBody = (TextView) group.getChildAt(2);
        }

        public TextView getTitle() {
            return mTitle;
        }

        public TextView getSubtitle() {
            return mSubtitle;
        }

        public TextView getBody() {
            return mBody;
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(parent.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        addText(layout, "lb_details_description_title", 28);
        addText(layout, "lb_details_description_subtitle", 18);
        addText(layout, "lb_details_description_body", 16);
        return new ViewHolder(layout);
    }

    private static void addText(LinearLayout layout, String idName, int sizeSp) {
        TextView text = new TextView(layout.getContext());
        text.setTextSize(sizeSp);
        setIdByName(text, idName);
        layout.addView(text);
    }

    /**
     * Only calls onBindDescription; leanback's version also hides an empty title or subtitle and
     * adjusts the body's line count and spacing, which this stub does not do.
     */
    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        onBindDescription((ViewHolder) viewHolder, item);
    }

    protected abstract void onBindDescription(ViewHolder vh, Object item);

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }
}
