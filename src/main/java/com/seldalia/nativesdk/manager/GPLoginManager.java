/*
 * Drives Google Sign-In for the host activity and turns its result into the SDK's user records.
 * startLogin opens the sign-in screen with a progress bar and arms a 31-second timeout. The host
 * must pass its activity result to handleActivityResult, which cancels that timeout, stores the ID
 * token and either reads the account into a UserData or records a failure code. convertUnionUser
 * then exchanges a UserData with the backend through RequestService and reports the outcome to the
 * LoginCallbackInterface, while a LoginManagerEvent listener receives event names and numeric
 * codes along the way. getLastAccount reads an already signed-in account without showing any
 * screen.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.classes.ProgressBar;
import com.seldalia.nativesdk.classes.dataclass.UserData;
import com.seldalia.nativesdk.interfaces.LoginCallbackInterface;
import com.seldalia.nativesdk.lib.PPAlert;
import com.seldalia.nativesdk.lib.Util;
import com.seldalia.nativesdk.service.RequestService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GPLoginManager {

    /**
     * Login type tag written into every UserData and map this class builds.
     */
    public static String LOGIN_TYPE = "1";
    /**
     * Request code for the sign-in activity; handleActivityResult ignores any result that carries
     * a different code.
     */
    static int REQUEST_CODE = 100;
    static int TIMEOUT_CODE = 15;
    static int SERVER_ERROR = 16;
    /**
     * Last sign-in status code taken from an ApiException, or 0 if no failure has been seen;
     * convertUnionUser reports it when given null.
     */
    private int mResultCode = 0;
    private final Activity mActivity;
    private final String mWebClientId;
    private final LoginCallbackInterface mLoginCallbackInterface;
    private final String mLoginCallbackName;
    /**
     * ID token of the last account read, null until handleActivityResult or getLastAccount sets
     * it.
     */
    private String idToken;
    private Handler delayHandler;
    private Runnable delayRunnable;
    /**
     * Set once a sign-in result arrives, so a timeout that fires later does nothing; each new
     * timeout clears it.
     */
    private boolean loginResultArrived = false;
    /**
     * Milliseconds before the timeout in delayFail reports TIMEOUT_CODE, that is 31 seconds.
     */
    private final static int DELAY_MILLIS = 31000;
    private LoginManagerEvent mLoginManagerEvent;

    public interface LoginManagerEvent {
        void onEvent(String event, int code);
    }

    public void registerLoginManagerEvent(LoginManagerEvent le) {
        this.mLoginManagerEvent = le;
    }

    /**
     * Does nothing when no listener is registered; only one listener is kept, and registering
     * again replaces it.
     */
    public void triggerLoginManagerEvent(String event, int code) {
        if (mLoginManagerEvent != null) {
            mLoginManagerEvent.onEvent(event, code);
        }
    }

    /**
     * The callback name is drawn at random with a "login_" prefix and stays fixed for this
     * instance, so every callback from it carries the same name.
     */
    GPLoginManager(Activity activity, String webClientId, @Nullable LoginCallbackInterface loginCallbackInterface) {
        mActivity = activity;
        mWebClientId = webClientId;
        mLoginCallbackInterface = loginCallbackInterface;
        mLoginCallbackName = Util.randomName("login_");
    }

    public void startLogin() {
        GoogleSignInOptions gso;
        // Without a web client ID no ID token is requested, so getIdToken returns an empty string
        // after such a login.
        if (TextUtils.isEmpty(mWebClientId)) {
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
        } else {
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(mWebClientId)
                    .requestEmail()
                    .build();
        }

        GoogleSignInClient signInClient = GoogleSignIn.getClient(mActivity, gso);
        Intent signInIntent = signInClient.getSignInIntent();
        // The result comes back to the host activity's onActivityResult under REQUEST_CODE, which
        // must then call handleActivityResult.
        mActivity.startActivityForResult(signInIntent, REQUEST_CODE);
        ProgressBar.start(mActivity);

        // Armed after the sign-in screen starts so that a screen which never returns still ends in
        // a callback.
        delayFail();
    }

    private void delayFail() {
        // The handler runs on the main looper, so the timeout toast and callback run on the UI
        // thread.
        delayHandler = new Handler(mActivity.getMainLooper());
        loginResultArrived = false;
        delayRunnable = () -> {
            // Reports TIMEOUT_CODE (15) only if no sign-in result has arrived within DELAY_MILLIS;
            // the progress bar is not ended here.
            if (!loginResultArrived) {
                Util.toast(mActivity, "Login fail, Code is: " + TIMEOUT_CODE);
                triggerLoginCallbackInterface(TIMEOUT_CODE, null);
                delayNull();
            }
        };
        delayHandler.postDelayed(delayRunnable, DELAY_MILLIS);
    }

    /**
     * Removes any pending timeout and drops both references; it does nothing when no timeout is
     * armed.
     */
    private void delayNull() {
        if (delayHandler != null) {
            if (delayRunnable != null) delayHandler.removeCallbacks(delayRunnable);
            delayHandler = null;
            delayRunnable = null;
        }
    }

    String getIdToken() {
        return idToken == null ? "" : idToken;
    }

    /**
     * Returns a UserData only for a successful sign-in with a non-empty account ID; every other
     * path, including a different request code, returns null.
     */
    UserData handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // Marking the result received and cancelling the timeout come first, so even a failed
            // result stops the 31-second fallback.
            loginResultArrived = true;
            ProgressBar.end();
            delayNull();
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String id = account.getId();
                // An account without an ID yields null without any event or toast.
                if (TextUtils.isEmpty(id)) return null;

                String name = account.getDisplayName();
                if (name == null) {
                    name = "";
                }

                String avatar = "";
                Uri url = account.getPhotoUrl();

                if (url != null) {
                    avatar = url.toString();
                }

                idToken = account.getIdToken();
                triggerLoginManagerEvent("login_call_success", 0);
                return new UserData(id, name, avatar, LOGIN_TYPE);
            } catch (ApiException e) {
                Util.log("Login activity result: " + e.getLocalizedMessage());
                mResultCode = e.getStatusCode();
                if (mResultCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    Util.toast(mActivity, mActivity.getString(R.string.login_user_cancel));
                    Util.log("signInResult:failed reason= " + mActivity.getString(R.string.login_user_cancel));
                } else if (mResultCode == GoogleSignInStatusCodes.SIGN_IN_FAILED) {
                    Util.toast(mActivity, mActivity.getString(R.string.login_install_gp));
                    Util.log("signInResult:failed reason= " + mActivity.getString(R.string.login_install_gp));
                } else if (mResultCode == GoogleSignInStatusCodes.DEVELOPER_ERROR) {
                    Util.toast(mActivity, mActivity.getString(R.string.login_sign_error));
                    Util.log("signInResult:failed reason= " + mActivity.getString(R.string.login_sign_error));
                } else {
                    Util.toast(mActivity, "Login fail, Code is: " + mResultCode);
                    Util.log("signInResult:failed code= " + e.getStatusCode());
                }
                // A status of 0 is reported as 68000 so the listener never gets a zero code from
                // this failure path; any other status, such as the cancel code, passes through
                // unchanged.
                int eventCode = (mResultCode == 0) ? 68000 : mResultCode;
                triggerLoginManagerEvent("", eventCode);
            }
        }
        return null;
    }

    /**
     * Substitutes an empty UserData for null so the callback always gets an object; does nothing
     * without a callback interface.
     */
    void triggerLoginCallbackInterface(int code, UserData userData) {
        if (mLoginCallbackInterface != null) {
            if (userData == null) userData = UserData.emptyUser();
            mLoginCallbackInterface.onCallback(code, mLoginCallbackName, userData);
        }
    }

    /**
     * A null user, as handleActivityResult returns on failure, reports mResultCode straight to the
     * callback. Otherwise the backend links the Google user to its own account, and on code 0 the
     * callback gets the backend's open_id, name and avatar. Other server codes show the server
     * message and raise event 68002, a network failure raises 68001, and a response that fails to
     * parse reports SERVER_ERROR (16) to the callback.
     */
    public void convertUnionUser(@Nullable UserData userData) {
        if (userData == null) {
            triggerLoginCallbackInterface(mResultCode, null);
            triggerLoginManagerEvent("login_null", 0);
        } else {
            ProgressBar.start(mActivity);
            // The progress bar started above is ended first in the response, whatever the outcome.
            RequestService.unionUser(mActivity, userData, LOGIN_TYPE, (isSucc, res) -> {
                ProgressBar.end();
                if (isSucc) {
                    try {
                        JSONObject json = new JSONObject(res);
                        int code = json.getInt("code");
                        JSONObject data = json.getJSONObject("data");

                        if (code == 0) {
                            String uuid = data.optString("open_id");
                            String username = data.optString("name");
                            String avatar = data.optString("avatar");

                            triggerLoginCallbackInterface(0, new UserData(uuid, username, avatar, LOGIN_TYPE));
                            triggerLoginManagerEvent("login_union", 0);
                        } else {
                            // Falls back to a fixed text when the data object has no msg field.
                            String msg = data.optString("msg", "server inner error.");
                            PPAlert.getInstance().provideTips(mActivity, msg);
                            triggerLoginManagerEvent("", 68002);
                        }

                    } catch (Exception e) {
                        triggerLoginCallbackInterface(SERVER_ERROR, null);
                        e.printStackTrace();
                    }
                } else {
                    String msg = "Unable to get user info, maybe your network is unavailable.";
                    PPAlert.getInstance().provideTips(mActivity, msg);
                    triggerLoginManagerEvent("", 68001);
                }

            });
        }
    }

    /**
     * Returns null when no account is stored or it has no ID; otherwise a map with id, name,
     * avatar and type. A missing display name falls back to the ID and a missing photo to an empty
     * string. It also replaces the stored ID token with this account's.
     */
    public Map<String, String> getLastAccount() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
        Map<String, String> result = null;
        if (account != null) {
            result = new HashMap<>();
            String id = account.getId();
            if (id == null) return null;

            String name = account.getDisplayName();
            if (name == null) {
                name = id;
            }

            String avatar = "";
            Uri url = account.getPhotoUrl();
            if (url != null) {
                avatar = url.toString();
            }
            result.put("id", id);
            result.put("name", name);
            result.put("avatar", avatar);
            idToken = account.getIdToken();
            result.put("type", LOGIN_TYPE);
        }

        return result;
    }

}
