// Stand-in for leanback-v17 (23.x-24.x API): a row's header; see README.
package android.support.v17.leanback.widget;

public class HeaderItem {

    private final long mId;
    private final String mName;

    public HeaderItem(long id, String name) {
        mId = id;
        mName = name;
    }

    public final long getId() {
        return mId;
    }

    public final String getName() {
        return mName;
    }
}
