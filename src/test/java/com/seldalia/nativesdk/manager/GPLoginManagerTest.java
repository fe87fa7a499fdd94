/*
 * Drives GPLoginManager through its result paths, recording login-callback codes in callbacks and
 * event codes in events. Sign-in statuses in a result intent must show matching toasts and events,
 * then reach the callback on the next convertUnionUser. A backend error must raise 68002 and a
 * stopped backend 68001. A login screen that never answers must time out with callback code 15.
 */
package com.seldalia.nativesdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.seldalia.nativesdk.HostTest;
import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.classes.dataclass.UserData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

public class GPLoginManagerTest extends HostTest {

    private final List<Integer> callbacks = new ArrayList<>();
    private final List<Integer> events = new ArrayList<>();

    /**
     * Each call builds a new manager whose callback and event listener append only the code. JUnit
     * makes a new test instance per test method, so both lists start empty in every test.
     */
    private GPLoginManager manager() {
        GPLoginManager manager = new GPLoginManager(activity, "", (code, name, user) -> callbacks.add(code));
        manager.registerLoginManagerEvent((event, code) -> events.add(code));
        return manager;
    }

    @Test
    public void signInStatusCodesAreReportedWithTheirTexts() {
        // Pairs each status with the toast the test expects: 12501, 12500 and 10 map to their own
        // strings, and 7 is shown as "Login fail, Code is: " followed by the number.
        int[] statuses = {12501, 12500, 10, 7};
        String[] toasts = {activity.getString(R.string.login_user_cancel), activity.getString(R.string.login_install_gp),
                activity.getString(R.string.login_sign_error), "Login fail, Code is: 7"};
        for (int i = 0; i < statuses.length; i++) {
            GPLoginManager manager = manager();
            // With only a status extra, handleActivityResult must give null. Idling the main
            // looper runs any work posted to the main thread before the toast and the event are
            // read.
            assertNull(manager.handleActivityResult(GPLoginManager.REQUEST_CODE, Activity.RESULT_OK,
                    new Intent().putExtra("status", statuses[i])));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(statuses[i], (int) events.get(events.size() - 1));
            // convertUnionUser(null) must then pass the same status to the login callback, so the
            // status has to be kept by the manager until this call.
            manager.convertUnionUser(null);
            assertEquals(statuses[i], (int) callbacks.get(callbacks.size() - 1));
        }
    }

    @Test
    public void accountWithoutIdOrOtherRequestGivesNoUser() {
        GPLoginManager manager = manager();
        // An empty id, or any request code other than REQUEST_CODE, must give null and raise no
        // event.
        assertNull(manager.handleActivityResult(GPLoginManager.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("id", "")));
        assertNull(manager.handleActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("id", "g")));
        assertTrue(events.isEmpty());
    }

    @Test
    public void backendErrorShowsItsMessage() throws InterruptedException {
        // An empty id makes the backend answer code 1001 with "id is required". That must give
        // event 68002, no callback, and a dialog whose message ends with a newline and that text.
        manager().convertUnionUser(new UserData("", "Ann", "", GPLoginManager.LOGIN_TYPE));
        await(() -> !events.isEmpty());
        assertEquals(68002, (int) events.get(0));
        assertTrue(callbacks.isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.self_dialog_message)).getText().toString()
                .endsWith("\nid is required"));
    }

    @Test
    public void networkFailureRaisesItsEvent() throws Exception {
        // With the backend stopped, the request fails at the network level. startBackend runs in
        // finally so that later tests reach the backend even if a check here fails.
        BackendServer.stop();
        try {
            manager().convertUnionUser(new UserData("g", "Ann", "", GPLoginManager.LOGIN_TYPE));
            await(() -> !events.isEmpty());
            assertEquals(68001, (int) events.get(0));
        } finally {
            startBackend();
        }
    }

    @Test
    public void timeoutEndsAScreenThatNeverAnswers() {
        manager().startLogin();
        // startLogin must open a screen for result. Moving the main looper 32 seconds ahead with
        // no answer must end the login with callback code 15.
        assertTrue(shadowOf(activity).getNextStartedActivityForResult() != null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(32));
        assertEquals(15, (int) callbacks.get(0));
    }
}
