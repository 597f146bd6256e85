// Stand-in for leanback-v17 (23.x-24.x API): the overview row of a details screen (item, image, actions); see README.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DetailsOverviewRow extends Row {

    private Object mItem;
    private Drawable mImageDrawable;
    private ObjectAdapter mActionsAdapter;

    public DetailsOverviewRow(Object item) {
        mItem = item;
    }

    public final Object getItem() {
        return mItem;
    }

    /** The item the description presenter shows; read when the row is bound. */
    public final void setItem(Object item) {
        mItem = item;
    }

    public final Drawable getImageDrawable() {
        return mImageDrawable;
    }

    public final void setImageDrawable(Drawable drawable) {
        mImageDrawable = drawable;
        // Notifies even for the same drawable; the library skips an unchanged one.
        notifyRowChanged();
    }

    public final void setImageBitmap(Context context, Bitmap bitmap) {
        setImageDrawable(bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap));
    }

    public final ObjectAdapter getActionsAdapter() {
        return mActionsAdapter;
    }

    public final void setActionsAdapter(ObjectAdapter adapter) {
        mActionsAdapter = adapter;
        notifyRowChanged();
    }
}
