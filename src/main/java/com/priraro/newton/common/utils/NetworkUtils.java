/*
 * Answers connectivity questions from the active network, and checkConnectionNotify also tells the
 * user with a dialog when there is none.
 */
package com.priraro.newton.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

import com.priraro.newton.R;

/**
 * NetworkInfo and getActiveNetworkInfo are deprecated platform APIs.
 */
@SuppressWarnings("deprecation")
public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both give null, which the callers
        // treat as offline.
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedToMobile(Context context) {
        NetworkInfo info = activeNetwork(context);
        // True only for a connected cellular network; Wi-Fi or Ethernet give false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean checkConnectionNotify(Activity activity) {
        // With a null listener, OK only closes the dialog.
        return checkConnectionNotify(activity, null);
    }

    /**
     * True when online. Offline, it shows the connectivity dialog (its OK button calls the given
     * listener) and returns false.
     */
    public static boolean checkConnectionNotify(Activity activity, DialogInterface.OnClickListener listener) {
        if (isConnected(activity)) {
            return true;
        }
        // Each offline call builds and shows a new dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_connectivity_title)
                .setMessage(R.string.dialog_connectivity_message)
                .setPositiveButton(R.string.dialog_ok, listener)
                .show();
        return false;
    }
}
