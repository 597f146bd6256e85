/*
 * Callback through which a caller asks its host to show an alert dialog.
 */
package com.priraro.newton.common.api;

public interface AlertCallback {
    void showAlertDialog();

}
