/*
 * Drives two overlay panels from views the caller hands in: a loading panel with an animation, and
 * a message panel with an animation, a title and a body. Each show makes a container and its
 * animation visible and loads the loading animation into it, and each hide sets both to GONE.
 * resetFlow stands apart and removes both document capture screens from an activity.
 */
package de.valvidex.core.ui.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.main.DocumentCaptureFragment;
import de.valvidex.core.ui.main.DocumentCaptureFragment2;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.Localization;
import de.valvidex.render.ColorResources;
import de.valvidex.render.RawResources;

/**
 * Shows and hides a loading panel and a message panel.
 */
public final class StatusPanel {

    private ConstraintLayout loadingContainer;
    private LottieAnimationView loadingAnimation;

    private LottieAnimationView messageAnimation;
    private ConstraintLayout messageContainer;
    private TextView messageTitle;
    private TextView messageBody;

    /**
     * The views are stored as given; nothing here inflates them or looks them up.
     */
    public StatusPanel(ConstraintLayout loadingContainer, LottieAnimationView loadingAnimation, ConstraintLayout messageContainer, LottieAnimationView messageAnimation, TextView messageTitle, TextView messageBody) {
        this.loadingContainer = loadingContainer;
        this.loadingAnimation = loadingAnimation;
        this.messageAnimation = messageAnimation;
        this.messageContainer = messageContainer;
        this.messageTitle = messageTitle;
        this.messageBody = messageBody;
    }

    /**
     * Clears the document capture screens by removing DocumentCaptureFragment2 and then
     * DocumentCaptureFragment.
     */
    public static void resetFlow(IDnowActivity activity) {
        DocumentCaptureFragment2.popFragment(activity);
        DocumentCaptureFragment.dismiss(activity);
    }

    private void showLoadingAnimation() {
        loadingContainer.setVisibility(View.VISIBLE);
        this.loadingAnimation.setVisibility(View.VISIBLE);
        LottieHelper.loadAnimation(loadingAnimation, "animation_loading.json", RawResources.loadingAnimation);
    }


    public final void hideLoading() {
        loadingContainer.setVisibility(View.GONE);
        this.loadingAnimation.setVisibility(View.GONE);
    }

    /**
     * Colors the loading panel background from the resources, then shows the panel and its
     * animation.
     */
    public final void showLoading(Context context) {
        this.loadingContainer.setBackgroundColor(context.getResources().getColor(ColorResources.loadingBackground));
        this.showLoadingAnimation();
    }

    /**
     * A message already on screen is kept: while the container is visible the call returns without
     * changing the text, so hideMessage has to run before a new message can appear. Each text is
     * Localization.lookup of its key and the given text, drawn in the theme's white.
     */
    public final void showMessage(String titleKey,@NonNull String titleText, String bodyKey, @NonNull String bodyText) {

        if (messageContainer.getVisibility() == View.VISIBLE) {
            return;
        }

        messageContainer.setVisibility(View.VISIBLE);
        messageAnimation.setVisibility(View.VISIBLE);
        messageTitle.setText(Localization.lookup(titleKey, titleText));
        messageTitle.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.WHITE));
        messageBody.setText(Localization.lookup(bodyKey, bodyText));
        messageBody.setTextColor(ThemeColors.getColor(ThemeColors.ColorRole.WHITE));

        // The message panel plays the same loading animation as the loading panel.
        LottieHelper.loadAnimation(messageAnimation, "animation_loading.json", RawResources.loadingAnimation);
    }


    /**
     * Hides only the message panel; the loading panel keeps its state.
     */
    public final void hideMessage() {
        messageContainer.setVisibility(View.GONE);
        messageAnimation.setVisibility(View.GONE);
    }

}
