/*
 * Computes the usable screen size and density once and caches it in a static field. Every later
 * call returns that first result, whichever activity is passed and whether or not the window has
 * changed since.
 */
package com.seldalia.nativesdk.lib;

import android.app.Activity;
import android.graphics.Insets;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowInsets;
import android.view.WindowMetrics;

import com.seldalia.nativesdk.classes.ScreenSize;

public class Screen {
    private static ScreenSize sScreenSize;
    private static final int BASE_DPI = 160;

    /**
     * Get the size of current screen.
     *
     * @param activity Activity
     * @return ScreenSize
     */
    public static ScreenSize getSize(Activity activity) {
        if (sScreenSize == null) {
            int width;
            int height;
            float density;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
                Insets insets = metrics.getWindowInsets()
                        .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());

                // On API 30 and later, system bar insets are subtracted whether or not the bars
                // are visible.
                width = metrics.getBounds().width() - insets.left - insets.right;
                height = metrics.getBounds().height() - insets.top - insets.bottom;
                // Density is dots per inch over the 160 baseline, e.g. 480 dpi gives 3.0.
                density = activity.getResources().getConfiguration().densityDpi / (float) BASE_DPI;
            } else {
                DisplayMetrics metrics = new DisplayMetrics();
                Display display = activity.getWindowManager().getDefaultDisplay();

                display.getMetrics(metrics);
                // Older versions take the default display's metrics as given, with no insets
                // subtracted here.
                width = metrics.widthPixels;
                height = metrics.heightPixels;
                density = metrics.density;
            }
            sScreenSize = new ScreenSize(width, height, density);
        }
        return sScreenSize;
    }
}
