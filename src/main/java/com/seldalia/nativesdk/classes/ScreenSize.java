/*
 * A screen's width, height and density; banner sizing divides the width by the density.
 */
package com.seldalia.nativesdk.classes;

public class ScreenSize {
    public final int width;
    public final int height;
    public final float density;

    public ScreenSize(int width, int height, float density) {
        this.width = width;
        this.height = height;
        this.density = density;
    }
}
