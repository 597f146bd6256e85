package com.priraro.newton.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.priraro.newton.R;

public class DialogUtil {

    /**
     * Warning before using mobile data, with a "never ask again" checkbox that turns the warning
     * off at once; the cancel listener, called for Cancel, back or a tap outside, may restore the
     * setting. The caller shows the dialog.
     */
    public static Dialog getCellularWarning(Context context, DialogInterface.OnClickListener okListener,
                                            DialogInterface.OnClickListener cancelListener) {
        View checkBoxView = View.inflate(context, R.layout.dialog_checkbox, null);
        CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
        checkBox.setText(R.string.dialog_never_ask_again);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved the moment the box changes, before OK or Cancel. Unticking turns the
                // warning back on.
                Prefs.get().setShowCellularDataDialog(!isChecked);
            }
        });
        return new AlertDialog.Builder(context)
                .setTitle(R.string.warning)
                .setMessage(R.string.dialog_warning_cell_data)
                .setView(checkBoxView)
                .setPositiveButton(R.string.dialog_ok, okListener)
                .setNegativeButton(R.string.cancel, cancelListener)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back and a tap outside reach the same listener as Cancel, with
                        // BUTTON_NEGATIVE. cancelListener must therefore not be null.
                        cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                })
                .create();
    }

    /**
     * Shown when a stream does not start; OK closes the player.
     */
    public static Dialog getStreamErrorDialog(final Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.warning)
                .setMessage(R.string.dialog_stream_error_message)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .create();
        // Back and a tap outside cannot close it. Only OK does, and OK finishes the activity.
        dialog.setCancelable(false);
        return dialog;
    }
}
