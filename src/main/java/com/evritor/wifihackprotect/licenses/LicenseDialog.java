package com.evritor.wifihackprotect.licenses;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows a message in a dialog with OK and Cancel buttons.
 */
public class LicenseDialog {

    /**
     * @param okListener runs on OK; null only closes the dialog, as Cancel does.
     */
    public static void showMessageOKCancel(String message, Context context, DialogInterface.OnClickListener okListener) {
        // Both buttons close the dialog after their listener runs.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
}
