package com.seldalia.nativesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.seldalia.nativesdk.manager.SupportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SupportActivityTest extends HostTest {

    private String loadedUrl(Intent intent) {
        assertEquals(SupportActivity.class.getName(), intent.getComponent().getClassName());
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, intent).setup().get();
        return shadowOf(findWebView(support.getWindow().getDecorView())).getLastLoadedUrl();
    }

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
        NativeManager.supportPage();
        assertEquals(activity.getString(R.string.pp_support_page_url),
                loadedUrl(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void supportPageNewAddsGameAndMetadata() {
        NativeManager.supportPageNew("en", "user 1");
        Uri url = Uri.parse(loadedUrl(shadowOf(activity).getNextStartedActivity()));
        assertTrue(url.toString().startsWith(activity.getString(R.string.pp_support_page_new_url) + "?"));
        assertEquals("com.seldalia.nativesdk", url.getQueryParameter("game"));
        assertTrue(url.getQueryParameter("metadata").contains("\"uid\":\"user 1\""));
    }

    @Test
    public void onlyOneExtraKeepsThePlainUrl() {
        Intent intent = new Intent(activity, SupportActivity.class).putExtra("name", "game");
        assertEquals(activity.getString(R.string.pp_support_page_url), loadedUrl(intent));
    }
}
