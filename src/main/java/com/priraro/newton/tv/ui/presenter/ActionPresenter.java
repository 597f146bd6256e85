/*
 * Picks one of two presenters for each ActionButton item and draws the action as a Button inside
 * an inflated leanback action layout. getPresenter sends items with a non-empty second label to
 * the two-line presenter and all others to the one-line presenter. Both presenters create
 * ActionViewHolder instances that keep the bound action, the button and the parent's layout
 * direction. The two-line presenter sets padding and icon placement and then joins the labels. The
 * one-line presenter sets a typeface and attaches a focus listener. Each presenter exists once per
 * selector and is reused for every item.
 */
package com.priraro.newton.tv.ui.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.PresenterSelector;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.priraro.newton.R;
import com.priraro.newton.common.utils.TypefaceFactory;
import com.priraro.newton.tv.ui.presenter.listener.ButtonFocusListener;
import com.priraro.newton.tv.ui.presenter.module.ActionButton;

@SuppressLint("NewApi")
public class ActionPresenter extends PresenterSelector {

    private static final String TAG = ActionPresenter.class.getSimpleName();
    private final Presenter oneLinePresenter = new OneLineActionPresenter();
    private final Presenter twoLinePresenter = new TwoLineActionPresenter();
    /**
     * getPresenters must list every presenter that getPresenter can return, so the array holds the
     * same two instances and not new ones.
     */
    private final Presenter[] presenters = new Presenter[]{
            oneLinePresenter,
            twoLinePresenter
    };

    /**
     * Returns the {@link Presenter} for the given action.
     */
    @Override
    public Presenter getPresenter(Object item) {
        // Any item that is not an ActionButton throws ClassCastException here.
        ActionButton action = (ActionButton) item;
        // A null or empty second label, such as "", picks the one-line presenter, which shows only
        // label1. A value such as "HD" picks the two-line presenter.
        boolean twoLines = !TextUtils.isEmpty(action.getLabel2());
        return twoLines ? twoLinePresenter : oneLinePresenter;
    }

    /**
     * Returns all Presenters.
     */
    @Override
    public Presenter[] getPresenters() {
        return presenters;
    }

    /**
     * Shows an optional icon on the start side and up to two labels on a single button.
     */
    private class TwoLineActionPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lb_action_2_lines, parent, false);
            // The direction is captured once, at creation. A recycled holder keeps that value even
            // if the parent's direction changes later.
            return new ActionViewHolder(view, parent.getLayoutDirection());
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            ActionButton action = (ActionButton) item;
            ActionViewHolder vh = (ActionViewHolder) viewHolder;
            Drawable icon = action.getIcon();
            vh.action = action;
            // Actions with an icon use separate start and end padding dimensions. Actions without
            // one get the same horizontal padding on both sides.
            if (icon != null) {
                int paddingStart = vh.view.getResources()
                        .getDimensionPixelSize(R.dimen.lb_action_with_icon_padding_start);
                int paddingEnd = vh.view.getResources()
                        .getDimensionPixelSize(R.dimen.lb_action_with_icon_padding_end);
                // Relative padding lets the framework swap start and end under right-to-left
                // layout.
                vh.view.setPaddingRelative(paddingStart, 0, paddingEnd, 0);
            } else {
                int padding = vh.view.getResources()
                        .getDimensionPixelSize(R.dimen.lb_action_padding_horizontal);
                vh.view.setPaddingRelative(padding, 0, padding, 0);
            }

            // Compound drawables are given here as left and right, not start and end, so the icon
            // is moved to the right by hand for right-to-left layout. A null icon clears both
            // sides.
            if (vh.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                vh.button.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            } else {
                vh.button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }

            CharSequence label1 = action.getLabel1();
            CharSequence label2 = action.getLabel2();
            // "Play" with "" gives "Play", and "" with "Trailer" gives "Trailer". "Play" with
            // "Trailer" gives "Play\nTrailer". If both labels are empty, the empty label2 is set.
            if (TextUtils.isEmpty(label1)) {
                vh.button.setText(label2);
            } else if (TextUtils.isEmpty(label2)) {
                vh.button.setText(label1);
            } else {
                // String concatenation calls toString on both labels, so any styling spans they
                // carry are lost.
                vh.button.setText(label1 + "\n" + label2);
            }
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            ActionViewHolder vh = (ActionViewHolder) viewHolder;
            // Unbind clears the icon and padding so the recycled holder starts from a blank state.
            // Bind sets both again.
            vh.button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            vh.view.setPadding(0, 0, 0, 0);
            vh.action = null;
        }

    }

    /**
     * Shows only label1 and gives each bound button a new focus listener. Both fields are
     * overwritten by each create and bind call.
     */
    class OneLineActionPresenter extends Presenter {
        private ActionViewHolder viewHolder;
        private Context context;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            // The listener created in onBindViewHolder uses this stored context, so it always
            // comes from the most recently created view.
            context = parent.getContext();
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lb_action_1_line, parent, false);
            ((TextView) view).setTypeface(TypefaceFactory.getEcoSansLight(view.getContext()));
            return new ActionViewHolder(view, parent.getLayoutDirection());
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            ActionButton action = (ActionButton) item;
            this.viewHolder = (ActionViewHolder) viewHolder;
            this.viewHolder.action = action;
            this.viewHolder.button.setText(action.getLabel1());
            // A new listener is made on every bind and replaces whatever listener the recycled
            // button had.
            this.viewHolder.button.setOnFocusChangeListener(new ButtonFocusListener(context, this.viewHolder.button, action));
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            ((ActionViewHolder) viewHolder).action = null;
        }
    }

    /**
     * Shared by both presenters. Both layouts must contain a view with the id lb_action_button, or
     * button is null and binding fails with a NullPointerException.
     */
    static class ActionViewHolder extends Presenter.ViewHolder {

        ActionButton action;
        Button button;
        int layoutDirection;

        public ActionViewHolder(View view, int layoutDirection) {
            super(view);
            button = (Button) view.findViewById(R.id.lb_action_button);
            this.layoutDirection = layoutDirection;
        }
    }

}
