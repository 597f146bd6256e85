package com.priraro.newton.common.utils.permissions;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class Perm {

    private static final String TAG = Perm.class.getSimpleName();

    public static final String[] EXTERNAL_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * True from Marshmallow on, the first release where permissions are granted at runtime and
     * must be asked for.
     */
    public static boolean requireToAsk() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Checks whether all the given permissions are granted.
     *
     * @param activity   The activity of the application for permissions to be checked.
     * @param permission The permissions to check.
     * @return Whether the permissions are already granted or not.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isGranted(Activity activity, String... permission) {

        // Returns false as soon as one permission is missing; an empty list counts as all granted.
        boolean allGranted = false;
        for (String aPermission : permission) {
            if (activity.checkSelfPermission(aPermission)
                    != PackageManager.PERMISSION_GRANTED)
                return allGranted;
        }

        allGranted = true;
        return allGranted;
    }

    /**
     * Request the permissions.
     *
     * @param activity    The activity of the application for permissions to be checked.
     * @param permissions The permissions to be requested.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissions(Activity activity, String... permissions) {

        // The request code 200 is what the activity sees in its permission result callback.
        activity.requestPermissions(permissions, 200);
    }
}
