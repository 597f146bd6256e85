// Stand-in for leanback-v17 (23.x-24.x API): a browse screen, title over its rows (a ListRow: header over a horizontal scroll of items); see README.
package android.support.v17.leanback.app;

/**
 * No headers column; leanback's BrowseFragment shows one by default.
 */
public class BrowseFragment extends BaseRowFragment {
}
