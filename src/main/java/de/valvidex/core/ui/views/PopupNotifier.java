/*
 * Keeps at most one popup window at a time and closes it from a main-thread timer. show either
 * restarts the timer of the popup already showing or posts the building of a new one to the anchor
 * view. showPopup inflates and styles the layout, places it relative to the anchor and arms the
 * timer, and falls back to a short toast if showing fails. dismiss cancels the timer and closes
 * the window, and it is also the timer's own action.
 */
package de.valvidex.core.ui.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.render.DimenRes;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawResources;
import de.valvidex.render.ResourceIds;
import de.valvidex.render.ThemeIds;

/**
 * Displays an in-app popup notification with an animation and a message that dismisses itself automatically.
 */
public final class PopupNotifier {

    /**
     * Bound to the main looper, so the dismiss timer runs on the UI thread whichever thread called
     * show.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A popup stays up for 5 seconds after it appears or after the last repeated show.
     */
    private final long displayDurationMs = 5000;

    /**
     * A single shared instance, so removeCallbacks cancels exactly the pending dismiss.
     */
    private final Runnable dismissRunnable = this::dismiss;

    private PopupWindow popupWindow = null;

    /**
     * Show an animated popup anchored to the specified view. If one is already showing, its dismiss timer is restarted.
     *
     * @param activity The activity currently displayed
     * @param message  The text message
     * @param animId   The animation to play
     * @param anchor   Anchor view to attach the popup to
     */
    public final void show(Activity activity, View anchor, String message, String animId) {
        // While a popup is up, a repeated show only extends its time; the new message and
        // animation are not shown.
        if (popupWindow != null && popupWindow.isShowing()) {
            handler.removeCallbacks(dismissRunnable);
            handler.postDelayed(dismissRunnable, displayDurationMs);
            return;
        }
        // Building is posted to the anchor's message queue, so it runs on the UI thread.
        anchor.post(() -> showPopup(activity, message, animId, anchor));
    }

    private void showPopup(Activity activity, String message, String animId, View anchor) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(LayoutIds.popupNotification, null, false);

        View sideColorBackground = layout.findViewById(ResourceIds.popupSideColor);
        LottieAnimationView lottieAnimation = layout.findViewById(ResourceIds.popupAnimation);
        TextView popupText = layout.findViewById(ResourceIds.popupText);
        IDnowCommonUtils.applyTypeface(activity, popupText, "regular");

        Drawable background = sideColorBackground.getBackground();
        // Only a GradientDrawable background is recolored with the error color; any other
        // background keeps the color from the layout.
        if (background instanceof GradientDrawable) {
            GradientDrawable colorDrawable = (GradientDrawable) background;
            colorDrawable.setColor(ThemeColors.getColor(ThemeColors.ColorRole.ERROR));
        }

        popupText.setText(message);

        LottieHelper.loadAnimation(lottieAnimation, animId, RawResources.popupAnimation);

        // Tints the "attention" layer of the animation white.
        LottieHelper.applyColorFilter(lottieAnimation, "attention", ThemeColors.getColor(ThemeColors.ColorRole.WHITE));

        // Checked after inflating but before any window is created, so a finishing activity gets
        // no popup and no timer.
        if (activity.isFinishing()) {
            return;
        }

        try {
            // A popup of an earlier show posted before this one ran is closed, not left behind.
            dismiss();
            popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setAnimationStyle(ThemeIds.popupAnimationStyle);

            layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Moves the popup up from below the anchor by its own height plus the anchor's height,
            // then down by the popupOffset dimension. Example: a popup of 200, an anchor of 120
            // and an offset of 16 give a yOffset of -304.
            int yOffset = -layout.getMeasuredHeight() - anchor.getMeasuredHeight();

            int adjustmentOffset = anchor.getContext().getResources().getDimensionPixelSize(DimenRes.popupOffset);
            yOffset += adjustmentOffset;

            popupWindow.showAsDropDown(anchor, 0, yOffset, Gravity.BOTTOM);

            handler.postDelayed(dismissRunnable, displayDurationMs);
        } catch (Exception e) {
            // If creating or showing the window throws, the message still reaches the user as a
            // short toast.
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With no popup it only clears the pending timer; either way popupWindow is null afterwards.
     */
    public final void dismiss() {
        handler.removeCallbacks(dismissRunnable);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }
}
