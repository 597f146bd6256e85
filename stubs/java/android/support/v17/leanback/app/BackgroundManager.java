// Stand-in for leanback-v17 (23.x-24.x API): an activity's background shown as its window background; see README.
package android.support.v17.leanback.app;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;

import java.util.WeakHashMap;

public final class BackgroundManager {

    private static final WeakHashMap<Activity, BackgroundManager> INSTANCES = new WeakHashMap<>();

    private final Resources mResources;
    private Window mWindow;
    private Drawable mDrawable;

    private BackgroundManager(Activity activity) {
        mResources = activity.getResources();
    }

    /** One manager per activity. */
    public static BackgroundManager getInstance(Activity activity) {
        BackgroundManager manager = INSTANCES.get(activity);
        if (manager == null) {
            manager = new BackgroundManager(activity);
            INSTANCES.put(activity, manager);
        }
        return manager;
    }

    /**
     * A second attach here just switches to the new window, where leanback throws
     * IllegalStateException once attached.
     */
    public void attach(Window window) {
        mWindow = window;
        if (mDrawable != null) {
            window.setBackgroundDrawable(mDrawable);
        }
    }

    public void setDrawable(Drawable drawable) {
        // The new background shows at once, without the crossfade leanback plays between
        // backgrounds.
        mDrawable = drawable;
        if (mWindow != null) {
            mWindow.setBackgroundDrawable(drawable);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        setDrawable(bitmap == null ? null : new BitmapDrawable(mResources, bitmap));
    }
}
