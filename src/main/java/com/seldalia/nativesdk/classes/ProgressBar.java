/*
 * One modal spinner at a time over an activity: start shows it, end takes it away. Both may be
 * called from any thread.
 */
package com.seldalia.nativesdk.classes;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.seldalia.nativesdk.lib.Util;

public class ProgressBar {
    /**
     * The dialog now shown, or null. It is read and written only on the main thread, since start's
     * body runs through runOnUiThread and end posts dismiss to the main handler.
     */
    private static Dialog sDialog;

    public static void start(Activity activity) {
        if (!Util.isLive(activity)) {
            return;
        }
        activity.runOnUiThread(() -> {
            // Dismissing first means a second start replaces the spinner instead of stacking a
            // second one.
            dismiss();
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(new android.widget.ProgressBar(activity));
            // The back key doesn't close it; only end does.
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // Checked again because the activity may have finished between the post and this run,
            // and showing a window for a finished activity fails.
            if (Util.isLive(activity)) {
                dialog.show();
                sDialog = dialog;
            }
        });
    }

    public static void end() {
        Util.getMainHandler().post(ProgressBar::dismiss);
    }

    private static void dismiss() {
        if (sDialog != null) {
            if (sDialog.isShowing() && Util.isLive(sDialog.getOwnerActivity())) {
                sDialog.dismiss();
            }
            // Cleared even when nothing was dismissed, so no later call holds a stale dialog.
            sDialog = null;
        }
    }
}
