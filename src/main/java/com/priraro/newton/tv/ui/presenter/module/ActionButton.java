package com.priraro.newton.tv.ui.presenter.module;

import android.support.v17.leanback.widget.Action;

/**
 * A one-line details action; a disabled one is shown dimmed (see ButtonFocusListener).
 */
public class ActionButton extends Action {

    /**
     * Final, so an action keeps its disabled state; a changed state needs a new action.
     */
    private final boolean disabled;

    public ActionButton(int id, String label, boolean disabled) {
        // The int id widens to Action's long id.
        super(id, label);
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
