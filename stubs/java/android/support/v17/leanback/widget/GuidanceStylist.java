// Stand-in for leanback-v17 (23.x-24.x API): holder of a guided step's guidance texts; see README.
package android.support.v17.leanback.widget;

import android.graphics.drawable.Drawable;

/**
 * Builds no view, unlike the library's stylist, which inflates one.
 */
public class GuidanceStylist {

    public static class Guidance {
        private final String mTitle;
        private final String mDescription;
        private final String mBreadcrumb;
        private final Drawable mIconDrawable;

        public Guidance(String title, String description, String breadcrumb, Drawable icon) {
            mTitle = title;
            mDescription = description;
            mBreadcrumb = breadcrumb;
            mIconDrawable = icon;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getDescription() {
            return mDescription;
        }

        public String getBreadcrumb() {
            return mBreadcrumb;
        }

        public Drawable getIconDrawable() {
            return mIconDrawable;
        }
    }
}
