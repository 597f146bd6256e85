/*
 * Shows and hides a one-time cast guide overlay that the activity layout already contains, and
 * records in Prefs when the user has dismissed it. The constructors look up the guide image and
 * container by id, so the activity's views must already exist; a missing container makes show and
 * hide do nothing and isShown return false. updateForCast shows the overlay only while connected
 * and before the guide is completed. Touching the shown overlay dismisses it and stores completion
 * under a fixed key, so later calls keep it hidden.
 */
package com.priraro.newton.mobile.ui.guidestep;

import android.app.Activity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priraro.newton.R;
import com.priraro.newton.common.utils.Prefs;

public class GuideStep {

    private static final String TAG = GuideStep.class.getSimpleName();

    private Activity activity;

    private RelativeLayout container;

    public GuideStep(int bitmapId, Activity activity) {
        this.activity = activity;
        ImageView imageView = (ImageView) activity.findViewById(R.id.guideStepView);
        if (imageView != null) {
            imageView.setBackgroundResource(bitmapId);
        }
        container = (RelativeLayout) activity.findViewById(R.id.guideStepContainer);
    }

    public GuideStep(int bitmapId, Activity activity, int externalOffset) {
        this(bitmapId, activity);
        setArrowOffset(externalOffset);
    }

    private void setArrowOffset(int externalOffset) {
        ImageView arrowImage =(ImageView) activity.findViewById(R.id.guideArrow);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrowImage.getLayoutParams();
        // Converts the offset from dp to pixels for the current screen; for example, 16 on a
        // screen with density 2.0 becomes a 32px right margin.
        float offInDip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, externalOffset, activity.getResources().getDisplayMetrics());
        params.rightMargin = (int) offInDip;
        arrowImage.setLayoutParams(params);

        arrowImage.requestLayout();
    }

    public void updateForCast(boolean connected) {
        if (connected && !this.isGuideComplete()) {
            show();
        } else {
            hide();
        }
    }

    public void show() {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
            attachTouchDismiss();
        }
    }

    public void hide() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    public void dismiss() {
        hide();
        // isGuideComplete reads the same key, so after this updateForCast keeps the guide hidden.
        Prefs.get().guideComplete("chromecast_guidestep", true);
    }

    private void attachTouchDismiss() {
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                GuideStep.this.dismiss();
                ((ViewGroup) v).onInterceptTouchEvent(event);
                // Returning true consumes the touch, so the listener claims the event.
                return true;
            }
        });
    }

    public void setTouchListener(View.OnTouchListener l) {
        // Replaces the dismiss-on-touch listener that show attaches; a later show attaches that
        // listener again.
        container.setOnTouchListener(l);
    }

    public boolean isShown() {
        // True only when the container and all its ancestors are visible, as View.isShown checks.
        return container != null && container.isShown();
    }

    public boolean isGuideComplete() {
        return Prefs.get().isGuideComplete("chromecast_guidestep");
    }
}
