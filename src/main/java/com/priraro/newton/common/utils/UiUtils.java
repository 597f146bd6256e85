/*
 * Stateless helpers for screen metrics and drawables, plus a process-wide id counter. The size
 * helpers read from the window manager, the platform's dimension resources and the current theme.
 * Each returns 0 when the value can't be resolved. scaleImage returns a new drawable wrapping a
 * scaled bitmap and does not modify the drawable passed in.
 */
package com.priraro.newton.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.WindowManager;

import java.util.concurrent.atomic.AtomicInteger;

public class UiUtils {

    /**
     * Starts at 1000, so the first id handed out is 1001; incrementAndGet keeps ids distinct
     * across threads until the int wraps.
     */
    private static final AtomicInteger ID = new AtomicInteger(1000);

    /**
     * A new id on every call (notification ids, request codes).
     */
    public static int getID() {
        return ID.incrementAndGet();
    }

    public static Point getDisplaySize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    public static int getNavigationBarHeight(Resources resources) {
        return systemDimension(resources, "navigation_bar_height");
    }

    public static int getNavigationBarWidth(Resources resources) {
        return systemDimension(resources, "navigation_bar_width");
    }

    private static int systemDimension(Resources resources, String name) {
        // Looks up the platform's own dimen resource by name; getIdentifier returns 0 when no such
        // resource exists, and then 0 px is returned instead of failing.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int getActionBarSize(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            // actionBarSize is a complex dimension such as 56dp, converted with the display
            // metrics; at density 3 that gives 168 px.
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * Scales a bitmap drawable by the given factor; other drawables, or a factor of 0 or less,
     * are returned as they are.
     */
    public static Drawable scaleImage(Resources resources, Drawable image, float scaleFactor) {
        if (!(image instanceof BitmapDrawable) || scaleFactor <= 0) {
            return image;
        }
        Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
        // Each side is rounded and kept at least 1 px, because createScaledBitmap rejects zero
        // sizes: a 100x3 bitmap at factor 0.1 becomes 10x1 rather than 10x0.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scaleFactor));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scaleFactor));
        return new BitmapDrawable(resources, Bitmap.createScaledBitmap(bitmap, width, height, true));
    }
}
