package com.priraro.newton.tv.ui.presenter.action;

import android.graphics.drawable.Drawable;
import android.support.v17.leanback.widget.Action;

/**
 * A playback control action named by its label, e.g. "Subtitles".
 */
public class CustomAction extends Action {

    public CustomAction(long id, String name, Drawable icon) {
        super(id, name, null, icon);
    }

    public String getName() {
        // String.valueOf turns a null label into the text "null", never into null.
        return String.valueOf(getLabel1());
    }
}
