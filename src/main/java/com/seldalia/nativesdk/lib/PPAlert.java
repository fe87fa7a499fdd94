/*
 * Shows custom SelfDialog popups on a given activity and tracks the ones on screen, so they can be
 * hidden and shown again with the activity's lifecycle. Each show method checks that the activity
 * is live, then builds the dialog on the UI thread, shows it and adds it to mSimpleDialogList. The
 * dialog's button handlers remove it from that list again. onPause and onResume walk the shared
 * list, so the host is expected to forward its lifecycle calls to the single instance from
 * getInstance.
 */
package com.seldalia.nativesdk.lib;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.classes.SelfDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PPAlert {
    private static volatile PPAlert sPPAlert;
    /**
     * Dialogs currently tracked for pause and resume; entries are added and removed inside
     * UI-thread runnables and button handlers.
     */
    private final List<SelfDialog> mSimpleDialogList = new ArrayList<>();

    /**
     * Get the instance of PPAlert.
     *
     * @return PPAlert
     */
    public static PPAlert getInstance() {
        // Double-checked locking: the volatile field makes a fully constructed instance visible to
        // other threads, and the lock ensures only one is ever created.
        if (sPPAlert == null) {
            synchronized (PPAlert.class) {
                if (sPPAlert == null) {
                    sPPAlert = new PPAlert();
                }
            }
        }
        return sPPAlert;
    }

    /**
     * Show an alert dialog.
     *
     * @param activity Related activity.
     * @param title    Title of dialog.
     * @param message  Message of dialog.
     */
    public void alertDialog(@Nullable Activity activity,
                            @NonNull String title,
                            @NonNull String message) {
        if (!Util.isLive(activity)) {
            Util.log("alertDialog activity not living.");
            return;
        }

        // The dialog is built on the UI thread, so this method can be called from any thread, e.g.
        // from an HTTP callback.
        activity.runOnUiThread(() -> {
            SelfDialog selfDialog = new SelfDialog(activity);
            selfDialog.setTitle(title);
            selfDialog.setMessage(message);
            selfDialog.setYesOnclickListener(activity.getString(R.string.alert_dialog_ok), () -> {
                mSimpleDialogList.remove(selfDialog);
                selfDialog.dismiss();
            });
            selfDialog.setNoOnclickListener("gone", null);

            // Liveness is checked again because the activity can finish between posting and
            // running this runnable; a dialog that is not shown is never added to the list.
            if (Util.isLive(activity)) {
                selfDialog.show();
                mSimpleDialogList.add(selfDialog);
            }
        });
    }


    /**
     * Pop up an error dialog advising the user to contact support.
     *
     * @param activity Related activity.
     * @param message  Message of dialog.
     */
    public void provideTips(@NonNull Activity activity, @Nullable String message) {
        // A null message becomes an empty string, so the last line of the content is blank rather
        // than the text null.
        message = TextUtils.isEmpty(message) ? "" : message;
        String contact = String.format(activity.getString(R.string.pp_provide_msg),
                activity.getString(R.string.support_email));
        // Content layout: network error text, a blank line, the contact line ending in a colon,
        // the value from Util.codeLine, then the message on its own line.
        String content = String.format("%s\n\n%s:\n%s\n%s",
                activity.getString(R.string.pp_network_error),
                contact,
                Util.codeLine(PPAlert.class.getName(), 0),
                message);

        alertDialog(activity, activity.getString(R.string.error_tips_title), content);
    }


    public interface onButtonListener {
        void onClick();
    }


    /**
     * Popup a simple dialog with a flip button style and yes/no button.
     *
     * @param activity   Activity.
     * @param title      Title of dialog.
     * @param message    Content of dialog.
     * @param yesBtnText Text for yes button.
     * @param noBtnText  Text for no button.
     * @param flipBtn    Flip display style of button if it in "true".
     * @param yesBtnFunc The event for yes button.
     * @param noBtnFunc  The event for no button.
     */
    public void simpleDialog(Activity activity,
                             String title,
                             String message,
                             String yesBtnText,
                             String noBtnText,
                             boolean flipBtn,
                             onButtonListener yesBtnFunc,
                             onButtonListener noBtnFunc) {
        if (!Util.isLive(activity)) {
            Util.log("simpleDialog activity not living.");
            return;
        }

        activity.runOnUiThread(() -> {
            SelfDialog selfDialog = new SelfDialog(activity);

            if (flipBtn) {
                selfDialog.setFlipButton(true);
            }

            selfDialog.setTitle(title);
            // Only messages containing an anchor tag are parsed as HTML; all others are shown as
            // plain text, so other markup appears literally. message must not be null here.
            if (message.contains("<a href")) {
                // API 24 and later take an explicit parse mode; earlier versions use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    selfDialog.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    selfDialog.setMessage(Html.fromHtml(message));
                }
            } else {
                selfDialog.setMessage(message);
            }
            // The caller's handler runs before the dialog is untracked and dismissed.
            selfDialog.setYesOnclickListener(yesBtnText, () -> {
                if (yesBtnFunc != null) {
                    yesBtnFunc.onClick();
                }
                mSimpleDialogList.remove(selfDialog);
                selfDialog.dismiss();
            });
            selfDialog.setNoOnclickListener(noBtnText, () -> {
                if (noBtnFunc != null) {
                    noBtnFunc.onClick();
                }
                mSimpleDialogList.remove(selfDialog);
                selfDialog.dismiss();
            });

            if (Util.isLive(activity)) {
                selfDialog.show();
                mSimpleDialogList.add(selfDialog);
            }
        });
    }


    /**
     * Popup a simple dialog with a flip button style and yes/no button and a translucent shade.
     *
     * @param activity     Activity.
     * @param title        Title of dialog.
     * @param message      Content of dialog.
     * @param yesBtnText   Text for yes text.
     * @param noBtnText    Text for no text.
     * @param yesBtnFunc   The event for yes button.
     * @param yesBtnClose  The dialog will be closed if it in "true".
     * @param noBtnFunc    The event for no button.
     * @param noBtnClose   The dialog will be closed if it in "true".
     */
    public void shadeDialog(@NonNull Activity activity,
            @NonNull String title,
            @NonNull String message,
            @NonNull String yesBtnText,
            @NonNull String noBtnText,
            @Nullable onButtonListener yesBtnFunc,
            boolean yesBtnClose,
            @Nullable onButtonListener noBtnFunc,
            boolean noBtnClose)
    {
        if (!Util.isLive(activity)) {
            Util.log("simpleDialog activity not living.");
            return;
        }

        activity.runOnUiThread(() -> {
            SelfDialog selfDialog = new SelfDialog(activity, 0.6f);

            selfDialog.setTitle(title);
            if (message.contains("<a href")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    selfDialog.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    selfDialog.setMessage(Html.fromHtml(message));
                }
            } else {
                selfDialog.setMessage(message);
            }
            // Unlike simpleDialog, the dialog is untracked on every click but dismissed only when
            // yesBtnClose is true, so a dialog left open is no longer hidden by onPause.
            selfDialog.setYesOnclickListener(yesBtnText, () -> {
                if (yesBtnFunc != null) {
                    yesBtnFunc.onClick();
                }
                mSimpleDialogList.remove(selfDialog);
                if (yesBtnClose) {
                    selfDialog.dismiss();
                }
            });
            // Same pattern for the no button, governed by noBtnClose.
            selfDialog.setNoOnclickListener(noBtnText, () -> {
                if (noBtnFunc != null) {
                    noBtnFunc.onClick();
                }
                mSimpleDialogList.remove(selfDialog);
                if (noBtnClose) {
                    selfDialog.dismiss();
                }
            });

            if (Util.isLive(activity)) {
                selfDialog.show();
                mSimpleDialogList.add(selfDialog);
            }
        });
    }


    public void onPause() {
        if (mSimpleDialogList.size() == 0) {
            return;
        }

        // Dialogs are hidden, not dismissed, so they stay in the list and onResume can show them
        // again.
        for (SelfDialog dialog : mSimpleDialogList) {
            if (dialog != null) {
                dialog.hide();
            }
        }
    }


    public void onResume() {
        if (mSimpleDialogList.size() == 0) {
            return;
        }
        // Showing is posted to the main thread, and each dialog is re-shown only if its own
        // activity is still live; dialogs of a finished activity are dropped from the list.
        Util.getMainHandler().post(() -> {
            Iterator<SelfDialog> iterator = mSimpleDialogList.iterator();
            while (iterator.hasNext()) {
                SelfDialog dialog = iterator.next();
                if (dialog != null && Util.isLive(dialog.getActivity())) {
                    dialog.show();
                } else {
                    iterator.remove();
                }
            }
        });
    }
}
