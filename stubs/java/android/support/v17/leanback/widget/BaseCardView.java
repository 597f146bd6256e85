// Stand-in for leanback-v17 (23.x-24.x API): a focusable card that is selected while it has focus; see README.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

public class BaseCardView extends FrameLayout {

    public static final int CARD_TYPE_MAIN_ONLY = 0;
    public static final int CARD_TYPE_INFO_OVER = 1;
    public static final int CARD_TYPE_INFO_UNDER = 2;
    public static final int CARD_TYPE_INFO_UNDER_WITH_EXTRA = 3;

    private int mCardType = CARD_TYPE_MAIN_ONLY;

    public BaseCardView(Context context) {
        super(context);
        setFocusable(true);
    }

    public void setCardType(int type) {
        // The type is only stored here, whereas leanback's card also lays out its info region by
        // this type.
        mCardType = type;
    }

    public int getCardType() {
        return mCardType;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        setSelected(gainFocus);
    }
}
