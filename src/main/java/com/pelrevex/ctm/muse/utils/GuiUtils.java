/*
 * Shows a modal alert with a title, a message and an OK button. The null listener means OK just
 * dismisses it. The activity passed in must still be showing.
 */
package com.pelrevex.ctm.muse.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.pelrevex.ctm.muse.R;

public class GuiUtils {

    public static void showMessage(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(activity.getResources().getString(R.string.ok), null)
                .show();
    }
}
