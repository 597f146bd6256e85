// Stand-in for leanback-v17 (23.x-24.x API): one row of a rows fragment; see README.
package android.support.v17.leanback.widget;

import java.util.ArrayList;

public class Row {

    private HeaderItem mHeaderItem;
    /** Refreshes of the row views showing this row, run when the row's content changes. */
    final ArrayList<Runnable> mListeners = new ArrayList<>();

    public Row() {
    }

    public Row(HeaderItem headerItem) {
        mHeaderItem = headerItem;
    }

    public final HeaderItem getHeaderItem() {
        return mHeaderItem;
    }

    void notifyRowChanged() {
        for (Runnable listener : new ArrayList<>(mListeners)) {
            listener.run();
        }
    }
}
