/*
 * Loads named fonts from the app's assets and memoizes each one in a static map, so each font file
 * is read at most once per process while loading succeeds. The public getters only choose a file
 * name. All of them go through one synchronized lookup, so threads never touch the map at the same
 * time.
 */
package com.priraro.newton.common.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * The app fonts, loaded once each from assets/fonts/&lt;name&gt;.ttf.
 */
public class TypefaceFactory {

    private static final String TAG = TypefaceFactory.class.getSimpleName();
    private static final Map<String, Typeface> CACHE = new HashMap<>();

    public static Typeface getEcoSansLight(Context context) {
        return get(context, "EcoSans-Light");
    }

    public static Typeface getEcoSansReg(Context context) {
        return get(context, "EcoSans-Regular");
    }

    public static Typeface getEcoSansMed(Context context) {
        return get(context, "EcoSans-Medium");
    }

    public static Typeface getEcoSansLightIta(Context context) {
        return get(context, "EcoSans-LightItalic");
    }

    public static Typeface getEcoMiloSerifReg(Context context) {
        return get(context, "EcoMiloSerif-Regular");
    }

    /**
     * On a load failure the default typeface is returned and nothing is cached, so a later call
     * tries the asset again.
     */
    private static synchronized Typeface get(Context context, String name) {
        Typeface typeface = CACHE.get(name);
        if (typeface == null) {
            try {
                // The name EcoSans-Light gives the asset path fonts/EcoSans-Light.ttf.
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
            } catch (RuntimeException e) {
                LogUtils.LOGE(TAG, "Font not found: " + name);
                return Typeface.DEFAULT;
            }
            CACHE.put(name, typeface);
        }
        return typeface;
    }
}
