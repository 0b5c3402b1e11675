/*
 * Supplies the pressed tint to the Lottie image button. Each getValue call builds a fresh SRC_ATOP
 * filter in the theme's pressed colour, so the colour is read again each time Lottie asks for it.
 */
package de.valvidex.core.ui.component;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;

import de.valvidex.core.ui.ThemeColors;

final class PressedFilterCallback implements SimpleLottieValueCallback {
    final IDnowLottieImageButton button;

    PressedFilterCallback(IDnowLottieImageButton button) {
        this.button = button;
    }

    /**
     * SRC_ATOP keeps the layer's alpha and paints the pressed colour over its opaque pixels.
     */
    @Override public final Object getValue(LottieFrameInfo frameInfo) {
        return new PorterDuffColorFilter(
            ThemeColors.getColor(ThemeColors.ColorRole.PRIMARY_BUTTON_PRESSED),
            PorterDuff.Mode.SRC_ATOP);
    }
}
