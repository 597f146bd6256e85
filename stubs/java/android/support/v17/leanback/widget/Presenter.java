// Stand-in for leanback-v17 (23.x-24.x API): makes and binds the view of an item; see README.
package android.support.v17.leanback.widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public abstract class Presenter {

    public static class ViewHolder {
        public final View view;

        public ViewHolder(View view) {
            this.view = view;
        }
    }

    private final HashMap<Class<?>, Object> mFacets = new HashMap<>();

    public abstract ViewHolder onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(ViewHolder viewHolder, Object item);

    public abstract void onUnbindViewHolder(ViewHolder viewHolder);

    public final void setFacet(Class<?> facetClass, Object facetImpl) {
        mFacets.put(facetClass, facetImpl);
    }

    /** Gives a view the app's resource id of that name (leanback's own ids live in the app's R). */
    static void setIdByName(View view, String name) {
        int id = view.getResources().getIdentifier(name, "id", view.getContext().getPackageName());
        if (id != 0) {
            view.setId(id);
        }
    }
}
