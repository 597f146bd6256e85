// Stand-in for leanback-v17 (23.x-24.x API): a row of items from an adapter; see README.
package android.support.v17.leanback.widget;

public class ListRow extends Row {

    private final ObjectAdapter mAdapter;

    public ListRow(HeaderItem header, ObjectAdapter adapter) {
        super(header);
        // A null adapter is accepted here; the library throws.
        mAdapter = adapter;
    }

    public ListRow(ObjectAdapter adapter) {
        this(null, adapter);
    }

    public final ObjectAdapter getAdapter() {
        return mAdapter;
    }
}
