/*
 * Shows an indeterminate scanning bar: a single thumb view, blue and 80 dp wide by default, slides
 * back and forth across the full width of the layout. The first layout pass starts the sweep, and
 * each finished sweep starts another in the opposite direction. Detaching from the window cancels
 * the current animator and clears the started flag, so the next layout begins again. The setters
 * change the thumb's width, color or background drawable.
 */
package de.valvidex.core.ui.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public class IDnowScanningProgressView extends FrameLayout {
    private View thumbView;
    /**
     * Keeps onLayout, which runs many times, from starting a second chain of animations.
     */
    private boolean started = false;

    /**
     * Holds only the current sweep; each new sweep replaces it.
     */
    public ObjectAnimator animator;

    public IDnowScanningProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupThumb();
    }

    private void setupThumb() {
        thumbView = new View(getContext());
        thumbView.setBackgroundColor(Color.BLUE); // default blue color
        addView(thumbView);

        // addView has just given the thumb FrameLayout layout params, and they are adjusted here.
        LayoutParams lp = (LayoutParams) thumbView.getLayoutParams();
        lp.width = defaultThumbWidth();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        thumbView.setLayoutParams(lp);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!started) {
            started = true;
            animateThumb(1);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The sweep stops with the window and starts again at the next layout.
        started = false;
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Direction 1 sends the thumb to the right end at x = width - thumbWidth, and direction 0
     * sends it back to x = 0. Sizes are read when each sweep starts, so a resize or setThumbWidth
     * shows on a later sweep. Example: on a 1080-pixel bar with a 220-pixel thumb, the thumb moves
     * between 0 and 860, taking 1300 ms per leg.
     */
    private void animateThumb(int direction) {
        int width = this.getWidth();
        int thumbWidth = thumbView.getWidth();
        int maxOffset = width - thumbWidth;

        animator = ObjectAnimator.ofFloat(thumbView, "x", maxOffset * direction);
        animator.setDuration(1300);

        animator.addListener(new Animator.AnimatorListener() {
            WeakReference<IDnowScanningProgressView> outerRef = new WeakReference<>(IDnowScanningProgressView.this);
            // Each sweep gets its own listener and flag, so cancelling one sweep does not affect a
            // later one.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                IDnowScanningProgressView outer = outerRef.get();
                // A cancelled sweep also ends here; it starts no next one.
                if (outer == null || cancelled) {
                    return;
                }

                // Alternates 1, 0, 1, 0 at the end of each sweep.
                int nextDirection = (direction + 1) % 2;
                animateThumb(nextDirection);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animator.start();
    }

    // Set custom thumb width in pixels
    public void setThumbWidth(int widthPx) {
        LayoutParams lp = (LayoutParams) thumbView.getLayoutParams();
        lp.width = widthPx;
        thumbView.setLayoutParams(lp);
    }

    private static int defaultThumbWidth() {
        // Uses the system display density; for example, 2.75 gives 220 pixels.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (80 * density); // 80dp default width
    }

    // Set custom thumb color
    public void setThumbBackgroundColor(int color) {
        thumbView.setBackgroundColor(color);
    }

    // Set custom thumb drawable
    public void setThumbBackgroundResource(int resId) {
        thumbView.setBackgroundResource(resId);
    }
}
