// Stand-in for leanback-v17 (23.x-24.x API): a guided step, its guidance beside a list of focusable actions; see README.
package android.support.v17.leanback.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GuidedStepFragment extends Fragment {

    private final List<GuidedAction> mActions = new ArrayList<>();

    /** Adds the step over the activity's content. */
    public static int add(FragmentManager fragmentManager, GuidedStepFragment fragment) {
        // This is a plain add with no back-stack entry, so an earlier step stays under the new one
        // and Back does not pop it; leanback replaces any current step and records the change on
        // the back stack.
        return fragmentManager.beginTransaction()
                .add(android.R.id.content, fragment, "leanBackGuidedStepFragment").commit();
    }

    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance("", "", "", null);
    }

    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
    }

    public void onGuidedActionClicked(GuidedAction action) {
    }

    public void onGuidedActionFocused(GuidedAction action) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActions.clear();
        onCreateActions(mActions, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        GuidanceStylist.Guidance guidance = onCreateGuidance(savedInstanceState);
        LinearLayout root = new LinearLayout(context);
        root.setBackgroundColor(0xF0202020);
        root.setClickable(true);
        root.setPadding(48, 48, 48, 48);
        LinearLayout guidanceView = new LinearLayout(context);
        guidanceView.setOrientation(LinearLayout.VERTICAL);
        root.addView(guidanceView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        if (guidance.getIconDrawable() != null) {
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(guidance.getIconDrawable());
            guidanceView.addView(icon);
        }
        addText(guidanceView, guidance.getBreadcrumb(), 14);
        addText(guidanceView, guidance.getTitle(), 28);
        addText(guidanceView, guidance.getDescription(), 16);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        for (final GuidedAction action : mActions) {
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setPadding(16, 16, 16, 16);
            item.setFocusable(true);
            // Only the title and description are shown; the action's icon and checked state are
            // ignored here, while leanback shows them.
            addText(item, action.getTitle(), 20);
            addText(item, action.getDescription(), 14);
            item.setOnClickListener(v -> onGuidedActionClicked(action));
            item.setOnFocusChangeListener((v, hasFocus) -> {
                v.setBackgroundColor(hasFocus ? 0x40FFFFFF : Color.TRANSPARENT);
                if (hasFocus) {
                    onGuidedActionFocused(action);
                }
            });
            list.addView(item);
        }
        if (list.getChildCount() > 0) {
            View first = list.getChildAt(0);
            first.post(first::requestFocus);
        }
        return root;
    }

    private static void addText(LinearLayout parent, CharSequence text, int sizeSp) {
        if (!TextUtils.isEmpty(text)) {
            TextView view = new TextView(parent.getContext());
            view.setText(text);
            view.setTextSize(sizeSp);
            view.setTextColor(Color.WHITE);
            parent.addView(view);
        }
    }
}
