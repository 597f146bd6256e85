/*
 * Walks an activity's view tree depth-first from the window's decor view and looks only at
 * TextViews that are shown, so tests can read a screen and tap it by its visible text, in the
 * order the views are laid out in the tree.
 */
package com.priraro.newton;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Reads what a screen shows. */
public final class Ui {

    private Ui() {
    }

    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so text on gone or
        // invisible parts of the layout is skipped.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Clicks the nearest clickable view holding the shown text. */
    public static void click(Activity activity, String text) {
        View view = withText(activity, text);
        // Labels inside a clickable row usually have no listener themselves, so the click goes to
        // the nearest ancestor that does; the text must be shown, since a null from withText fails
        // here.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The shown TextView with this text. */
    public static TextView withText(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        // contentEquals compares characters, so a styled CharSequence still matches the plain
        // String, and the first match in depth-first order wins.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no shown TextView in this subtree carries the text.
        return null;
    }
}
