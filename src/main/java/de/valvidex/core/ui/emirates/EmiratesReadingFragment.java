/*
 * Drives the screen shown while an identity document's chip is read over NFC, moving through three
 * visual stages: detecting, reading and done. onViewCreated binds the views, fills in localized
 * texts, tints the cancel button and starts a looping detection animation. The host activity then
 * calls startReadingStage and later startCheckmarkStage, and each hops onto the UI thread before
 * changing views. Cancelling hands control back to the host, which must be an
 * IDnowEmiratesNfcActivity.
 */
package de.valvidex.core.ui.emirates;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LottieHelper;
import de.valvidex.core.util.Localization;
import de.valvidex.render.ColorResources;
import de.valvidex.render.LayoutIds;
import de.valvidex.render.RawResources;
import de.valvidex.render.ResourceIds;

public class EmiratesReadingFragment extends Fragment {

    /**
     * View references are null until onViewCreated binds them, so the stage methods must not run
     * before the view exists.
     */
    private LottieAnimationView detectingAnimation;
    private LottieAnimationView readingAnimation;
    private LottieAnimationView checkmarkAnimation;
    private ImageView idleImage;
    private ImageView doneImage;
    private TextView guidanceText;
    private LinearLayout headerLayout;
    private LinearLayout readingLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentEmiratesReading, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        guidanceText = view.findViewById(ResourceIds.guidanceText);
        headerLayout = view.findViewById(ResourceIds.headerLayout);
        readingLayout = view.findViewById(ResourceIds.readingLayout);
        detectingAnimation = view.findViewById(ResourceIds.detectingAnimation);
        readingAnimation = view.findViewById(ResourceIds.readingAnimation);
        checkmarkAnimation = view.findViewById(ResourceIds.checkmarkAnimation);
        idleImage = view.findViewById(ResourceIds.idleImage);
        doneImage = view.findViewById(ResourceIds.doneImage);

        IDnowCommonUtils.applyTypeface(getContext(), guidanceText, "medium");

        guidanceText.setText(Localization.lookup("idnow.platform.nfc.uae.readingPopup.android.guidance.one",
                "Place your document against your phone"));

        TextView sectionLabel = view.findViewById(ResourceIds.sectionLabel);
        sectionLabel.setText(Localization.lookup("idnow.platform.nfc.uae.readingPopup.android.message.one", "Detecting chip"));

        // Initial state: only the idle image is shown, and the reading and checkmark animations
        // stay hidden until their stages start.
        idleImage.setVisibility(View.VISIBLE);
        readingAnimation.setVisibility(View.GONE);
        checkmarkAnimation.setVisibility(View.GONE);

        TextView readingLabel = view.findViewById(ResourceIds.readingLabel);
        readingLabel.setText(Localization.lookup("idnow.platform.nfc.uae.readingPopup.android.message.two", "Reading data"));

        Button cancelButton = view.findViewById(ResourceIds.cancelButton);
        cancelButton.setText(Localization.lookup("idnow.platform.nfc.uae.readingPopup.android.cancelButton", "Cancel"));
        cancelButton.setOnClickListener(this::onCancelClicked);

        // The pressed entry must come first because Android uses the first state set that matches,
        // and a pressed button is also enabled; swapped, the pressed color would never show.
        ColorStateList darkColors = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_enabled}
                },
                new int[]{
                        ContextCompat.getColor(requireContext(), ColorResources.cancelButtonPressed),
                        ContextCompat.getColor(requireContext(), ColorResources.cancelButtonEnabled)
                }
        );
        IDnowCommonUtils.setButtonTint(cancelButton, darkColors);
        // Re-evaluates the drawable state so the new tint takes effect at once rather than on the
        // next state change.
        cancelButton.refreshDrawableState();

        // LottieHelper receives the key string together with the raw NFC animation as its
        // fallback.
        LottieHelper.loadAnimation(detectingAnimation, "will be defined later", RawResources.animationNfc);
        // Loop forever
        detectingAnimation.setRepeatCount(-1);
        detectingAnimation.playAnimation();
    }

    private void onCancelClicked(View view) {
        // requireActivity throws IllegalStateException when the fragment is detached, and the cast
        // throws ClassCastException under any other host.
        final IDnowEmiratesNfcActivity activity = (IDnowEmiratesNfcActivity) requireActivity();
        activity.stopNfcReading();
    }

    public final void startReadingStage() {
        // Callers may be on a background thread, such as an NFC callback; runOnUiThread posts the
        // work, or runs it at once when already on the UI thread.
        requireActivity().runOnUiThread(this::showReadingUi);
    }

    public final void startCheckmarkStage() {
        requireActivity().runOnUiThread(this::showCheckmarkUi);
    }

    /**
     * Hides the idle image, starts the loading animation, switches the guidance text and shows the
     * done image as a placeholder until the checkmark stage replaces it.
     */
    private void showReadingUi() {
        idleImage.setVisibility(View.GONE);
        playAnimation(readingAnimation, "animation_loading.json", RawResources.animationLoading);
        guidanceText.setText(Localization.lookup("idnow.platform.nfc.uae.readingPopup.android.guidance.two", "Do not remove document until reading completed"));
        doneImage.setVisibility(View.VISIBLE);
        checkmarkAnimation.setVisibility(View.GONE);
        // The field is copied into a local so the delayed lambda holds that layout object
        // directly.
        LinearLayout layout = readingLayout;
        // The fade starts 800 ms after this call and takes 1000 ms, so the reading section is
        // fully opaque about 1800 ms after the stage begins.
        new Handler(Looper.getMainLooper()).postDelayed(() -> fadeInLayout(layout), 800L);
    }

    private static void fadeInLayout(LinearLayout layout) {
        // Alpha goes to 0 before the view becomes visible, so it never flashes at full opacity
        // before the fade.
        layout.setAlpha(0f);
        layout.setVisibility(View.VISIBLE);
        layout.animate().alpha(1f).setDuration(1000L);
    }

    private void showCheckmarkUi() {
        // Swaps the placeholder done image for the checkmark animation.
        doneImage.setVisibility(View.GONE);
        playAnimation(checkmarkAnimation, "animation_checkmark.json", RawResources.animationCheckmark);
    }

    /**
     * Changes visibility only when the view is not already visible, then hands the view and its
     * animation to LottieHelper.
     */
    private static void playAnimation(LottieAnimationView animationView, String animKey, int fallback) {
        if (animationView.getVisibility() != View.VISIBLE) {
            animationView.setVisibility(View.VISIBLE);
        }
        LottieHelper.loadAnimation(animationView, animKey, fallback);
    }
}
