// Stand-in for leanback-v17 (23.x-24.x API): alignment settings of a row's views, stored only (plain scrolling layouts); see README.
package android.support.v17.leanback.widget;

import android.view.View;

public final class ItemAlignmentFacet {

    public static class ItemAlignmentDef {
        int mViewId = View.NO_ID;
        int mFocusViewId = View.NO_ID;
        int mOffset;
        float mOffsetPercent = 50f;

        public final void setItemAlignmentViewId(int viewId) {
            mViewId = viewId;
        }

        public final void setItemAlignmentFocusViewId(int viewId) {
            mFocusViewId = viewId;
        }

        public final void setItemAlignmentOffset(int offset) {
            mOffset = offset;
        }

        public final void setItemAlignmentOffsetPercent(float percent) {
            mOffsetPercent = percent;
        }
    }

    private ItemAlignmentDef[] mAlignmentDefs = new ItemAlignmentDef[] {new ItemAlignmentDef()};

    public void setAlignmentDefs(ItemAlignmentDef[] defs) {
        // There is no check here, whereas leanback rejects a null or empty array with an
        // IllegalArgumentException.
        mAlignmentDefs = defs;
    }
}
