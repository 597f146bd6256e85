// Stand-in for leanback-v17 (23.x-24.x API): shows a DetailsOverviewRow's image; see README.
package android.support.v17.leanback.widget;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class DetailsOverviewLogoPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageView image = new ImageView(parent.getContext());
        image.setAdjustViewBounds(true);
        return new ViewHolder(image);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Drawable drawable = ((DetailsOverviewRow) item).getImageDrawable();
        ((ImageView) viewHolder.view).setImageDrawable(drawable);
        viewHolder.view.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((ImageView) viewHolder.view).setImageDrawable(null);
    }
}
