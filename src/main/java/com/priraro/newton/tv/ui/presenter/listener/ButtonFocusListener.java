package com.priraro.newton.tv.ui.presenter.listener;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import com.priraro.newton.R;
import com.priraro.newton.common.utils.TypefaceFactory;
import com.priraro.newton.tv.ui.presenter.module.ActionButton;

/**
 * A focused action button gets the red background and the regular font, others the default
 * background and the light font; a disabled action is dimmed and never turns red.
 */
public class ButtonFocusListener implements View.OnFocusChangeListener {

    private final Context context;
    private final Button button;
    private final ActionButton action;

    public ButtonFocusListener(Context context, Button button, ActionButton action) {
        this.context = context;
        this.button = button;
        this.action = action;
        // Set once: a disabled action stays at half opacity whatever its focus.
        button.setAlpha(action.isDisabled() ? 0.5f : 1f);
        // The listener only hears later changes, so the current focus is applied now; without this
        // a button already focused would keep its initial look.
        onFocusChange(button, button.hasFocus());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        button.setTypeface(hasFocus ? TypefaceFactory.getEcoSansReg(context) : TypefaceFactory.getEcoSansLight(context));
        // The red needs both focus and an enabled action.
        button.setBackgroundColor(ContextCompat.getColor(context,
                hasFocus && !action.isDisabled() ? R.color.red : R.color.default_background));
    }
}
