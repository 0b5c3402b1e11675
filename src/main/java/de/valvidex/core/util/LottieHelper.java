/*
 * Loads Lottie animations into a LottieAnimationView from JSON that AnimationRegistry holds under
 * a key, and falls back to a resource id when that JSON is blank. It can also tint every layer, or
 * one named layer, through a color-filter value callback. BitmapDecodeTask decodes an image byte
 * array off the main thread and sets the bitmap on an ImageView that it holds only weakly. The
 * methods share no state.
 */
package de.valvidex.core.util;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;

import de.valvidex.core.data.AnimationRegistry;

import java.lang.ref.WeakReference;

public final class LottieHelper {


    /**
     * Playback starts in both branches, whether the registry JSON or the fallback resource was
     * loaded.
     */
    public static void loadAnimation(LottieAnimationView animView, String animKey, int fallback) {
        String jsonString = AnimationRegistry.getAnimation(animKey);
        if (ValueChecks.isNotBlank(jsonString)) {
            animView.setAnimationFromJson(jsonString, null);
        } else {
            animView.setAnimation(fallback);
        }
        animView.playAnimation();
    }

    /**
     * Only the JSON branch gets the per-layer tint and starts playing; the fallback branch tints
     * the whole view with SRC_IN and shows the fallback as a static image resource, with no
     * playback.
     */
    public static void loadTintedAnimation(LottieAnimationView animView, String animKey, int fallback, final int tintColor) {
        String jsonString = AnimationRegistry.getAnimation(animKey);
        if (ValueChecks.isNotBlank(jsonString)) {
            animView.setAnimationFromJson(jsonString, null);
            // The "**" key path matches every layer, so each layer's color filter is replaced.
            animView.addValueCallback(new com.airbnb.lottie.model.KeyPath("**"),
                    LottieProperty.COLOR_FILTER,
                    new com.airbnb.lottie.value.SimpleLottieValueCallback<android.graphics.ColorFilter>() {
                        @Override
                        public PorterDuffColorFilter getValue(com.airbnb.lottie.value.LottieFrameInfo<android.graphics.ColorFilter> frameInfo) {
                            return new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                        }
                    });
            animView.playAnimation();
        } else {
            animView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            animView.setImageResource(fallback);
        }
    }

    /**
     * Same loading choice as loadAnimation, but playback does not start; the caller has to call
     * playAnimation.
     */
    public static void loadAnimationSimple(LottieAnimationView animView, String animKey, int fallback) {
        String jsonString = AnimationRegistry.getAnimation(animKey);
        if (ValueChecks.isNotBlank(jsonString)) {
            animView.setAnimationFromJson(jsonString, null);
        } else {
            animView.setAnimation(fallback);
        }
    }

    /**
     * KeyPath(layerName, "**") matches the named layer and everything nested under it; SRC_ATOP
     * keeps each layer's alpha and replaces its color with tintColor.
     */
    public static void applyColorFilter(LottieAnimationView animView, String layerName, final int tintColor) {
        animView.addValueCallback(
                new com.airbnb.lottie.model.KeyPath(layerName, "**"),
                LottieProperty.COLOR_FILTER,
                new com.airbnb.lottie.value.SimpleLottieValueCallback<android.graphics.ColorFilter>() {
                    @Override
                    public PorterDuffColorFilter getValue(com.airbnb.lottie.value.LottieFrameInfo<android.graphics.ColorFilter> frameInfo) {
                        return new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                    }
                });
    }

    /**
     * Raw AsyncTask: execute expects the image byte array as its first argument, and the result is
     * the decoded Bitmap.
     */
    public static final class BitmapDecodeTask extends AsyncTask {
        private final WeakReference<ImageView> imageViewRef;
        private byte[] lastImageBytes;

        public BitmapDecodeTask(ImageView imageView) {
            this.imageViewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            byte[] imageBytes = (byte[]) objects[0];
            this.lastImageBytes = imageBytes;
            return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        }

        @Override
        protected final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            // decodeByteArray returns null for data it cannot decode, and in that case the view is
            // left unchanged.
            if (this.imageViewRef != null && bitmap != null) {
                ImageView imageView = this.imageViewRef.get();
                // The view may have been garbage-collected while the decode ran, since only a weak
                // reference keeps it.
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

}
