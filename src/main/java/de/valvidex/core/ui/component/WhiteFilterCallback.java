/*
 * Supplies a fixed white SRC_ATOP filter that the flashlight applies to all its layers after each
 * click. The colour is set once in the constructor, and each getValue call wraps it in a new
 * filter.
 */
package de.valvidex.core.ui.component;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;

final class WhiteFilterCallback implements SimpleLottieValueCallback {
    final IDnowLottieFlashLight light;
    final int color;

    WhiteFilterCallback(IDnowLottieFlashLight light) {
        this.light = light;
        this.color = Color.WHITE;
    }

    /**
     * Keeps each layer's alpha and turns its visible pixels white.
     */
    @Override public final Object getValue(LottieFrameInfo frameInfo) {
        return new PorterDuffColorFilter(
           color, PorterDuff.Mode.SRC_ATOP); }
}
