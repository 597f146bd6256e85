/*
 * Sizes the pager to the height of the fragment on the current page and animates changes between
 * heights. Each measure pass asks the StatePagerRestAdapter for its selected fragment and measures
 * that fragment's view with unbounded height. It then either applies that height directly or
 * starts a 700 ms animation that steps the layout params height. The animating flag stops later
 * measure passes from starting another animation until the current one ends.
 */
package com.priraro.newton.mobile.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.priraro.newton.mobile.ui.adapter.StatePagerRestAdapter;

import uk.co.androidalliance.edgeeffectoverride.ViewPager;

/**
 * This {@link ViewPager} animates size changes
 */
public class SmartViewPager extends ViewPager {
	private static final String TAG = SmartViewPager.class.getSimpleName();

	/**
	 * Set when an animation starts and cleared in onAnimationEnd; while true, onMeasure skips the
	 * sizing logic and measures with the incoming specs.
	 */
	private boolean animating = false;


	public SmartViewPager(Context context) {
		super(context);
	}

	public SmartViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures once with the parent's specs first, so the pager has a measured size even if
		// the sizing below is skipped or throws.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		try {
			if (!animating && getAdapter() != null) {
				int newHeight = 0;

				// The cast assumes a StatePagerRestAdapter; any other adapter throws here, and the
				// catch below leaves the incoming specs in use.
				StatePagerRestAdapter adapter = ((StatePagerRestAdapter) getAdapter());
				View mChildView = adapter.findSelectedFragment().getView();
				if (mChildView != null) {
					// Calculate wanted height
					mChildView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					// An UNSPECIFIED height spec lets the child report its full content height,
					// which is then raised to at least getMinimumHeight().
					newHeight = mChildView.getMeasuredHeight();
					if (newHeight < getMinimumHeight()) {
						newHeight = getMinimumHeight();
					}
				} else {
					// Without a view to measure, newHeight stays 0, so the exact spec built below
					// is for height 0.
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}

				// Apply new height
				int destHeightSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);

				// If height is changed animate view resize
				if (getLayoutParams().height != 0 && heightMeasureSpec != destHeightSpec) {
					// Moves from the current layout params height to the measured one by
					// interpolated time; from 300 to 500 the delta is 200, so at 0.5 the height is
					// 300 + 100 = 400, and at 1 it is set to exactly 500.
					final int expandedHeight = newHeight;
					final int originalHeight = getLayoutParams().height;
					final int heightDelta = expandedHeight - originalHeight;
					Animation a = new Animation() {
						@Override
						protected void applyTransformation(float interpolatedTime, Transformation t) {
							if (interpolatedTime >= 1) {
								getLayoutParams().height = expandedHeight;
							} else {
								int stepHeight = (int) (heightDelta * interpolatedTime);
								getLayoutParams().height = originalHeight + stepHeight;
							}
							// Each frame's requestLayout causes a new measure pass, which the
							// animating flag turns into a plain parent measure.
							requestLayout();
						}

						@Override
						public boolean willChangeBounds() {
							return true;
						}
					};
					a.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							animating = true;
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							animating = false;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
					a.setDuration(700);
					startAnimation(a);
					// Set here as well as in onAnimationStart because that callback only runs once
					// drawing begins, and measure passes before then would otherwise start another
					// animation.
					animating = true;
				} else {
					// When the layout params height is 0 or the spec already matches, the computed
					// exact height goes straight to the final measure.
					heightMeasureSpec = destHeightSpec;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
