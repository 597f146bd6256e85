/*
 * Each of the three Animation.AnimationListener callbacks does nothing here, so an anonymous
 * subclass can override one, such as onAnimationEnd, and inherit empty bodies for the rest.
 */
package com.priraro.newton.tv.ui.presenter.listener;

import android.view.animation.Animation;

/**
 * Empty listener; subclasses override only what they need.
 */
public class AnimationListenerImpl implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
