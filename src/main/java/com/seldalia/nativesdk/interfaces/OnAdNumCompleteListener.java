/*
 * Answers with a count, such as the number of ready pooled ads.
 */
package com.seldalia.nativesdk.interfaces;

public interface OnAdNumCompleteListener {
    void onComplete(int num);
}
