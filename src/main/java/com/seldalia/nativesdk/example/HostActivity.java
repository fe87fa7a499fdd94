/*
 * The example host: the host game's part and no more. It keeps the screen on, starts the SDK and
 * forwards its lifecycle to NativeManager.
 */
package com.seldalia.nativesdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.seldalia.nativesdk.NativeManager;

public class HostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Banners from the SDK are added to android.R.id.content, which holds this empty layout.
        setContentView(new FrameLayout(this));
        // The screen is kept on before the SDK starts.
        NativeManager.keepScreenOn(this);
        NativeManager.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NativeManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NativeManager.onPause();
    }

    @Override
    public void onBackPressed() {
        // super runs first, and its default finishes the activity; the SDK is told afterward.
        super.onBackPressed();
        NativeManager.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NativeManager.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK starts sign-in screens from this activity, so their results must be passed on
        // here.
        NativeManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the launching one.
        setIntent(intent);
        NativeManager.onNewIntent(intent);
    }
}
