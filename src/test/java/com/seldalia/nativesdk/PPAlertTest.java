/*
 * Checks the dialogs of the PPAlert singleton against the host: their texts, button layout, dim
 * and button actions, and how they follow the host's pause, resume and recreation. latest() runs
 * the main looper before returning the newest dialog Robolectric recorded, so dialogs shown from
 * posted tasks are included.
 */
package com.seldalia.nativesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.seldalia.nativesdk.lib.PPAlert;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

public class PPAlertTest extends HostTest {

    private Dialog latest() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Throws ClassCastException if the view is not a TextView, which fails the test.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void alertDialogShowsItsTextsAndOkCloses() {
        // The plain alert hides the no button and labels yes with the alert_dialog_ok string.
        // Clicking yes closes it.
        PPAlert.getInstance().alertDialog(activity, "Title", "Message");
        Dialog dialog = latest();
        assertTrue(dialog.isShowing());
        assertEquals("Title", text(dialog, R.id.self_dialog_title));
        assertEquals("Message", text(dialog, R.id.self_dialog_message));
        assertEquals(View.GONE, dialog.findViewById(R.id.self_dialog_no).getVisibility());
        assertEquals(activity.getString(R.string.alert_dialog_ok), text(dialog, R.id.self_dialog_yes));
        dialog.findViewById(R.id.self_dialog_yes).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void provideTipsNamesSupportAndTheMessage() {
        // The tips message starts with the network error text, includes the support email and ends
        // with the given message on its own line.
        PPAlert.getInstance().provideTips(activity, "server down");
        Dialog dialog = latest();
        String message = text(dialog, R.id.self_dialog_message);
        assertEquals(activity.getString(R.string.error_tips_title), text(dialog, R.id.self_dialog_title));
        assertTrue(message.startsWith(activity.getString(R.string.pp_network_error)));
        assertTrue(message.contains(activity.getString(R.string.support_email)));
        assertTrue(message.endsWith("\nserver down"));
    }

    @Test
    public void simpleDialogRunsEachButtonAndFlips() {
        int[] clicks = new int[2];
        // With the flag true, the message is read as HTML, so the link shows only its text ("see
        // link"), and yes is the first child of its parent. Clicking yes runs its action and
        // closes the dialog.
        PPAlert.getInstance().simpleDialog(activity, "T", "see <a href=\"http://x\">link</a>", "Yes", "No", true,
                () -> clicks[0]++, () -> clicks[1]++);
        Dialog dialog = latest();
        assertEquals("see link", text(dialog, R.id.self_dialog_message));
        View yes = dialog.findViewById(R.id.self_dialog_yes);
        assertEquals(0, ((android.view.ViewGroup) yes.getParent()).indexOfChild(yes));
        yes.performClick();
        assertEquals(1, clicks[0]);
        assertFalse(dialog.isShowing());

        // With the flag false, the tags stay as written. A null yes action is accepted, and the no
        // button runs its action and closes the dialog.
        PPAlert.getInstance().simpleDialog(activity, "T", "<b>plain</b>", "Yes", "No", false, null, () -> clicks[1]++);
        dialog = latest();
        assertEquals("<b>plain</b>", text(dialog, R.id.self_dialog_message));
        dialog.findViewById(R.id.self_dialog_no).performClick();
        assertEquals(1, clicks[1]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shadeDialogClosesOnlyWhenAsked() {
        // This dialog dims its window by 0.6. With these arguments, yes leaves it open while no
        // closes it.
        PPAlert.getInstance().shadeDialog(activity, "T", "M", "Yes", "No", null, false, null, true);
        Dialog dialog = latest();
        assertEquals(0.6f, dialog.getWindow().getAttributes().dimAmount, 0.001f);
        dialog.findViewById(R.id.self_dialog_yes).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.self_dialog_no).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pauseHidesAndResumeShowsAgain() {
        PPAlert.getInstance().alertDialog(activity, "T", "M");
        Dialog dialog = latest();
        // Pausing the host hides a showing dialog, and resuming shows it again once the looper
        // runs. The final click closes it.
        controller.pause();
        assertFalse(dialog.isShowing());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.self_dialog_yes).performClick();
    }

    @Test
    public void dialogsOfARecreatedHostAreDropped() throws Exception {
        PPAlert.getInstance().alertDialog(activity, "T", "M");
        Dialog dialog = latest();
        // After recreation, the old host's dialog is no longer held in the private
        // mSimpleDialogList, which is read here by reflection.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Field list = PPAlert.class.getDeclaredField("mSimpleDialogList");
        list.setAccessible(true);
        assertFalse(((List<?>) list.get(PPAlert.getInstance())).contains(dialog));
    }
}
