/*
 * The SDK's own dialog: a title, a message and yes and no buttons, each button with its text and
 * click listener. A no text of "gone" hides the no button; a flipped dialog puts yes first.
 */
package com.seldalia.nativesdk.classes;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.seldalia.nativesdk.R;

public class SelfDialog extends Dialog {
    private final Activity mActivity;
    private final TextView mTitle;
    private final TextView mMessage;
    private final Button mYes;
    private final Button mNo;

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

    public SelfDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        // getOwnerActivity then returns the same activity that getActivity does.
        setOwnerActivity(activity);
        // A window feature must be requested before setContentView adds the content. The layout
        // must hold the four ids read below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.self_dialog);
        // Neither the back key nor an outside tap closes it. The buttons don't close it either
        // unless their listener calls dismiss.
        setCancelable(false);
        mTitle = findViewById(R.id.self_dialog_title);
        mMessage = findViewById(R.id.self_dialog_message);
        mYes = findViewById(R.id.self_dialog_yes);
        mNo = findViewById(R.id.self_dialog_no);
    }

    /**
     * Dims what lies behind the dialog by the given amount, 0 to 1.
     */
    public SelfDialog(Activity activity, float dimAmount) {
        this(activity);
        Window window = getWindow();
        if (window != null) {
            window.setDimAmount(dimAmount);
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setMessage(CharSequence message) {
        mMessage.setText(message);
    }

    public void setYesOnclickListener(String text, onYesOnclickListener listener) {
        // A null listener clears the click handler, but the button stays visible with its text.
        setButton(mYes, text, listener == null ? null : v -> listener.onYesClick());
    }

    public void setNoOnclickListener(String text, onNoOnclickListener listener) {
        setButton(mNo, text, listener == null ? null : v -> listener.onNoClick());
    }

    private void setButton(Button button, String text, View.OnClickListener listener) {
        // Visibility is reset on every call, so setNoOnclickListener("gone", ...) followed by
        // setNoOnclickListener("Cancel", ...) shows the button again.
        button.setVisibility("gone".equals(text) ? View.GONE : View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(listener);
    }

    public void setFlipButton(boolean flip) {
        // Every child of the yes button's row is replaced, so any other view in that row is
        // dropped. The no button must share that row. With false the order is no then yes; with
        // true it is yes then no.
        ViewGroup row = (ViewGroup) mYes.getParent();
        row.removeAllViews();
        row.addView(flip ? mYes : mNo);
        row.addView(flip ? mNo : mYes);
    }
}
