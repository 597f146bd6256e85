// Stand-in for leanback-v17 (23.x-24.x API): an action shown as a button; see README.
package android.support.v17.leanback.widget;

import android.graphics.drawable.Drawable;

/**
 * This stub has no setters for the id or the second label, unlike leanback's Action.
 */
public class Action {
    public static final long NO_ID = -1;

    private long mId;
    private CharSequence mLabel1;
    private CharSequence mLabel2;
    private Drawable mIcon;

    public Action(long id) {
        this(id, "");
    }

    public Action(long id, CharSequence label) {
        this(id, label, null);
    }

    public Action(long id, CharSequence label1, CharSequence label2) {
        this(id, label1, label2, null);
    }

    public Action(long id, CharSequence label1, CharSequence label2, Drawable icon) {
        mId = id;
        mLabel1 = label1;
        mLabel2 = label2;
        mIcon = icon;
    }

    public long getId() {
        return mId;
    }

    public CharSequence getLabel1() {
        return mLabel1;
    }

    public void setLabel1(CharSequence label) {
        mLabel1 = label;
    }

    public CharSequence getLabel2() {
        return mLabel2;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }
}
