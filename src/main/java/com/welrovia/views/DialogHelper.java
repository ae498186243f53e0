package com.welrovia.views;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.welrovia.utils.Callback;

/**
 * Message dialogs shown by the screens.
 */
public class DialogHelper {

    public static void showAlert(Context context, String title, String message) {
        // With no callback, OK only closes the dialog.
        showAlert(context, title, message, null);
    }

    /** Shows the message with an OK button; the callback, if any, runs when OK is pressed. */
    public static void showAlert(Context context, String title, String message, final Callback callback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The shorter overload passes null.
                        if (callback != null) {
                            callback.run();
                        }
                    }
                })
                .show();
    }
}
