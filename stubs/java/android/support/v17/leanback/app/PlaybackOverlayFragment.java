// Stand-in for leanback-v17 (23.x-24.x API): transparent overlay with its rows at the bottom, keys first to the glue; see README.
package android.support.v17.leanback.app;

import android.view.Gravity;
import android.view.InputEvent;
import android.view.KeyEvent;

public class PlaybackOverlayFragment extends DetailsFragment {

    public interface InputEventHandler {
        boolean handleInputEvent(InputEvent event);
    }

    private InputEventHandler mInputEventHandler;

    public PlaybackOverlayFragment() {
        mGravity = Gravity.BOTTOM;
    }

    public final void setInputEventHandler(InputEventHandler handler) {
        mInputEventHandler = handler;
    }

    @Override
    boolean onInterceptKeyEvent(KeyEvent event) {
        return mInputEventHandler != null && mInputEventHandler.handleInputEvent(event);
    }
}
