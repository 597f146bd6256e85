// Stand-in for the Cast Companion Library MiniController: only its listener type is used; see README.
package com.google.android.libraries.cast.companionlibrary.widgets;

import android.content.Context;
import android.view.View;

public final class MiniController {

    private MiniController() {
    }

    public interface OnMiniControllerChangedListener {
        void onPlayPauseClicked(View v);

        void onTargetActivityInvoked(Context context);
    }
}
