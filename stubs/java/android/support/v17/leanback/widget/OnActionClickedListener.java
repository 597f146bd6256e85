// Stand-in for leanback-v17 (23.x-24.x API): told when an action is clicked; see README.
package android.support.v17.leanback.widget;

public interface OnActionClickedListener {
    void onActionClicked(Action action);
}
