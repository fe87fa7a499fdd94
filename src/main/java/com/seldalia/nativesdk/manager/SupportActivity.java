/*
 * Shows a web support page in a WebView below the layout's header bar, with a back button that
 * closes the activity. The page address comes from string resources and, when the launching intent
 * carries both name and metadata extras, gains game and metadata query parameters. When the page
 * asks for a file, the activity offers a gallery picker alongside a camera capture into app
 * storage and hands the chosen image back to the WebView. A progress bar runs from load start
 * until shortly after the page finishes or the activity is destroyed.
 */
package com.seldalia.nativesdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.classes.ProgressBar;
import com.seldalia.nativesdk.lib.Util;

import java.io.File;

public class SupportActivity extends Activity {

    /**
     * Pending WebView file-chooser callback; set in onShowFileChooser and cleared once answered.
     */
    private ValueCallback<Uri[]> mUploadCallBackAboveL;
    private final static int REQUEST_CODE_FILE_CHOOSER = 10023;
    /**
     * Where the camera is asked to save its photo; onActivityResult falls back to it when the
     * result carries no URI. It is saved with the instance state, so a recreated activity still
     * finds the photo.
     */
    private String mCameraFilePath;
    private final static String CAMERA_FILE_PATH = "camera_file_path";

    /**
     * Delayed posts go through this handler so onDestroy can clear them all at once.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mCameraFilePath = savedInstanceState.getString(CAMERA_FILE_PATH);
        }
        setContentView(R.layout.support_activity);

        findViewById(R.id.support_back).setOnClickListener(v -> finish());

        final WebView webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setUseWideViewPort(false);

        // Caching is off, so each visit loads the page from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(false);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Ends the progress bar 100 ms after the page finishes, on the main thread.
                mainHandler.postDelayed(ProgressBar::end, 100);
            }

        });

        String gameKey = getIntent().getStringExtra("name");
        String userJson = getIntent().getStringExtra("metadata");
        String url = getString(R.string.pp_support_page_url);

        // Both extras must be non-empty, or the plain support URL is used with no query.
        // Uri.encode escapes each value, so metadata {"a":1} is sent as %7B%22a%22%3A1%7D.
        if (!TextUtils.isEmpty(gameKey) && !TextUtils.isEmpty(userJson)) {
            String query = String.format("?game=%s&metadata=%s", Uri.encode(gameKey), Uri.encode(userJson));
            url = getString(R.string.pp_support_page_new_url) + query;
        }

        Util.log("Support url: " + url);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                mUploadCallBackAboveL = filePathCallback;
                showFileChooser();
                // Returning true takes over the callback, which must then be answered, with null
                // if nothing is chosen, before the page can ask for a file again.
                return true;
            }
        });

        webView.loadUrl(url);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The top margin equals the header's layout height, so the WebView starts just below it.
        layoutParams.topMargin = findViewById(R.id.support_layout).getLayoutParams().height;
        addContentView(webView, layoutParams);
        ProgressBar.start(this);
    }

    /**
     * The gallery picker is the main intent and camera capture an extra option in the same
     * chooser.
     */
    private void showFileChooser() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = getExternalFilesDir("share");
        // Names the photo by the current time in milliseconds, so each request uses a new file
        // path.
        mCameraFilePath = file.getPath() + "/" + System.currentTimeMillis() + ".jpg";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fp",
                    new File(mCameraFilePath));
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        } else {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        }

        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_TITLE, "Please select your screenshot");
        chooser.putExtra(Intent.EXTRA_INTENT, pickIntent);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { cameraIntent });
        startActivityForResult(chooser, REQUEST_CODE_FILE_CHOOSER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            Uri result = null;
            // A URI in the result wins; a cancelled or data-less result falls through to the
            // camera file.
            if (data != null && resultCode == RESULT_OK) {
                result = data.getData();
            }

            if (result == null) {
                // The camera file exists only if a photo was taken; the media scan broadcast then
                // adds it to the device's media store.
                File file = new File(mCameraFilePath);
                if (file.exists()) {
                    result = Uri.fromFile(file);
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            result);
                    sendBroadcast(mediaScanIntent);
                }
            }

            if (mUploadCallBackAboveL != null) {
                // Null tells the WebView nothing was chosen; clearing the field afterwards stops
                // the same callback being answered twice.
                mUploadCallBackAboveL.onReceiveValue(result == null ? null : new Uri[] { result });
                mUploadCallBackAboveL = null;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(CAMERA_FILE_PATH, mCameraFilePath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the progress bar in case the page never finished loading.
        ProgressBar.end();
        mainHandler.removeCallbacksAndMessages(null);
    }

}
