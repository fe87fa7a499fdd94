/*
 * Runs the login flows of NativeManager through the host. Each login starts an activity for
 * result, the test answers it with a result code and extras, and the backend exchanges the login's
 * user for its own union user. finished() stores the last code and user in one-element arrays.
 * googleLogin() is reused by the tests that need an earlier account.
 */
package com.seldalia.nativesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.seldalia.nativesdk.classes.dataclass.UserData;
import com.seldalia.nativesdk.manager.SeldaLiaManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

public class LoginTest extends HostTest {

    /**
     * A value of -1 means no answer yet, which lets await tell when a callback arrived. Tests that
     * wait a second time reset it first.
     */
    private final int[] code = {-1};
    private final UserData[] user = new UserData[1];

    private void finished(int resultCode, UserData userData) {
        code[0] = resultCode;
        user[0] = userData;
    }

    /**
     * Feeds the result to the request the login started, then waits for the backend round trip. If
     * no activity was started for result, request is null and the test fails with a
     * NullPointerException.
     */
    private void answer(int resultCode, Intent data) throws InterruptedException {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        await(() -> code[0] != -1);
    }

    private void googleLogin() throws InterruptedException {
        code[0] = -1;
        NativeManager.startLogin(this::finished);
        answer(Activity.RESULT_OK, new Intent().putExtra("id", "g-1").putExtra("name", "Ann")
                .putExtra("photo", "http://localhost/a.png"));
    }

    @Test
    public void googleLoginEndsWithTheBackendUser() throws InterruptedException {
        // The returned user comes from the backend. Its name and avatar are taken from the login,
        // but its id is a 64-character union id, while getUid keeps the login's own id "g-1".
        googleLogin();
        assertEquals(0, code[0]);
        assertEquals("Ann", user[0].name);
        assertEquals("http://localhost/a.png", user[0].avatar);
        assertEquals(64, user[0].id.length());
        assertEquals("g-1", NativeManager.getUid());
        assertEquals(user[0].id, NativeManager.getUnionUid());
    }

    @Test
    public void cancelledGoogleLoginFails() throws InterruptedException {
        // Cancelling answers code 12501 together with a user whose id is empty, not a null user.
        NativeManager.startLogin(this::finished);
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(12501, code[0]);
        assertEquals("", user[0].id);
    }

    @Test
    public void userLoginNeedsAnEarlierAccount() throws InterruptedException {
        // With no earlier account, userLogin answers NO_ACCOUNT at once, without waiting.
        NativeManager.userLogin(this::finished);
        assertEquals(SeldaLiaManager.NO_ACCOUNT, code[0]);

        googleLogin();
        String unionUid = user[0].id;
        code[0] = -1;
        // After a login, userLogin gets the same union id from the backend without starting
        // another login activity.
        NativeManager.userLogin(this::finished);
        await(() -> code[0] != -1);
        assertEquals(0, code[0]);
        assertEquals(unionUid, user[0].id);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void guestLoginUsesTheDeviceAndFailsWithoutNetwork() throws Exception {
        // Guest login uses the device id as the uid and "Guest" as the name.
        NativeManager.guestLogin(this::finished);
        await(() -> code[0] != -1);
        assertEquals(0, code[0]);
        assertEquals("Guest", user[0].name);
        assertEquals(NativeManager.getDeviceId(), NativeManager.getUid());

        // With the backend stopped, the request fails and the user id is empty. The finally block
        // restarts the backend so later tests still reach it.
        BackendServer.stop();
        try {
            code[0] = -1;
            NativeManager.guestLogin(this::finished);
            await(() -> code[0] != -1);
            assertNotEquals(0, code[0]);
            assertEquals("", user[0].id);
        } finally {
            startBackend();
        }
    }

    @Test
    public void facebookLoginFriendsAndLogout() throws InterruptedException {
        NativeManager.facebookLogin(this::finished);
        // The friend list arrives as a JSON text extra, and getFacebookFriends later answers it
        // exactly as given.
        answer(Activity.RESULT_OK, new Intent().putExtra("id", "f-1")
                .putExtra("name", "Bob").putExtra("friends", "[{\"id\":\"f-2\"}]"));
        assertEquals(0, code[0]);
        assertEquals("Bob", user[0].name);
        assertEquals("f-1", NativeManager.getUid());

        String[] friends = new String[1];
        NativeManager.getFacebookFriends((c, result) -> friends[0] = c + result);
        await(() -> friends[0] != null);
        assertEquals("0[{\"id\":\"f-2\"}]", friends[0]);

        int[] loggedOut = {-1};
        // Logout answers 0 at once. Afterwards the friend list answers REQUEST_FAIL with an empty
        // array.
        NativeManager.facebookLogout(c -> loggedOut[0] = c);
        assertEquals(0, loggedOut[0]);
        friends[0] = null;
        NativeManager.getFacebookFriends((c, result) -> friends[0] = c + result);
        await(() -> friends[0] != null);
        assertEquals(SeldaLiaManager.REQUEST_FAIL + "[]", friends[0]);
    }

    @Test
    public void cancelledFacebookLoginFails() throws InterruptedException {
        NativeManager.facebookLogin(this::finished);
        answer(Activity.RESULT_CANCELED, null);
        // A cancelled login here answers FACEBOOK_CANCEL.
        assertEquals(SeldaLiaManager.FACEBOOK_CANCEL, code[0]);
    }

    @Test
    public void checkVersionOffersTheNewerVersion() throws InterruptedException {
        // The backend's version code is set before each check. A code equal to the app's own shows
        // no dialog, while one higher shows the update dialog, whose yes button opens the store
        // page for this package.
        long current = Long.parseLong(NativeManager.getVersionCode());
        String[] newest = new String[1];
        BackendServer.versionCode = current;
        NativeManager.checkVersion((c, result) -> newest[0] = result);
        await(() -> newest[0] != null);
        assertEquals(String.valueOf(current), newest[0]);
        assertNull(ShadowDialog.getLatestDialog());

        BackendServer.versionCode = current + 1;
        newest[0] = null;
        NativeManager.checkVersion((c, result) -> newest[0] = result);
        await(() -> newest[0] != null);
        assertEquals(String.valueOf(current + 1), newest[0]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.update_title),
                ((TextView) dialog.findViewById(R.id.self_dialog_title)).getText().toString());
        dialog.findViewById(R.id.self_dialog_yes).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertTrue(market.getDataString().endsWith("id=com.seldalia.nativesdk"));
    }
}
