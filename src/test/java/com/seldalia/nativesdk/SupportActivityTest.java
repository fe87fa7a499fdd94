/*
 * Tests which page the support screen opens. Each test builds SupportActivity from an Intent with
 * Robolectric and reads the URL its WebView last loaded. The Intent is either the one
 * NativeManager started on the host activity or one built here. The plain call must load
 * pp_support_page_url, while supportPageNew must add the game package and a metadata query holding
 * the user id. The last test opens the WebView's file chooser and checks that a camera photo is
 * still reported after the activity is recreated.
 */
package com.seldalia.nativesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.seldalia.nativesdk.manager.SupportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SupportActivityTest extends HostTest {

    /**
     * Checks that the intent targets SupportActivity, then creates, starts and resumes it with
     * that intent through setup(). It returns the URL last loaded by the first WebView in its view
     * tree.
     */
    private String loadedUrl(Intent intent) {
        assertEquals(SupportActivity.class.getName(), intent.getComponent().getClassName());
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, intent).setup().get();
        return shadowOf(findWebView(support.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /**
     * Depth-first search: returns the view itself if it is a WebView. Otherwise it returns the
     * first WebView found among a group's children in child order, or null when there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void supportPageLoadsThePlainUrl() {
        // supportPage starts SupportActivity from the host activity. getNextStartedActivity takes
        // that intent off Robolectric's record of started activities.
        NativeManager.supportPage();
        assertEquals(activity.getString(R.string.pp_support_page_url),
                loadedUrl(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void supportPageNewAddsGameAndMetadata() {
        NativeManager.supportPageNew("en", "user 1");
        Uri url = Uri.parse(loadedUrl(shadowOf(activity).getNextStartedActivity()));
        // The URL must start with the configured base plus '?', so game and metadata arrive as
        // query parameters. getQueryParameter decodes them, which is why the space in "user 1"
        // matches as written.
        assertTrue(url.toString().startsWith(activity.getString(R.string.pp_support_page_new_url) + "?"));
        assertEquals("com.seldalia.nativesdk", url.getQueryParameter("game"));
        assertTrue(url.getQueryParameter("metadata").contains("\"uid\":\"user 1\""));
    }

    @Test
    public void onlyOneExtraKeepsThePlainUrl() {
        // With only one extra set, the activity is expected to fall back to the plain support URL.
        Intent intent = new Intent(activity, SupportActivity.class).putExtra("name", "game");
        assertEquals(activity.getString(R.string.pp_support_page_url), loadedUrl(intent));
    }

    @Test
    public void cameraPhotoIsFoundAfterRecreation() throws IOException {
        // The controller is kept so that the same activity can be recreated later in the test.
        ActivityController<SupportActivity> support = Robolectric.buildActivity(SupportActivity.class,
                new Intent(activity, SupportActivity.class)).setup();
        WebView webView = findWebView(support.get().getWindow().getDecorView());
        // Opening the file chooser through the WebView's chrome client must make the activity
        // start a chooser for result. Its first initial intent is the camera intent, whose
        // EXTRA_OUTPUT URI names the photo file.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> { }, null);
        Intent chooser = shadowOf(support.get()).getNextStartedActivityForResult().intent;
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test creates the file itself, in the activity's external "share" folder under the
        // last segment of the output URI, as the camera would.
        File photo = new File(support.get().getExternalFilesDir("share"), output.getLastPathSegment());
        assertTrue(photo.createNewFile());

        // recreate() replaces the activity with a new instance. Even a RESULT_CANCELED answer to
        // request code 10023 must then broadcast the photo's file URI, and the check reads it from
        // the last broadcast sent through the application.
        support.recreate();
        shadowOf(support.get()).callOnActivityResult(10023, Activity.RESULT_CANCELED, null);
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(Uri.fromFile(photo), broadcasts.get(broadcasts.size() - 1).getData());
    }
}
