// Stand-in for leanback-v17 (23.x-24.x API), internal: a fragment showing an adapter's rows in a vertical scroll; see README.
package android.support.v17.leanback.app;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/** Title, then one view per row (made by the row's presenter), rebuilt whenever the adapter changes. */
class BaseRowFragment extends Fragment {

    int mGravity = Gravity.TOP;
    private ObjectAdapter mAdapter;
    private OnItemViewClickedListener mOnItemViewClickedListener;
    private CharSequence mTitle;
    private TextView mTitleView;
    private LinearLayout mRows;
    private final ArrayList<Presenter> mPresenters = new ArrayList<>();
    private final ArrayList<Presenter.ViewHolder> mHolders = new ArrayList<>();
    private final ObjectAdapter.DataObserver mObserver = new ObjectAdapter.DataObserver() {
        @Override
        public void onChanged() {
            showRows();
        }
    };

    public void setAdapter(ObjectAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerObserver(mObserver);
        }
        showRows();
    }

    public final ObjectAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        mOnItemViewClickedListener = listener;
        showRows();
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
            mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                return onInterceptKeyEvent(event) || super.dispatchKeyEvent(event);
            }
        };
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        mTitleView = new TextView(context);
        mTitleView.setTextSize(28);
        column.addView(mTitleView);
        mRows = new LinearLayout(context);
        mRows.setOrientation(LinearLayout.VERTICAL);
        column.addView(mRows);
        // This is a plain ScrollView, so it does not keep the selected row at a fixed place on
        // screen as focus moves, as leanback's row list does.
        ScrollView scroll = new ScrollView(context);
        scroll.setFocusable(false); // focus goes to the rows' items; keys they leave reach the activity
        scroll.addView(column);
        root.addView(scroll, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, mGravity));
        setTitle(mTitle);
        showRows();
        return root;
    }

    /** Sees every key event going down the fragment's views first; true consumes it. */
    boolean onInterceptKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public void onDestroyView() {
        unbindRows();
        mRows = null;
        mTitleView = null;
        super.onDestroyView();
    }

    private void unbindRows() {
        for (int i = 0; i < mHolders.size(); i++) {
            mPresenters.get(i).onUnbindViewHolder(mHolders.get(i));
        }
        mPresenters.clear();
        mHolders.clear();
        if (mRows != null) {
            mRows.removeAllViews();
        }
    }

    /**
     * Every change unbinds and recreates all row views and binds every row, whether on screen or
     * not, whereas leanback's row list recycles views and binds only the rows it shows.
     */
    private void showRows() {
        if (mRows == null) {
            return;
        }
        unbindRows();
        for (int i = 0; mAdapter != null && i < mAdapter.size(); i++) {
            Object row = mAdapter.get(i);
            Presenter presenter = mAdapter.getPresenter(row);
            Presenter.ViewHolder holder = presenter.onCreateViewHolder(mRows);
            if (presenter instanceof RowPresenter) {
                ((RowPresenter) presenter).getRowViewHolder(holder)
                        .setOnItemViewClickedListener(mOnItemViewClickedListener);
            }
            presenter.onBindViewHolder(holder, row);
            mPresenters.add(presenter);
            mHolders.add(holder);
            mRows.addView(holder.view);
        }
    }
}
